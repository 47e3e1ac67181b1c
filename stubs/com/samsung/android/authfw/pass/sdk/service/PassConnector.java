/*
 * Stand-in for the pass SDK's connection to the device's pass framework app (outside code: on a
 * device it binds the framework's service). Here the framework is PassFrameworkStandIn, created in
 * process, one per application: a new application (as each Robolectric test has) connects to a new
 * framework with its initial state.
 */
package com.samsung.android.authfw.pass.sdk.service;

import android.content.Context;
import android.os.IBinder;

import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.pass.IPassService;
import com.samsung.android.pass.PassFrameworkStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PassConnector {
    /** The package of the pass framework app, the one PassService.updateSamsungPass opens in the store. */
    public static final String FRAMEWORK_PACKAGE = "com.samsung.android.samsungpass";

    private static final PassConnector INSTANCE = new PassConnector();

    private Context mApplication;
    private PassFrameworkStandIn mService;
    private final List<IBinder.DeathRecipient> mDeathRecipients = new CopyOnWriteArrayList<>();

    private PassConnector() {
    }

    public static PassConnector getInstance() {
        return INSTANCE;
    }

    public void start(Context context) throws PassUnsupportedException {
        if (context == null) {
            throw new PassUnsupportedException("no context to bind the pass framework with");
        }
        getPass(context);
    }

    /**
     * Never null: the connection is made on first use for the context's application.
     */
    public synchronized IPassService getPass(Context context) {
        final Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (mService == null || application != mApplication) {
            mApplication = application;
            mService = new PassFrameworkStandIn();
            mDeathRecipients.clear();
        }
        return mService;
    }

    /**
     * True when the framework app's version code is at least the given one.
     */
    public static boolean isSupportedFWVersion(Context context, int versionCode) {
        return ((PassFrameworkStandIn) INSTANCE.getPass(context)).getFrameworkVersionCode() >= versionCode;
    }

    public void addDeathRecipient(Context context, IBinder.DeathRecipient recipient) {
        getPass(context);
        mDeathRecipients.add(recipient);
    }

    public void removeDeathRecipient(IBinder.DeathRecipient recipient) {
        mDeathRecipients.remove(recipient);
    }
}
