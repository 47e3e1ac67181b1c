package com.sec.android.app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.BillingUtils.NetworkHelper;
import com.sec.android.app.billing.BillingUtils.NetworkHelper.NetworkChangePolicy;
import com.sec.android.app.billing.BillingUtils.PaymentRequestBuilder;
import com.sec.android.app.billing.BillingUtils.PaymentUtils;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;

/**
 * UnifiedPaymentMainActivity <br>
 * <br>
 * Main activity which has WebView for connecting MOP.
 *
 */
public class UnifiedPaymentMainActivity extends Activity {
    private static final String LOG_TAG = "UnifiedPaymentMainActivity";

    private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";

    private ProgressBar progressBar;

    /**
     * Set once finish has run cleanupOnFinish.
     */
    private boolean isFinished = false;

    private AlertDialog alertDialog;

    private boolean isTablet = false;

    private boolean isChina = false;

    public static Context appContext;

    private BroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();

    /**
     * These are this activity's own result codes. They differ from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0), which are also handled in onActivityResult.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int MODE_SECONDARY = 2;
    public static final int RESULT_ERROR = 3;
    public static final int RESULT_FOUR = 4;

    private CreditCardData creditCardData;
    private UnifiedPaymentData paymentData;
    private WebView webView;
    private Bridge bridge;
    private PaymentCallbackHandler paymentCallbackHandler;
    private String serverUrl = "https://mop.payments.example";

    private String actionType;
    private boolean isLayoutChanged = false;

    private AlertDialog permissionDialog;
    private static final String ACCOUNT_ACTION = "com.sec.android.app.billing.action.ACCOUNT";

    public static String countryCode;

    public static String appVersionName;

    private boolean isBackPressDisabled = false;
    private String gcb06PaymentData;
    private boolean gcb06PayPending = false;
    private String displayType = null;
    private String buildDate = null;
    private long lastBackPressTime = 0;
    private int actionCode = 0;

    // Flag to know if KSP Complete or not
    private boolean isKsp = false;

    // Reuses the cached page when its build date and server type still match; otherwise requests it again.
    private void loadPaymentPage() {
        paymentCallbackHandler.setServerUrl(serverUrl);
        buildDate = PaymentUtils.getBuildDate(htmlContent);
        BillingLogger.info("builddate = " + buildDate);
        // Stored slot 2 holds the server type and slot 1 the build date; startPaymentRequest
        // writes slot 2.
        String savedServerType = PaymentUtils.getStoredValue(this, 2);
        String savedBuildDate = PaymentUtils.getStoredValue(appContext.getApplicationContext(), 1);
        BillingLogger.info("saved build date = " + savedBuildDate);
        // The cached HTML is used only when the stored build date is non-empty, equals the build
        // date read from htmlContent, and the stored server type still matches serverUrl. Any
        // mismatch falls through to a fresh request.
        if (savedBuildDate != null && !"".equals(savedBuildDate) && savedBuildDate.equals(buildDate)
                && !PaymentUtils.isServerTypeChanged(serverUrl, savedServerType, isChina)) {
            paymentCallbackHandler.setBuildDate(buildDate);
            paymentCallbackHandler.setServerUrl(serverUrl);
            // The base URL makes relative references inside the cached page resolve under
            // serverUrl + "/up-web/".
            webView.loadDataWithBaseURL(serverUrl + "/up-web/", htmlContent, "text/html", "UTF-8", null);
        } else {
            startPaymentRequest(buildDate);
        }
    }

    private void cleanupOnFinish() {
        BillingLogger.info("checkWhenFinish");
        isFinished = true;
        // unregisterReceiver throws if the receiver is not registered. Catching it lets finish run
        // more than once, or before registration, without crashing.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            BillingLogger.info("UnifiedPaymentMainActivity " + e.getMessage());
        }
        // Removing the pending timeout keeps it from firing after the activity has finished.
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * A null paymentData means the credit card flow, so creditCardData must then be non-null.
     * getAccessToken and getDisplayType follow the same rule.
     */
    private String getUserId() {
        return (paymentData != null) ? paymentData.userInfo.userID : creditCardData.userInfo.userID;
    }

