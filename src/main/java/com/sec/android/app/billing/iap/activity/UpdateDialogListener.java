/*
 * Click handler tied to a PaymentMethodListActivity whose behaviour is chosen by kind: kind 0 only
 * closes the activity on the positive button, while any other kind runs a blocking update check on
 * it. That check creates an AccountResult, runs an InitUnifiedPurchaseTask in update mode on it,
 * waits up to 30 seconds for the Boolean result and then reads the stub details the task left in
 * loginId. Depending on the outcome, it opens a store product page, starts a package install whose
 * dialog clicks go to ExitDialogListener, or finishes with result code 1. The mandatory version
 * and check time are recorded in the BillingSettings preferences along the way.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.sec.android.app.billing.iap.network.response.vo.TextResponse;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import app.dialog2.DialogClickListener;
import app.install.AccountResult;
import app.install.PackageInstallTask;

import java.util.concurrent.TimeUnit;

public final class UpdateDialogListener
        implements DialogClickListener {

    public final int kind;

    public final PaymentMethodListActivity activity;

    public UpdateDialogListener(PaymentMethodListActivity activity,
            int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(int which) {
        PaymentMethodListActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // With kind 0, only the positive button finishes the activity. Any other button leaves it open.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.finish();
                }
                break;
            default:
                // The negative button ends the activity with result code 1 and skips the update check.
                if (which == DialogInterface.BUTTON_NEGATIVE) {

                    activity.finishWithResult(
                            activity, 1, null, "PaymentMethodListActivity");
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    boolean updateCheckSuccess = false;

                    AccountResult UpdateCheckRunner = new AccountResult(activity);

                    // Any unfinished task already held in apiServerUrl is cancelled before a new
                    // one replaces it.
                    InitUnifiedPurchaseTask previousUpdate = (InitUnifiedPurchaseTask) UpdateCheckRunner.apiServerUrl;
                    if ((previousUpdate != null)
                            && (AsyncTask.Status.FINISHED != previousUpdate.getStatus())) {
                        ((InitUnifiedPurchaseTask) UpdateCheckRunner.apiServerUrl).cancel(true);
                    }

                    UpdateCheckRunner.apiServerUrl = new InitUnifiedPurchaseTask(
                            UpdateCheckRunner, activity);
                    try {
                        ((InitUnifiedPurchaseTask) UpdateCheckRunner.apiServerUrl).execute(
                                new String[] { "upgrade" });
                        // get blocks this call for up to 30 seconds. A timeout, cancellation or
                        // failure inside the task throws into the catch and leaves
                        // updateCheckSuccess false.
                        updateCheckSuccess = ((Boolean) ((InitUnifiedPurchaseTask) UpdateCheckRunner.apiServerUrl).get(
                                30,
                                TimeUnit.SECONDS)).booleanValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextResponse stubResponse = (TextResponse) UpdateCheckRunner.loginId;
                    // Both a TRUE result and non-null stub details are needed here. Otherwise the
                    // else branch records or clears the stored version and exits with code 1.
                    if ((true == updateCheckSuccess) && (stubResponse != null)) {
                        // Remember the mandatory client version and the time of this check
                        SharedPreferences.Editor editor = activity.getApplicationContext()
                                .getSharedPreferences("BillingSettings", Context.MODE_PRIVATE).edit();
                        editor.putInt("UPClientMandatoryVersion", stubResponse.statusCode);
                        editor.putLong("UPClientUpdateCheckTime", System.currentTimeMillis());
                        editor.apply();
                        // If the store package is installed, the user is sent to its product page
                        // and this activity closes with RESULT_CANCELED. Otherwise the stub
                        // details drive a direct install.
                        if (CommonUtil.isPackageExist(activity,
                                "com.sec.android.app.samsungapps")) {
                            Log.i("PaymentMethodListActivity", "deepLinkSamsungApps");
                            Intent appDetail = new Intent();
                            appDetail.setData(Uri.parse(
                                    "samsungapps://ProductDetail/com.sec.android.app.billing"));
                            appDetail.putExtra("type", "cover");
                            appDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            activity.startActivity(appDetail);
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        } else {
                            // Each stub field feeds the installer: value becomes the download URL,
                            // name the package, statusCode the version, timestamp the file size
                            // and message the signature.
                            PackageInstallTask updateInstaller = new PackageInstallTask();
                            ExitDialogListener exitListener = new ExitDialogListener(activity);
                            updateInstaller.context = activity;
                            updateInstaller.downloadUrl = stubResponse.value;
                            updateInstaller.packageName = stubResponse.name;
                            updateInstaller.versionCode = stubResponse.statusCode;
                            updateInstaller.fileSize = stubResponse.timestamp;
                            updateInstaller.signature = stubResponse.message;
                            updateInstaller.installListener = exitListener;
                            Log.i("b",
                                    "execute startInstall API for update : PackageInstallAsyncTask");
                            updateInstaller.execute(new Void[0]);
                        }
                    } else {
                        // When stub details exist but the check failed, the version and time are
                        // still saved. With no details, both keys are removed so no earlier
                        // version stays behind.
                        if (stubResponse != null) {
                            SharedPreferences.Editor editor = activity.getApplicationContext()
                                    .getSharedPreferences("BillingSettings", Context.MODE_PRIVATE).edit();
                            editor.putInt("UPClientMandatoryVersion", stubResponse.statusCode);
                            editor.putLong("UPClientUpdateCheckTime", System.currentTimeMillis());
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = activity.getApplicationContext()
                                    .getSharedPreferences("BillingSettings", Context.MODE_PRIVATE).edit();
                            editor.remove("UPClientMandatoryVersion");
                            editor.remove("UPClientUpdateCheckTime");
                            editor.apply();
                        }
                        activity.finishWithResult(
                                activity, 1, null, "PaymentMethodListActivity");
                    }
                }
                return;
        }
    }
}
