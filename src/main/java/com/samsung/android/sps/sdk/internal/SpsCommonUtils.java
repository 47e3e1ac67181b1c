package com.samsung.android.sps.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;

/**
 * Helpers of the client SDK: the status flag for a failed binding and the store's update-check
 * URL of a package.
 */
public class SpsCommonUtils {
    private static final String TAG = "SPSSDK[SpsCommonUtils]";

    /** The store endpoint that SpsManager also asks about the billing app. */
    private static final String UPDATE_CHECK_URL = "https://vas.samsungapps.com/jupiter/stub/stubUpdateCheck.as";

    /**
     * A lost connection gives flag 4 (the caller then reports the service as disconnected); any
     * other failure gives flag 3 (not available), after which the caller may try the other app.
     */
    public static int getErrorCode(ServiceHelper.BindingResult result) {
        if (result == ServiceHelper.BindingResult.DISCONNECTED_SERVICE) {
            return 4;
        }
        return 3;
    }

    /**
     * Returns the update-check URL for the package (production or test store), with its installed
     * version code (0 when it is
     * not installed), or "" when the context or package is missing.
     */
    public static String makeCheckDownloadURL(Context context, String packageName, boolean production) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "makeCheckDownloadURL: invalid parameter");
            return "";
        }
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + " is not installed");
        }
        return Uri.parse(UPDATE_CHECK_URL).buildUpon()
                .appendQueryParameter("appId", packageName)
                .appendQueryParameter("versionCode", String.valueOf(versionCode))
                .appendQueryParameter("deviceId", Build.MODEL)
                .appendQueryParameter("sdkVer", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("test", production ? "0" : "1")
                .build().toString();
    }
}
