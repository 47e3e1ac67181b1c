/*
 * Runs one of two steps of the self-update flow for the shared InstallUpdateUtil, chosen by
 * runType. Type 0 builds a CustomDialogFragment with localized strings and a PaymentCallbacks of
 * type 3 as listener, stores it in installUpdateUtil.dialogFragment and shows it; if showing
 * throws, it reports false through responseCallback. Any other type installs the apk at
 * installUpdateUtil.sessionKey. It first checks whether this package holds INSTALL_PACKAGES, then
 * installs silently or hands the file to the system installer through a VIEW intent. The
 * pre-Lollipop silent path and the intent path dismiss the progress dialog, set result 2 and
 * finish the activity on success, or dismiss it and report false on failure.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.dialog.CustomDialogFragment;
import app.payment.PaymentCallbacks;
import com.sec.android.app.billing.R;

import java.io.File;
import java.util.HashMap;

import org.slf4j.helpers.CommonHelpers;

/**
 * Type 0 shows the update dialog, any other type installs the downloaded apk.
 */
public final class RegisterState implements Runnable {
    /**
     * 0 shows the update dialog; every other value runs the install branch.
     */
    public final int runType;
    public final InstallUpdateUtil installUtil;

    public RegisterState(InstallUpdateUtil installUpdateUtil, int runType) {
        this.runType = runType;
        this.installUtil = installUpdateUtil;
    }

