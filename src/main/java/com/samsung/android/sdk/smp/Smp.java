/*
 * Public entry points of the SDK: each call checks its arguments, throws NullArgumentException on
 * a null one, and forwards to SmpInterfaceImpl. init also hooks the application's activity
 * lifecycle once per process, so UsageManager receives activity create, start and stop events.
 */
package com.samsung.android.sdk.smp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.smp.data.UsageManager;
import com.samsung.android.sdk.smp.interfaceimpl.SmpInterfaceImpl;

/**
 * The SDK's entry for the app: init, the push registration it got, and app events.
 */
public class Smp {
    private static boolean sLifecycleRegistered = false;

    /**
     * Starts the SDK for the app id: push registration and the clients upload run in the
     * background, and the outcome is broadcast as SmpConstants.SMP_INITIALIZE_RESULT_ACTION.
     */
    public static void init(Context context, String appId, SmpInitOptions initOptions)
            throws SmpException.NullArgumentException {
        // This overload uses the FCM-primary push mode.
        init(context, appId, initOptions, SmpConstants.PushModeForHkAndMo.FCM_PRIMARY_MODE);
    }

    public static void init(Context context, String appId, SmpInitOptions initOptions,
                            SmpConstants.PushModeForHkAndMo pushMode) throws SmpException.NullArgumentException {
        // Arguments are checked in order, so the first null one names the exception; nothing is
        // registered or started when any of them is null.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (appId == null) throw new SmpException.NullArgumentException("appId is null");
        if (initOptions == null) throw new SmpException.NullArgumentException("initOptions is null");
        if (pushMode == null) throw new SmpException.NullArgumentException("pushMode is null");

        // Both the lifecycle hooks and SmpInterfaceImpl.init receive the application context,
        // never the caller's own context.
        registerActivityLifecycle(context.getApplicationContext());
        SmpInterfaceImpl.init(context.getApplicationContext(), appId, pushMode, initOptions);
    }

    public static String getPushType(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        // The context is passed on as given here, unlike init, which passes the application
        // context.
        return SmpInterfaceImpl.getPushType(context);
    }

    public static String getPushToken(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        return SmpInterfaceImpl.getPushToken(context);
    }

    public static void appUpdated(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        SmpInterfaceImpl.appUpdated(context);
    }

    /**
     * App usage (starts and sessions) is counted from the app's activities, once per process.
     */
    private static synchronized void registerActivityLifecycle(Context appContext) {
        // If the application context is not an Application, nothing is registered and the flag
        // stays false, so a later init can try again. The class lock makes two concurrent inits
        // register only one set of callbacks.
        if (sLifecycleRegistered || !(appContext instanceof Application)) {
            return;
        }
        sLifecycleRegistered = true;
        // Fetched once and captured by every callback below.
        final UsageManager usageManager = UsageManager.getInstance(appContext);
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                usageManager.activityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                usageManager.activityStarted(activity);
            }

            // Resume, pause, state-save and destroy events are not forwarded.
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                usageManager.activityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
