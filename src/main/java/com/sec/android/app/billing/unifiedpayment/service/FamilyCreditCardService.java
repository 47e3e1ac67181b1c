/*
 * Bound service whose interface is a Messenger: each client receives the Messenger's binder, and
 * messages sent through it go to the f_2 handler made in the constructor. On destroy the service
 * kills its own process.
 */
package com.sec.android.app.billing.unifiedpayment.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import androidx.fragment.app.f_2;

import org.slf4j.helpers.CommonHelpers;

public class FamilyCreditCardService extends Service {
    /**
     * Created once per service instance, so every bound client talks to the same handler.
     */
    public final Messenger messenger;

    public FamilyCreditCardService() {
        f_2 messageHandler = new f_2();
        this.messenger = new Messenger(messageHandler);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        CommonHelpers.logInfo("[FamilyCreditCardService] onBind");
        return this.messenger.getBinder();
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        CommonHelpers.logInfo("[FamilyCreditCardService] onCreate");
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[FamilyCreditCardService] onDestroy");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        CommonHelpers.logInfo("[FamilyCreditCardService] onUnbind");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }
}
