package com.samsung.android.authfw.pass.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.samsung.android.authfw.pass.sdk.service.PassConnector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the pass framework app is being updated. The package manager announces an update
 * as the removal of the old package with EXTRA_REPLACING, then the addition of the new one; the
 * framework counts as updating in between. Listeners registered meanwhile are told when the new
 * package is in; each listener removes itself when it is done.
 */
public final class AuthFwUpdateChecker {
    private static final String TAG = AuthFwUpdateChecker.class.getSimpleName();

    public interface UpdateListener {
        void onFinished();
    }

    /**
     * Copied on write, because listeners remove themselves while they are being told.
     */
    private static final List<UpdateListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean sUpdating = false;
    private static Context sWatchedContext = null;

    private AuthFwUpdateChecker() {
        throw new AssertionError();
    }

    public static boolean isUpdating(Context context) {
        watch(context);
        return sUpdating;
    }

    public static void registerUpdateListener(UpdateListener listener) {
        sListeners.add(listener);
    }

    public static void removeUpdateListener(UpdateListener listener) {
        sListeners.remove(listener);
    }

    private static synchronized void watch(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (appContext == sWatchedContext) {
            return;
        }
        sWatchedContext = appContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        appContext.registerReceiver(new PackageReceiver(), filter);
    }

    private static final class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Uri data = intent.getData();
            if (data == null || !PassConnector.FRAMEWORK_PACKAGE.equals(data.getSchemeSpecificPart())) {
                return;
            }
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                sdkLog.i(TAG, "framework update started");
                sUpdating = true;
            } else if (sUpdating) {
                sdkLog.i(TAG, "framework update finished");
                sUpdating = false;
                for (UpdateListener listener : sListeners) {
                    listener.onFinished();
                }
            }
        }
    }
}
