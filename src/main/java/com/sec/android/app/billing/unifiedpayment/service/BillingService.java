/*
 * Bound service that hands each client the same BillingBinder, built with this service. It also
 * keeps a static requestMap shared across the process, and on destroy it clears that map and kills
 * its own process.
 */
package com.sec.android.app.billing.unifiedpayment.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

import org.slf4j.helpers.CommonHelpers;

import binder.BillingBinder;

public class BillingService extends Service {
    public static final HashMap requestMap = new HashMap();
    public final BillingBinder binder = new BillingBinder(this);

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        CommonHelpers.logInfo("[BillingService] onBind");
        return this.binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        CommonHelpers.logInfo("[BillingService] onCreate");
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[BillingService] onDestroy");
        requestMap.clear();
        // Ends the whole process, so all static state, not just requestMap, is lost once the
        // service is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        CommonHelpers.logInfo("[BillingService] onUnbind");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }
}
