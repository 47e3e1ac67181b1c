/*
 * Process-wide Application that holds one IapSession and a replaceable AccountResult for the app's
 * activities, and logs when the process is created.
 */
package com.sec.android.app.billing.iap;

import android.app.Application;
import android.util.Log;

import app.install.AccountResult;
import zalvalia.payment.IapSession;

public class IAPApplication extends Application {

    public final IapSession iapSession = new IapSession();
    /**
     * Not final, so it can be replaced; GearActivity reads its context to decide whether account
     * sign-in is needed first.
     */
    public AccountResult iapResult = new AccountResult();

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i("IAPApplication", "ApplicationInit onCreate()");
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}
