/*
 * Acts on the string result of an update request for the shared InstallUpdateUtil, choosing its
 * branch by callbackType. Type 0 asks InstallUpdateUtil.getUpdateCheckResult for a code and, only
 * when that code is "2", posts a RegisterState of type 0 to the main looper. Any other type pulls
 * resultCode, resultMsg, downloadURI and signature out of the result as XML. It then either starts
 * a RequestRunnable on a new thread to fetch the apk, or dismisses the progress dialog and reports
 * false through responseCallback.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.os.Handler;
import android.os.Looper;

import app.payment.PaymentCallbacks;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

import java.io.IOException;
import java.io.StringReader;

import org.slf4j.helpers.CommonHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Type 0 handles the self-update check response, any other type handles the
 * download URL response.
 */
public final class GearServiceConnection implements IRunnableCallback {
    /**
     * Fixed at construction; 0 selects the update-check branch of onResult and every other value
     * selects the download-URL branch.
     */
    public final int callbackType;
    public final InstallUpdateUtil installUtil;

    public GearServiceConnection(InstallUpdateUtil installUpdateUtil, int callbackType) {
        this.callbackType = callbackType;
        this.installUtil = installUpdateUtil;
    }

    @Override // com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback
    public final void onResult(String result, int code) {
        switch (this.callbackType) {
            case 0: {
                CommonHelpers.logInfo("[PackageInstallUtil] checkSelfUpdate, IRunnableCallback, onResult");
                InstallUpdateUtil installUpdateUtil = this.installUtil;
                String resultCode = InstallUpdateUtil.getUpdateCheckResult(result);
                // Any other code, including null, takes the no-update branch, which only logs.
                if (resultCode != null && "2".equals(resultCode)) {
                    CommonHelpers.logInfo("[PackageInstallUtil] checkSelfUpdate, IRunnableCallback, onResult, need update");
                    CommonHelpers.logInfo("[PackageInstallUtil] showUpdateDialog");
                    RegisterState showDialog = new RegisterState(installUpdateUtil, 0);
                    // Posting to the main looper makes the dialog work run on the UI thread,
                    // whatever thread delivers onResult.
                    new Handler(Looper.getMainLooper()).post(showDialog);
                } else {
                    CommonHelpers.logInfo("[PackageInstallUtil] checkSelfUpdate, IRunnableCallback, onResult, no update");
                }
                return;
            }
            default: {
                CommonHelpers.logInfo("[PackageInstallUtil] getDownloadUrl, IRunnableCallback, onResult");
                InstallUpdateUtil installUpdateUtil = this.installUtil;
                CommonHelpers.logInfo("[PackageInstallUtil] getDownloadUrlResult");
                // All three start as null, so a missing tag or a parse failure partway through
                // leaves them null, and a null URL sends control to the failure branch below.
                String resultCode = null;
                String resultMsg = null;
                String downloadUrl = null;
                try {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new StringReader(result));
                    int eventType = parser.getEventType();
                    // Each START_TAG is matched by name, and nextText reads that element's text;
                    // if a tag repeats, the last value read wins.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("resultCode".equals(parser.getName())) {
                                resultCode = parser.nextText();
                            } else if ("resultMsg".equals(parser.getName())) {
                                resultMsg = parser.nextText();
                            } else if ("downloadURI".equals(parser.getName())) {
                                downloadUrl = parser.nextText();
                            } else if ("signature".equals(parser.getName())) {
                                // The signature text is written straight onto the shared
                                // installUpdateUtil.deviceKey instead of a local.
                                installUpdateUtil.deviceKey = parser.nextText();
                            }
                        }
                        eventType = parser.next();
                    }
                    CommonHelpers.logInfo("[PackageInstallUtil] getDownloadUrlResult, resultCode = " + resultCode
                            + ", resultMsg = " + resultMsg);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] getDownloadUrlResult, XmlPullParserException");
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] getDownloadUrlResult, IOException");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    CommonHelpers.logError("[PackageInstallUtil] getDownloadUrlResult, NullPointerException");
                }
                CommonHelpers.logInfo("[PackageInstallUtil] startDownload");
                // An empty downloadURI element, for example, yields "" and is treated the same as
                // a missing one, so it reports false.
                if (downloadUrl != null && !"".equals(downloadUrl)) {
                    CommonHelpers.logInfo("[PackageInstallUtil] startDownload, download new apk");
                    // The apk is saved under this fixed file name, with a PaymentCallbacks of type
                    // 4 over installUpdateUtil passed as the callback.
                    RequestRunnable downloadRunnable = new RequestRunnable(installUpdateUtil.activity, downloadUrl,
                            "com.sec.android.app.billingupdate_billing.apk", new PaymentCallbacks(installUpdateUtil, 4));
                    new Thread(downloadRunnable).start();
                } else {
                    CommonHelpers.logInfo("[PackageInstallUtil] startDownload, get download url failure");
                    // The progress dialog is dismissed before the failure is reported.
                    InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                    installUpdateUtil.responseCallback.onSelfUpdateResult(false);
                }
                return;
            }
        }
    }
}