    @Override
    public final void run() {
        InstallUpdateUtil installUpdateUtil = this.installUtil;
        switch (this.runType) {
            case 0:
                // A finishing or destroyed activity skips the dialog, and nothing is reported to
                // responseCallback in that case.
                if (installUpdateUtil.activity.isFinishing() || installUpdateUtil.activity.isDestroyed()) {
                    CommonHelpers.logInfo("[PackageInstallUtil] showUpdateDialog, Activity is destroyed.");
                    return;
                }
                int defaultFlag = CustomDialogFragment.DEFAULT_FLAG;
                CommonHelpers.logInfo("[CustomDialogFragment] newInstance");
                installUpdateUtil.dialogFragment = new CustomDialogFragment();
                String okLabel = installUpdateUtil.activity.getString(R.string.mids_ph_button_ok);
                // Each string is applied only when non-empty, so an empty resource leaves that
                // fragment field as it was.
                if (!TextUtils.isEmpty(okLabel)) {
                    installUpdateUtil.dialogFragment.okLabel = okLabel;
                }
                String cancelLabel = installUpdateUtil.activity.getString(R.string.mids_ph_button_cancel);
                if (!TextUtils.isEmpty(cancelLabel)) {
                    installUpdateUtil.dialogFragment.cancelLabel = cancelLabel;
                }
                String title = installUpdateUtil.activity.getString(R.string.dream_ph_pheader_update_samsung_checkout_q);
                if (!TextUtils.isEmpty(title)) {
                    installUpdateUtil.dialogFragment.titleText = title;
                }
                String message = installUpdateUtil.activity.getString(R.string.dream_ph_body_samsung_checkout_needs_to_be_updated_to_the_latest_version_to_complete_this_purchase);
                if (!TextUtils.isEmpty(message)) {
                    installUpdateUtil.dialogFragment.messageText = message;
                }
                installUpdateUtil.dialogFragment.listener = new PaymentCallbacks(this, 3);
                try {
                    installUpdateUtil.dialogFragment.show(installUpdateUtil.activity.getFragmentManager(), "");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] showUpdateDialog, Exception");
                    installUpdateUtil.responseCallback.onSelfUpdateResult(false);
                    return;
                }
            default:
                // The message changes only when a progress dialog exists and is on screen;
                // otherwise installation goes ahead without it.
                Dialog dialog = installUpdateUtil.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    installUpdateUtil.progressDialog.setMessage(installUpdateUtil.activity.getString(R.string.mids_sapps_tpop_installing_samsung_billing_ing));
                }
                Context context = installUpdateUtil.activity;
                HashMap dataMap = CommonUtil.propertyMap;
                CommonHelpers.logInfo("[CommonUtil] isPermissionGranted, permission = android.permission.INSTALL_PACKAGES");
                boolean permissionGranted = false;
                try {
                    // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags as
                    // parallel arrays, so the same index refers to the same permission in both.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    int[] requestedPermissionsFlags = packageInfo.requestedPermissionsFlags;
                    for (int index = 0; index < requestedPermissions.length; index++) {
                        if ("android.permission.INSTALL_PACKAGES".equalsIgnoreCase(requestedPermissions[index])) {
                            int flags = requestedPermissionsFlags[index];
                            // Exactly 3 means both REQUESTED_PERMISSION_REQUIRED (1) and
                            // REQUESTED_PERMISSION_GRANTED (2) are set, and 1 alone means
                            // requested but not granted. The loop stops at the first match, and if
                            // the permission is absent, permissionGranted stays false.
                            if (flags == 3) {
                                CommonHelpers.logInfo("[CommonUtil] isPermissionGranted, permission granted");
                                permissionGranted = true;
                            } else {
                                CommonHelpers.logInfo(flags == 1
                                        ? "[CommonUtil] isPermissionGranted, permission not granted"
                                        : "[CommonUtil] isPermissionGranted, no permission");
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[CommonUtil] isPermissionGranted, IOException");
                }
                if (permissionGranted) {
                    // From Lollipop on, the work goes to InstallUpdateUtil.installSilentUpdate,
                    // and this method returns at once without dismissing the dialog or finishing
                    // the activity itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        InstallUpdateUtil.installSilentUpdate(installUpdateUtil);
                        return;
                    }
                    CommonHelpers.logInfo("[PackageInstallUtil] installSilentUpdate, K OS");
                    // Below Lollipop the file is made readable by all users so that it can be
                    // installed from a file Uri.
                    File file = new File(installUpdateUtil.sessionKey);
                    file.setReadable(true, false);
                    Uri fromFile = Uri.fromFile(file);
                    Activity activity = installUpdateUtil.activity;
                    try {
                        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                        Class<?> cls = PackageManager.class;
                        Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
                        // The hidden installPackage method is reached by reflection and called
                        // with a null observer, flag value 2 and a null installer package name.
                        cls.getMethod("installPackage", Uri.class, observerClass, Integer.TYPE, String.class).invoke(packageManager, fromFile, null, 2, null);
                        // Sleeps 1.5 seconds on this thread and then finishes, without waiting for
                        // any install result.
                        SystemClock.sleep(1500);
                        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                        installUpdateUtil.activity.setResult(2);
                        installUpdateUtil.activity.finish();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonHelpers.logError("[PackageInstallUtil] installSilentUpdate, Exception");
                        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                        installUpdateUtil.responseCallback.onSelfUpdateResult(false);
                        return;
                    }
                } else {
                    CommonHelpers.logInfo("[PackageInstallUtil] installUserUpdate");
                    Activity activity = installUpdateUtil.activity;
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = null;
                        // From Android N, exposing a file Uri in an intent throws, so a
                        // FileProvider content Uri with a read grant is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity, "com.sec.android.app.billing.fileprovider", new File(installUpdateUtil.sessionKey));
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            File file = new File(installUpdateUtil.sessionKey);
                            file.setReadable(true, false);
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The activity finishes right after the installer screen is started, so
                        // the outcome of the user's install is not observed here.
                        installUpdateUtil.activity.startActivity(intent);
                        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                        installUpdateUtil.activity.setResult(2);
                        installUpdateUtil.activity.finish();
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        CommonHelpers.logError("[PackageInstallUtil] installUserUpdate, Exception");
                        InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                        installUpdateUtil.responseCallback.onSelfUpdateResult(false);
                        return;
                    }
                }
        }
    }
}
