/*
 * Checks whether the app needs a self-update. When InstallUpdateUtil.isSelfUpdate accepts the
 * package, onCreate fills a DeviceInfo, wires installUtil to this activity, and requests the
 * update-check URI on a new thread, with this activity as the callback. In onResult, only an HTTP
 * 200 whose parsed code is "2" keeps the activity open, by posting RegisterState to the main
 * thread; every other response finishes it. onDestroy dismisses installUtil's dialogs.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sec.android.app.billing.unifiedpayment.info.DeviceInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import com.sec.android.app.billing.unifiedpayment.util.InstallUpdateUtil;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RegisterState;

import org.slf4j.helpers.CommonHelpers;

public class UpdateActivity extends BaseActivity implements IResponseCallback, IRunnableCallback {

    public InstallUpdateUtil installUtil;

    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        CommonHelpers.logInfo("[UpdateActivity] onCreate");

        installUtil = new InstallUpdateUtil("USA");
        if (InstallUpdateUtil.isSelfUpdate(getPackageName(), "YOUR_APP_ID")) {
            DeviceInfo deviceInfo = new DeviceInfo();
            String model = Build.MODEL;
            deviceInfo.setDeviceID(model);
            deviceInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo.setMcc("310");

            CommonHelpers.logInfo("[PackageInstallUtil] checkSelfUpdate, libraryVersion = 56843");
            // These fields are set before the request thread starts, so they are in place when
            // results come back.
            installUtil.pending = true;
            installUtil.activity = this;
            installUtil.deviceInfo = deviceInfo;
            installUtil.responseCallback = this;
            Uri.Builder uriBuilder = installUtil.buildUpdateCheckUri("56843");
            RequestRunnable requestRunnable =
                    new RequestRunnable(installUtil.activity, String.valueOf(uriBuilder), "", this);
            // The request runs on its own thread, not the main thread; UI work triggered by the
            // result is posted back to the main looper in onResult.
            new Thread(requestRunnable).start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[UpdateActivity] onDestroy");
        if(installUtil != null) {
            installUtil.dismissDialogs();
        }
    }

    @Override
    public final void onSelfUpdateResult(boolean result) {
        CommonHelpers.logInfo("[UpdateActivity] onSelfUpdateResult : " + result);
        // Only a false result closes the activity; true leaves it open.
        if (!result) {
            finish();
        }
    }

    /**
     * This and the next two callbacks are required by the implemented interfaces and intentionally
     * do nothing here.
     */
    @Override
    public final void onPengtaiResult(boolean result, String simno) {
        // NOT SUPPORT
    }

    @Override
    public final void onCardCaptureResult(boolean result) {
        // NOT SUPPORT
    }

    @Override
    public final void onSamsungPayResult(boolean result, String checkResult) {
        // NOT SUPPORT
    }

    @Override
    public final void onResult(String result, int responseCode) {
        CommonHelpers.logInfo("[UpdateActivity] responseCode : " + responseCode);
        // For example, 404 finishes at once, and 200 with code "1" logs and then finishes. 200
        // with code "2" posts the update step and returns, staying open; an empty parsed code
        // finishes.
        if (responseCode == 200) {
            String resultCode = InstallUpdateUtil.getUpdateCheckResult(result);
            CommonHelpers.logInfo("[UpdateActivity] resultCode : " + resultCode);
            if (TextUtils.isEmpty(resultCode)) {
                finish();
                return;
            }
            if ("2".equals(resultCode)) { // 2 : need update
                CommonHelpers.logInfo("[UpdateActivity] checkSelfUpdate, IRunnableCallback, onResult, need update");
                CommonHelpers.logInfo("[PackageInstallUtil] showUpdateDialog");
                // Posted to the main looper so the UI step runs on the main thread whatever thread
                // delivered this callback.
                new Handler(Looper.getMainLooper()).post(new RegisterState(installUtil, 0));
                return;
            } else if ("1".equals(resultCode)) {  // 1 : no need to update
                CommonHelpers.logInfo("[UpdateActivity] checkSelfUpdate, IRunnableCallback, onResult, no update");
            }
        }

        finish();
    }
}
