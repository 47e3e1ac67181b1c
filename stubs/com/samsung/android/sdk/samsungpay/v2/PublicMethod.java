package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the device pay app's partner SDK: a call that needs the pay app at a given API
 * level. It runs at once; the error code is 0 when the pay app is not installed, 1 otherwise.
 */
public abstract class PublicMethod {
    protected PublicMethod(Context context, PartnerInfo partnerInfo, String apiLevel) {
        int errorCode;
        try {
            context.getPackageManager().getPackageInfo("com.samsung.android.spay", 0);
            errorCode = 1;
        } catch (PackageManager.NameNotFoundException e) {
            errorCode = 0;
        }
        Bundle data = new Bundle();
        data.putString("apiLevel", apiLevel);
        run(errorCode, data);
    }

    public abstract void run(int errorCode, Bundle data);
}
