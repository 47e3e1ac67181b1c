package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the device pay app's partner SDK entry class. The pay app's status comes from
 * whether the app is installed: without it the status is SPAY_NOT_SUPPORTED (reason
 * ERROR_SPAY_APP_NOT_FOUND); with it, SPAY_NOT_READY, since this stand-in cannot set it up.
 */
public class SamsungPay extends SpaySdk {
    public static final String WALLET_PACKAGE = "com.samsung.android.spay";

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        super(context, partnerInfo);
    }

    boolean walletInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getSamsungPayStatus(StatusListener listener) {
        Bundle bundle = new Bundle();
        if (walletInstalled()) {
            listener.onSuccess(SPAY_NOT_READY, bundle);
        } else {
            bundle.putInt("errorReason", ERROR_SPAY_APP_NOT_FOUND);
            listener.onSuccess(SPAY_NOT_SUPPORTED, bundle);
        }
    }

    /** Opens the pay app, which asks the user to set it up. */
    public void activateSamsungPay() {
        openWallet();
    }

    /** Opens the pay app to update it. */
    public void goToUpdatePage() {
        openWallet();
    }

    private void openWallet() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
