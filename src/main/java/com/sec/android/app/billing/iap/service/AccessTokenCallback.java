/*
 * Receives the account service's token callbacks for IAPService. A successful reply that carries a
 * bundle replaces the application's account result. Every reply then calls notifyWaiters on the
 * service. The other callbacks do nothing.
 */
package com.sec.android.app.billing.iap.service;

import android.os.Bundle;
import android.util.Log;

import aidl.SACallback;
import app.install.AccountResult;

public final class AccessTokenCallback extends SACallback {

    /**
     * Service whose application holds the account result this callback writes.
     */
    public final IAPService service;

    public AccessTokenCallback(IAPService iAPService) {
        this.service = iAPService;
    }

    @Override
    public final void onReceiveDisclaimerAgreement() {
    }

    /**
     * Stores the received account result on the application and wakes up the waiting service.
     */
    @Override
    public final void onReceiveAccessToken(boolean success, Bundle bundle) {
        Log.i("IAPService", "onReceiveAccessToken() " + success);
        IAPService iAPService = this.service;
        // A failed reply or a null bundle leaves the earlier iapResult in place.
        if (success && bundle != null) {
            iAPService.iapApplication.iapResult = new AccountResult(bundle);
            bundle.toString();
            Object obj = iAPService.iapApplication.iapResult.context;
        }
        // Runs on failure too, so the service is notified whether or not a new result was stored.
        iAPService.notifyWaiters();
    }

    @Override
    public final void onReceivePasswordConfirmation() {
    }

    @Override
    public final void onReceiveAuthCode() {
    }

    @Override
    public final void onReceiveSCloudAccessToken() {
    }

    @Override
    public final void onReceiveChecklistValidation() {
    }
}