    private String getAccessToken() {
        return (paymentData != null) ? paymentData.userInfo.accessToken : creditCardData.userInfo.accessToken;
    }

    /*
     * Returns "APP" when the installed Samsung account app (version code 13044 or later) can be used, else "WEB".
     */
    private String getSamsungAccountType2() {
        String samsungAccountType2 = "WEB";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.osp.app.signin",
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                final int versionCode = packageInfo.versionCode;
                if (versionCode >= 13044) {
                    samsungAccountType2 = "APP";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            BillingLogger.debug("samsungAccountType error NameNotFoundException message : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            BillingLogger.debug("samsungAccountType error message : " + e.getMessage());
            e.printStackTrace();
        }
        BillingLogger.debug("getSamsungAccountType() : result : " + samsungAccountType2);
        return samsungAccountType2;
    }

    private String getDisplayType() {
        return (paymentData != null) ? paymentData.deviceInfo.displayType : creditCardData.deviceInfo.displayType;
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        // The extra 16 is only an initial capacity; the builder grows as escapes are added.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean isMccMncMissing() {
        Configuration config = getResources().getConfiguration();
        int mcc = config.mcc;
        int mnc = config.mnc;
        // Configuration reports 0 for an undefined MCC or MNC, so a missing value on either side
        // counts as missing.
        return (mcc <= 0) || (mnc <= 0);
    }

    private String htmlContent = null;
    private String creditCardCaptureData = null;
    private String paymentReceipt = null;
    private String callbackUrl = null;
    public final MainHandler handler = new MainHandler(this);

    public void checkDesktopMode() {
        BillingLogger.debug("checkDesktopMode");
        // Devices without the "desktopmode" service skip the check entirely.
        if (getSystemService("desktopmode") != null) {
            if (SemDesktopModeManager.isDesktopMode()) {
                BillingLogger.info("Desktop Mode");

                // displayType is forced to "T" only when the request left it empty, so a value
                // supplied by the caller is kept. actionType must be non-null here. Any action
                // other than PAYMENT updates creditCardData.
                if (actionType.equals("PAYMENT")) {
                    if (paymentData.deviceInfo.displayType == null || "".equals(paymentData.deviceInfo.displayType)) {
                        paymentData.deviceInfo.displayType = "T";
                        displayType = "T";
                        isTablet = true;
                    }
                } else if (creditCardData.deviceInfo.displayType == null || ""
                        .equals(creditCardData.deviceInfo.displayType)) {
                    creditCardData.deviceInfo.displayType = "T";
                    displayType = "T";
                    isTablet = true;
                }
            } else {
                BillingLogger.info("Not Desktop Mode");
            }
        } else {
            BillingLogger.info("Not support Desktop Mode");
        }
        BillingLogger.verbose("checkDesktopMode: displayType = " + displayType + ", mIsTablet = " + isTablet);
    }

    public void startPaymentRequest(String buildDate) {
        this.buildDate = buildDate;
        paymentCallbackHandler.setBuildDate(this.buildDate);
        paymentCallbackHandler.setServerUrl(serverUrl);

        // For PAYMENT, the request host is switched between the China and global servers to match
        // the device. serverUrl itself is left unchanged.
        String storedUrl = serverUrl;

        if (actionType.equals("PAYMENT")) {
            if ("https://cn-mop.payments.example".equalsIgnoreCase(storedUrl)
                    && !PaymentUtils.isChinaDevice(UnifiedPaymentMainActivity.this)) {
                storedUrl = "https://mop.payments.example";
            } else if ("https://mop.payments.example".equalsIgnoreCase(storedUrl)
                    && PaymentUtils.isChinaDevice(UnifiedPaymentMainActivity.this)) {
                storedUrl = "https://cn-mop.payments.example";
            }
        }

        // The stored server type is computed from serverUrl, not from the switched storedUrl.
        // loadPaymentPage compares against this value next time.
        final String systemServerType = PaymentUtils.getServerType(serverUrl, isChina);
        PaymentUtils.setStoredValue(UnifiedPaymentMainActivity.this,
                2, systemServerType);

        BillingLogger.info("Stored Server Type : " + systemServerType);

        PaymentTask paymentTask = new PaymentTask(UnifiedPaymentMainActivity.this, storedUrl, this.buildDate,
                handler);
        paymentTask.start();
    }

    public void onCardCaptureCompleted(boolean result) {
        BillingLogger.info("onCardCaptureCompleted is called [" + result + "].");

        Intent localIntent = new Intent();
        localIntent.putExtra("PAYMENT_RECEITE", paymentReceipt);
        localIntent.putExtra("SIGNATURE", callbackUrl);
        setResult(RESULT_SUCCESS, localIntent);
        finish();
    }

    public void dispatchAction() {
        // Null or unknown actions end the activity. actionCode is set before startPayment so later
        // permission results can be routed by it.
        if ("PAYMENT".equals(actionType)) {
            actionCode = 44;
            startPayment();
        } else if ("CREDIT_CARD".equals(actionType)) {
            startCreditCardPayment();
        } else {
            BillingLogger.debug("onCreate() : action is invalid. finish()");
            finish();
        }
    }

    @Override
    public void finish() {
        BillingLogger.debug("UnifiedPaymentMainActivity - finish");

        // Dialogs are dismissed before super.finish so none stays attached to a finishing window.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        cleanupOnFinish();

        ActivityRegistry.activities.remove(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive while finishing are ignored, so the WebView is not touched after
        // cleanup.
        if (isFinishing()) return;

        BillingLogger.debug("UnifiedPaymentMainActivity onActivityResult : " + requestCode + ", " + resultCode);

        switch (requestCode) {
        case 100:
            if (resultCode == Activity.RESULT_OK) { // success
                if (data != null) {
                    String receivedUserId = data.getStringExtra("userid");

                    if (receivedUserId != null) {
                        // The verified time is stored for the returned user id before that id is
                        // compared with the requested one.
                        AccountVerifier.getInstance(getApplicationContext()).saveVerifiedTime(receivedUserId,
                                Long.valueOf(System.currentTimeMillis()), countryCode);

                        // The comparison ignores case; a differing account is reported to the page
                        // as error 0001.
                        if (!receivedUserId.equalsIgnoreCase(getUserId())) {
                            BillingLogger.info("Requested userid : " + getUserId() + " , Received userid : "
                                    + receivedUserId);
                            bridge.receivePaymentResultError("0001",
                                    "Does not match Samsung Account information....");
                        } else {
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bridge.receivePaymentResultError("0001",
                                "Samsung Account userid error");
                    }
                } else {
                    BillingLogger.debug("data is null...");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {// cancel
                finish();
            } else { // failed, other status code
                String errorCode = null;
                if (data != null) {
                    errorCode = data.getStringExtra("error_code");
                    if ("SAC_0105".equalsIgnoreCase(errorCode)) {
                        // This branch reads paymentData, so it expects the PAYMENT flow.
                        verifyAccount(paymentData.appServiceID);
                        BillingLogger.debug("Device model : " + paymentData.deviceInfo.deviceID);
                    } else {
                        BillingLogger.debug("Error Code : " + errorCode);
                        BillingLogger.debug("Error Message : " + data.getStringExtra("error_message"));
                        finish();
                    }
                } else {
                    BillingLogger.debug("[SamsungAccount] failed to identify SamsungAccount confirmPassword."
                            + " The response data is null");
                    finish();
                }
            }
            BillingLogger.debug("resultCode : " + resultCode);
            break;
        case 200: // REQUEST_ID_ACCOUNT_VERIFY_WEB
            if (resultCode == Activity.RESULT_OK) {
                AccountVerifier.getInstance(getApplicationContext()).saveVerifiedTime(getUserId(),
                        Long.valueOf(System.currentTimeMillis()), countryCode);

                webView.setVisibility(View.VISIBLE);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                BillingLogger
                        .debug("onActivityResult() : requestCode == REQUEST_ID_ACCOUNT_VERIFY_WEB : "
                                + "resultCode is RESULT_CANCELED");
                setResult(MODE_SECONDARY);
                finish();
            } else {
                finish();
            }
            BillingLogger
                    .debug("onActivityResult() : requestCode == REQUEST_ID_ACCOUNT_VERIFY_WEB : resultCode : "
                            + resultCode);
            break;
        case 101:
            // This compares against the custom RESULT_SUCCESS (1), not Activity.RESULT_OK (-1).
            if (resultCode == RESULT_SUCCESS) {
                if ("CREDIT_CARD".equals(actionType)) {
                    webView.loadUrl("javascript:getCreditCard()");
                } else if ("USA".equals(countryCode)) {
                    if (data != null) {
                        creditCardCaptureData = data.getStringExtra("CreditCardCaptureData");
                    }
                    webView.loadUrl("javascript:window.android.showPaymentSummary()");
                } else {
                    webView.loadUrl("javascript:window.android.distributeMethodPay()");
                }
            }
            break;
        case 102:
            if (resultCode == RESULT_SUCCESS) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == RESULT_ERROR) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == RESULT_FOUR) {
                // A pending result leaves the page as it is.
                BillingLogger.debug("ResultCode is ResultPending");
            } else if (resultCode == MODE_SECONDARY) {
                BillingLogger.debug("payment result canceled");
                webView.loadUrl("javascript:window.android.reInit()");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A set appVersionName suppresses one reInit and is then cleared, so the next
                // cancel reinitialises again.
                if (appVersionName == null || "".equals(appVersionName)) {
                    BillingLogger.debug("ISP payment ResultCode is ResultCanceled");
                    webView.loadUrl("javascript:window.android.reInit()");
                } else {
                    BillingLogger.debug("ISP payment not reInit");
                    appVersionName = null;
                }
            } else if (resultCode == 5) {
                BillingLogger.debug("Japan Webmoney Status Checking.....");
                webView.loadUrl("javascript:window.android.paymentComplete(7)");
            } else if (resultCode == 16) {
                BillingLogger.debug("Japan danal docomo Status Checking.....");
                webView.loadUrl("javascript:window.android.paymentComplete(21)");
            } else if (resultCode == 6) {
                BillingLogger.debug("PG is fail");

                String queryString = null;
                if (data != null) {
                    queryString = data.getStringExtra("FAIL_PAYMENT_QUERY_STRING");
                }
                if (queryString != null && queryString.equals("GCB06")) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (NetworkHelper.checkNetworkState(
                                    getApplicationContext(),
                                    NetworkChangePolicy.Not_Change_NetWork)) {
                                // While the network check passes, the payment is marked pending
                                // and networkCheckRunnable is retried after 60 000 ms.
                                // paymentComplete(25) is sent only if no retry is already pending.
                                // gcb06PaymentData is cleared on both paths.
                                gcb06PayPending = true;
                                handler.postDelayed(networkCheckRunnable, 60 * 1000);
                            } else {
                                if (!gcb06PayPending) {
                                    webView.loadUrl("javascript:window.android.paymentComplete(25)");
                                }
                            }
                            gcb06PaymentData = "";

                        }
                    });
                } else {
                    webView.loadUrl("javascript:window.android.reInitOnFailPayment()");
                }
            } else if (resultCode == 7) {
                BillingLogger.debug("China NEW SINA Status Checking.....");
                webView.loadUrl("javascript:window.android.paymentComplete(8)");
            } else if (resultCode == 8) {
                BillingLogger.debug("Russia Qiwi Status Checking.....");
                webView.loadUrl("javascript:window.android.paymentComplete(12)");
            } else if (resultCode == 9) {
                BillingLogger.debug("LiveGamer Complete call.....");
                String paymentMethod = "";
                if (data != null) {
                    paymentMethod = data.getStringExtra("SLG_PAYMENT_METHOD");
                }
                BillingLogger.debug("SLG paymentMethod : " + paymentMethod);

                if ("TRM".equals(paymentMethod)) {
                    webView.loadUrl("javascript:window.android.slgStatus()");
                } else {
                    webView.loadUrl("javascript:window.android.slgComplete()");
                }

            } else if (resultCode == 11) {
                BillingLogger.debug("GPP Complete call...");
                String payerID = "";
                if (data != null) {
                    payerID = data.getStringExtra("PAYER_ID");
                }
                BillingLogger.debug("GPP payerID : " + payerID);
                // Values from the returned Intent are escaped before being placed inside the
                // quoted script argument.
                webView.loadUrl("javascript:window.android.callGppComplete('" + escapeJsString(payerID) + "')");
            } else if (resultCode == 12) {
                BillingLogger.debug("KCC Complete call...");
                String queryString = "";

                if (data != null) {
                    queryString = data.getStringExtra("KCC_QUERY_STRING");
                }
                BillingLogger.debug("KCC QueryString : " + queryString);
                if (isKsp) {
                    BillingLogger.info("KSP Complete");
                    webView.loadUrl("javascript:window.android.kspComplete('" + escapeJsString(queryString) + "')");
                } else {
                    BillingLogger.info("KCC Complete");
                    webView.loadUrl("javascript:window.android.callKccComplete('" + escapeJsString(queryString) + "')");
                }
            } else if (resultCode == 13) {
                BillingLogger.debug("MRC Complete call...");
                String queryString = "";

                if (data != null) {
                    queryString = data.getStringExtra("MRC_QUERY_STRING");
                }
                BillingLogger.debug("MRC queryString : " + queryString);
                if (isKsp) {
                    BillingLogger.info("KSP MRC Complete");
                    webView.loadUrl("javascript:window.android.kspMrcComplete('" + escapeJsString(queryString) + "')");
                } else {
                    BillingLogger.info("KCC MRC Complete");
                    webView.loadUrl("javascript:window.android.callMrcComplete('" + escapeJsString(queryString) + "')");
                }

            } else if (resultCode == 14) {
                BillingLogger.debug("ICC Register complete...");
                String queryString = "";

                if (data != null) {
                    queryString = data.getStringExtra("ICC_QUERY_STRING");
                }
                BillingLogger.debug("MRC queryString : " + queryString);
                webView.loadUrl("javascript:window.android.callIccRegister('" + escapeJsString(queryString) + "')");
            } else if (resultCode == 17) {
                BillingLogger.debug("WCB Complete.....");
                webView.loadUrl("javascript:window.android.wcbComplete()");
            } else if (resultCode == 18) {
                BillingLogger.debug("GCB06 Status check.....");

                runOnUiThread(new Runnable() {
                    public void run() {

                        if (NetworkHelper.checkNetworkState(
                                getApplicationContext(),
                                NetworkChangePolicy.Not_Change_NetWork)) {
                            // Same pending and 60 000 ms retry handling as the GCB06 failure path
                            // above.
                            gcb06PayPending = true;
                            handler.postDelayed(networkCheckRunnable, 60 * 1000);
                        } else {
                            if (!gcb06PayPending) {
                                webView.loadUrl("javascript:window.android.paymentComplete(25)");
                            }
                        }
                        gcb06PaymentData = "";
                    }
                });

            } else if (resultCode == 19) {
                BillingLogger.debug("KCB Complete call");
                String encodeData = "";
                if (data != null) {
                    encodeData = data.getStringExtra("ENCODE_DATA");
                }
                BillingLogger.debug("KCB ENCODE_DATA : " + encodeData);
                webView.loadUrl("javascript:window.android.kcbComplete('" + escapeJsString(encodeData) + "')");
            } else if (resultCode == 20) {
                BillingLogger.debug("PengTai Payment Complete");
                webView.loadUrl("javascript:window.android.paymentComplete(8)");
            } else if (resultCode == 21) {
                String queryString = "";
                if (data != null) {
                    queryString = data.getStringExtra("PG_RESULT_STRING");
                }
                BillingLogger.info("payTM queryString : " + queryString);
                webView.loadUrl("javascript:window.android.ptmComplete('" + escapeJsString(queryString) + "')");
            } else if (resultCode == 22) {
                BillingLogger.debug("Success Callback has been called");
                // A null Intent sends an empty string. This value goes through
                // PaymentRequestBuilder.encode instead of escapeJsString.
                String jsonData = data != null ? data.getStringExtra("JSON_FORMAT") : "";
                webView.loadUrl("javascript:window.android.paymentGatewayPageResult('"
                        + PaymentRequestBuilder.encode(jsonData) + "')");
            }
            break;

        case 300:

            // Permission results are routed by the actionCode of the action that requested them.
            switch (actionCode) {

            case 45:
            case 46:
            case 48:
            case 51:

                // 47 is passed unless checkPermissionGranted returns 1; in that case
                // bridge.retryCount is passed back. Nothing is sent while bridge.amountEnabled is
                // false.
                String urlString = "javascript:window.android.paymentWithPermission(47)";

                if (checkPermissionGranted(bridge.retryCount, true) == 1) {
                    urlString = "javascript:window.android.paymentWithPermission(" + bridge.retryCount + ")";
                }

                if (bridge.amountEnabled) {
                    webView.loadUrl(urlString);
                }
                break;

            case 50:

                // When the permission is granted, the same action is re-sent to the handler.
                // Otherwise the caller receives RESULT_ERROR with ERROR_ID 0002.
                if (checkPermissionGranted(actionCode, false) == 1) {
                    handler.sendEmptyMessage(actionCode);
                } else {
                    Intent result = new Intent();
                    result.putExtra("ERROR_ID", "0002");
                    result.putExtra("ERROR_MESSAGE", "The necessary permission are not allowed");
                    setResult(RESULT_ERROR, result);
                    finish();
                }
                break;
            }
            break;
        }

    }

    @Override
    public void onBackPressed() {
        if (isBackPressDisabled) {
            // do nothing
        } else {
            long currentPressTime = System.currentTimeMillis();
            long gap = currentPressTime - lastBackPressTime;
            // A second press within 2000 ms of the first closes billing. Otherwise the window
            // restarts and the toast is shown again. For example, presses at t and t+1500 finish
            // the activity, while a second press at t+2500 only shows the toast. gap <= 0 also
            // restarts the window when the clock has moved backwards.
            if (gap <= 0 || (gap > 2000)) {
            	lastBackPressTime = currentPressTime;
                if ("JPN".equals(countryCode)) {
                	bridge.showToast(getString(R.string.mids_ph_tpop_press_the_back_key_again_to_close_galaxy_billing_jpn));
                } else {
                	bridge.showToast(getString(R.string.mids_ph_tpop_press_the_back_key_again_to_close_samsung_billing));
                }
            } else {
                // The double back press reports MODE_SECONDARY, the same code a cancelled account
                // check returns.
                setResult(MODE_SECONDARY, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BillingLogger.debug("UnifiedPaymentMainActivity onConfigurationChanged() : newConfig.orientation = " + newConfig.orientation);

        super.onConfigurationChanged(newConfig);
        // The orientation is read after super.onConfigurationChanged, so it reflects the new
        // configuration.
        isLayoutChanged = PaymentUtils.updateWebViewLayout(this, webView, displayType,
                getResources().getConfiguration().orientation, false);
    }
}
