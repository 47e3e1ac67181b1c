/*
 * Common base for the billing activities. On creation it checks a fixed list of eleven directories
 * for an su file and stores the outcome in rootingDevice. The static helpers show a non-cancelable
 * error dialog or return an error result and close the given activity, and the instance helper
 * shows an alert with the same dark or light theming. setWebViewDebugMode turns on WebView
 * contents debugging when PaymentUtil.supportChecked is set.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import app.payment.util.PaymentUtil;

import app.payment2.ErrorDialogListener;
import app.payment2.ReInitDialogListener;

import java.io.File;

import org.slf4j.helpers.CommonHelpers;

public class BaseActivity extends Activity {

    /**
     * Set once in onCreate; true when an su file exists in any probed directory.
     */
    public boolean rootingDevice = false;
    public String pendingMessage = null;

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        CommonHelpers.logInfo("[BaseActivity] onCreate");

        // Looks for an "su" binary in the usual locations
        String[] suPaths = {"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
                "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
                "/system/usr/we-need-root/", "/system/xbin/"};
        boolean rooted = false;
        // The flag only ever moves from false to true, so one hit suffices: if only
        // /system/xbin/su exists, rooted ends true.
        for (int i = 0; i < suPaths.length; i++) {
            String path = suPaths[i] + "su";
            if (new File(path).exists()) {
                rooted = true;
            }
        }
        CommonHelpers.logInfo("[CommonUtil] isRootingDevice, result is " + rooted);
        rootingDevice = rooted;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[BaseActivity] onDestroy");
    }

    public static void setWebViewDebugMode() {
        CommonHelpers.logInfo("[BaseActivity] setWebViewDebugMode");
        // setWebContentsDebuggingEnabled is static and affects every WebView in the process, not
        // one instance.
        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[BaseActivity] setWebViewDebugMode, debug ON");
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static void showErrorDialog(Activity activity,
                                       String title, String msg, WebView targetView) {
        CommonHelpers.logInfo("[BaseActivity] showErrorDialog, message = " + msg);

        boolean isDarkMode = CommonUtil.isDarkMode(activity);
        // Theme follows CommonUtil.isDarkMode: the dark device default when it returns true, the
        // light one otherwise.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, isDarkMode ?
                AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // Not cancelable, so back and outside touches do not dismiss it; only the OK button's
        // ErrorDialogListener handles closing.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.mids_ph_button_ok, new ErrorDialogListener(targetView, activity));
        alertDialog.create().show();
    }

    public static void sendErrorMessage(Activity activity, String errCode, String errMsg) {
        CommonHelpers.logInfo("[BaseActivity] sendErrorMessage, activity = " + activity + ", errorId = "
                + errCode + ", errorMessage = " + errMsg);

        Intent intent = new Intent();
        intent.putExtra("ERROR_ID", errCode);
        intent.putExtra("ERROR_MESSAGE", errMsg);
        // Result code 3 carries ERROR_ID and ERROR_MESSAGE back to the caller; finish follows at
        // once so the result is delivered now.
        activity.setResult(3, intent);
        activity.finish();
    }

    public final void showAlertDialog(WebView webView, String message) {
        CommonHelpers.logInfo("[BaseActivity] showAlertDialog, message = " + message);
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            CommonHelpers.logInfo("[BaseActivity] showAlertDialog, isFinishing");
            return;
        }
        boolean isDarkMode = CommonUtil.isDarkMode(this);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this,
                isDarkMode ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertBuilder.setTitle(R.string.mids_ph_body_samsung_billing_m_application_name);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.mids_ph_button_ok,
                new ReInitDialogListener(webView));
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
