/*
 * Hosts the in-app payment and card-registration screen. It loads the request that the billing
 * service stored under the caller's package name plus request code, picks the server and the
 * tablet or mobile page, downloads the page on a worker thread and shows it in a WebView whose
 * script calls back through Bridge. Work crosses threads through MainHandler: ContentDownloadTask
 * posts numbered messages, and most Bridge methods post Runnables to it before starting screens or
 * calling the WebView. onCreate must run validateRequest, checkDesktopMode, initWebView,
 * resolveServerUrl, checkForUpdate and dispatchAction in that order, because resolveServerUrl
 * needs the callback handler that initWebView creates and the page path depends on the display
 * type that checkDesktopMode may change. Pending carrier payment data, completion flags, the
 * 2-minute timeout and the 1-minute network fallback are shared by the network receiver, the
 * Runnables and the Bridge.
 */
package com.sec.android.app.billing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.sec.android.app.billing.iap.dialog.UpdateDialogBuilder;
import com.sec.android.app.billing.iap.model.NewVersionInfo;
import com.sec.android.app.billing.iap.util.AssetReader;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.InicisRequestData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentUtils;
import com.sec.android.app.billing.util.UpdateInstaller;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.format.DateFormat;
import android.webkit.WebSettings;
import com.sec.android.app.billing.iap.update.UpdateChecker;
import com.sec.android.app.billing.requestparam.BillingServerInfo;
import com.sec.android.app.billing.requestparam.RequestParamValidator;
import com.sec.android.app.billing.service.BillingService;
import com.sec.android.app.billing.service.BillingVO;
import com.sec.android.app.billing.util.PaymentRequestBuilder;
import com.sec.android.app.billing.util.UnifiedPaymentException;
import java.text.SimpleDateFormat;
import android.content.res.Configuration;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.app.billing.unifiedpayment.info.CheckRequestInfo;
import com.sec.android.app.billing.util.NetworkHelper;
import com.sec.android.app.billing.util.NetworkHelper.NetworkChangePolicy;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.fennetec.sdk.pay.demo.CheilPayResultCallback;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.util.PaymentHelper;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.webkit.JavascriptInterface;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.sec.android.app.billing.requestparam.TaxInfo;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import com.sec.android.app.billing.requestparam.InicisMRCRequestData;
import java.util.Date;
import java.util.TimeZone;
import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.sec.android.app.billing.requestparam.PengTaiRequest;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import java.lang.ref.WeakReference;

public class UnifiedPaymentMainActivity extends Activity {

    /**
     * Result text of the last bango authorization. It is static, so every instance shares it, and
     * networkCheckRunnable, bangoPayRunnable and bangoPayStart place it in the gcbComplete script
     * call.
     */
    private static String bangoResult;
    /**
     * Result codes this activity passes to setResult. 1 coincides with Activity.RESULT_FIRST_USER,
     * so none of these four equals Activity.RESULT_OK (-1) or Activity.RESULT_CANCELED (0), and
     * onActivityResult compares gateway results against these values rather than the platform
     * ones.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_USER_CANCELED = 2;
    public static final int RESULT_ERROR = 3;
    public final static int RESULT_PENDING = 4;
    /**
     * Static and set from the request in validateRequest, so the most recently created instance's
     * value wins. Read for the CHN server and update throttle, the JPN strings, the USA card and
     * tax flow, and the KOR rule that skips the session check.
     */
    public static String languageCode;
    public static String countryCode;
    /**
     * Set to the activity itself in onCreate; loadPaymentPage reads preference 1 through it.
     */
    public static Context appContext;
    private static final String LOG_TAG = "UnifiedPaymentMainActivity";
    private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";
    private static final String REQUEST_CODE_KEY = "REQUEST_CODE";
    private static final String ACCOUNT_ACTION = "com.sec.android.app.billing.action.ACCOUNT";
    private static final String SIGN_IN_PACKAGE = "com.osp.app.signin";
    private static final int WAITING_TIMEOUT_ID = 13044;
    private CreditCardData creditCardData;
    private PaymentCallbackHandler paymentCallbackHandler;
    private Bridge bridge;
    private String appId;
    private String packageName;
    private String accessToken;
    private String userId;
    private String deviceId;
    private String mcc;
    private Intent settingsIntent;
    public AlertDialog.Builder dialogBuilder;
    private WebView webView;
    private ProgressBar progressBar;
    private AlertDialog errorDialog;
    private AlertDialog networkErrorDialog;
    private UnifiedPaymentData paymentData;
    /**
     * Registered in onResume on every resume and unregistered only in cleanupOnFinish, which logs
     * and ignores a failure when it was never registered.
     */
    private BroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    /**
     * Default server base. resolveServerUrl may replace it with the China host, the server named
     * in the request or a custom server, and every download path is built on it.
     */
    private String serverUrl = "https://mop.payments.example";
    private boolean isInitialized = false;
    private boolean isPaused = false;
    private boolean isNetworkAvailable = false;
    private boolean isChina = false;
    /**
     * True while the loading bar is shown (loadingBarOn and loadingBarOff), so onBackPressed
     * ignores the back key while the page is loading.
     */
    private boolean isBackPressDisabled = false;
    /**
     * Set when a carrier payment finished after its network had to be restored. The Wi-Fi branch
     * of the receiver or networkCheckRunnable then reports the completion to the page once and
     * clears the flag. telefonicaCompleted, bangoCompleted and gcb06PayPending serve the same role
     * for their flows.
     */
    private boolean gcbCompleted = false;
    private boolean telefonicaCompleted = false;
    private boolean bangoCompleted = false;
    private boolean gcb06PayPending = false;
    private String transactionId = null;
    private String paymentId = null;
    private String requestId = null;
    private String productId = null;
    private String pgUrl = null;
    private String pgRequest = null;
    private String returnUrl = null;
    private String notiUrl = null;
    private String merchantId = null;
    private String orderId = null;
    private long requestTime = 0L;
    /**
     * Last action code given to checkPermissionGranted, or 44 once a PAYMENT flow starts. Read
     * when the settings screen returns (request 300) and by handler message 47 to decide whether
     * the page is told about a refusal.
     */
    private int actionCode = 0;
    private String appName = "";
    private boolean permissionRequested = false;
    private String redirectUrl = null;
    private String resultData = null;
    private String errorCode = null;
    private long lastActionTime = 0L;
    private String confirmUrl = null;
    private String cancelUrl = null;
    /**
     * Shared by every thread in this class to get back to the main thread. It holds only a weak
     * reference to the activity, so queued messages do not keep a closed activity alive.
     */
    public final MainHandler handler = new MainHandler(this);
    /**
     * Armed for 120000 ms (2 minutes) by every startPaymentThread call, including tax lookups. It
     * is cancelled when a download succeeds, when the page calls loadComplete, or in
     * cleanupOnFinish. If it fires, the activity ends with RESULT_ERROR and ERROR_ID 0001 after a
     * toast and after clearing the WebView cache.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("2 minutes has passed without any interaction");
            Intent data = new Intent();
            data.putExtra("ERROR_ID", "0001");
            data.putExtra("ERROR_MESSAGE", "Waiting time has been exceeded.");
            bridge.showToast(getString(R.string.mids_ph_pop_unable_to_connect_to_network_try_later));
            setResult(RESULT_ERROR, data);
            if (webView != null) {
                webView.clearCache(true);
            }
            finish();
        }
    };
    /**
     * Fallback posted 60 s after a carrier flow switched or restored the network. It reports the
     * first pending completion in the order gcb, telefonica, bango, gcb06 and clears that flag.
     * With nothing pending, it asks the page to show its network error popup. The receiver removes
     * it when it resumes a payment, and the Wi-Fi runnables remove it after reporting.
     */
    Runnable networkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("over 1 minute changeNetworkCheckRunnable");
            if (gcbCompleted) {
                webView.loadUrl("javascript:window.android.gcbComplete()");
                gcbCompleted = false;
            } else if (telefonicaCompleted) {
                webView.loadUrl("javascript:window.android.gcbComplete()");
                telefonicaCompleted = false;
            } else if (bangoCompleted) {
                webView.loadUrl("javascript:window.android.gcbComplete('" + bangoResult + "')");
                bangoCompleted = false;
            } else if (gcb06PayPending) {
                webView.loadUrl("javascript:window.android.paymentComplete(25)");
                gcb06PayPending = false;
            } else {
                webView.loadUrl("javascript:window.android.showNetworkErrorPop()");
            }
        }
    };
    /**
     * Posted 300 ms after Wi-Fi connects while gcbCompleted is set. It reports once and then
     * removes networkCheckRunnable, so the page is not told a second time a minute later. The next
     * three runnables do the same for telefonicaCompleted, bangoCompleted and gcb06PayPending.
     */
    Runnable gcbPayRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("gcbPayRunnable");

            if (gcbCompleted) {
                BillingLogger.info("[gcbPay] Complete");
                webView.loadUrl("javascript:window.android.gcbComplete()");
                gcbCompleted = false;
            }

            handler.removeCallbacks(networkCheckRunnable);
        }
    };
    Runnable telefonicaPayRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("telefonicaPayRunnable");

            if (telefonicaCompleted) {
                BillingLogger.info("[telefonicaPay] Status");
                webView.loadUrl("javascript:window.android.gcbComplete()");
                telefonicaCompleted = false;
            }

            handler.removeCallbacks(networkCheckRunnable);
        }
    };
    Runnable bangoPayRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("bangoPayRunnable");

            if (bangoCompleted) {
                BillingLogger.info("[bangoPay] Status");
                webView.loadUrl("javascript:window.android.gcbComplete('" + bangoResult + "')");
                bangoCompleted = false;
            }

            handler.removeCallbacks(networkCheckRunnable);
        }
    };
    Runnable gcb06PayRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("gcb06PayRunnable");

            if (gcb06PayPending) {
                BillingLogger.info("[gcb06Pay] Status");
                // Uses the same number 25 that gcb06PayStart passes as the gateway type to
                // makePgPaymentIntent.
                webView.loadUrl("javascript:window.android.paymentComplete(25)");
                gcb06PayPending = false;
            }

            handler.removeCallbacks(networkCheckRunnable);
        }
    };

    // Returns 1 if the permission needed for the action is granted; otherwise 0, asking for it unless recursive.
    @TargetApi(Build.VERSION_CODES.M)
    private int checkPermissionGranted(int actionCode, boolean recursive) {
        int result = 0;
        String[] permissionArray = new String[]{};
        String[] specialPermissionArray1 = new String[]{Manifest.permission.SEND_SMS};
        String[] specialPermissionArray = new String[]{Manifest.permission.READ_PHONE_STATE};

        // Stored so that the settings return path (request 300) and handler message 47 know which
        // action was being checked.
        this.actionCode = actionCode;
        ContextWrapper cw = (ContextWrapper) getApplicationContext();
        boolean privilegedGranted;
        String permissionName;
        int key;

        // Codes 45, 48, 50 and 51 need READ_PHONE_STATE, which READ_PRIVILEGED_PHONE_STATE also
        // satisfies, and use preference key 9. Code 46 needs SEND_SMS and uses key 8. Any other
        // code maps to an empty permission name, an empty request array and key 0.
        switch (actionCode) {
            case 45:
            case 48:
            case 50:
            case 51:
                permissionName = Manifest.permission.READ_PHONE_STATE;
                key = 9;
                privilegedGranted = PaymentUtils.hasPermission(this, "android.permission.READ_PRIVILEGED_PHONE_STATE");
                break;
            case 46:
                key = 8;
                permissionName = Manifest.permission.SEND_SMS;
                specialPermissionArray = specialPermissionArray1;
                privilegedGranted = false;
                break;
            default:
                privilegedGranted = false;
                specialPermissionArray = permissionArray;
                permissionName = "";
                key = 0;
                break;
        }

        // A granted privileged permission counts as granted even when the normal phone permission
        // is denied.
        if (cw.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED && !privilegedGranted) {
            // recursive is true when re-checking after the settings screen. Nothing is asked then,
            // and the caller only reads the 0 result.
            if (!recursive) {
                BillingLogger.debug("The necessary permissions are not granted by the end-user");
                String isAsked = PaymentUtils.getPreference(getApplicationContext(), key);

                // Asked before and no rationale to show means the user blocked further requests,
                // so only the settings dialog can help. On the first ask the flag is written
                // before requesting, so a later permanent denial reaches this branch. The system
                // answer arrives in onRequestPermissionsResult with actionCode as request code.
                if ("not_first_time".equalsIgnoreCase(isAsked) && !shouldShowRequestPermissionRationale(permissionName)) {
                    //user has denied to give permission
                    showPermissionDialog(actionCode);
                } else {
                    PaymentUtils.setPreference(getApplicationContext(), key, "not_first_time");
                    requestPermissions(specialPermissionArray, actionCode);
                }
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Every gateway screen is started from this intent with request code 102. The extras carry the
     * gateway type, the address, the request text, the test mode, the display type, the China flag
     * and the server base.
     */
    private Intent makePgPaymentIntent(int PgType, String PgUrl, String PgRequest) {
        BillingLogger.debug("makePGPaymentActivityIntent pgType : " + PgType + ", pgUrl : " +
                PgUrl + ", pgRequest : " + PgRequest);

        Intent intent = new Intent(this, UnifiedPaymentPGPaymentActivity.class);
        intent.putExtra("UNIFIED_PAYMENT_PG_TYPE", PgType);
        intent.putExtra("UNIFIED_PAYMENT_PG_URL", PgUrl);
        intent.putExtra("UNIFIED_PAYMENT_PG_REQUEST", PgRequest);
        intent.putExtra("TEST_APK", paymentData.testApk);
        intent.putExtra("DISPLAY_TYPE", getDisplayType());
        intent.putExtra("IS_CHINA", isChina);
        intent.putExtra("BASEURL", serverUrl);
        return intent;
    }

    /**
     * Builds the request for kpiPay. The goods name is URL-encoded in EUC-KR and the addresses in
     * UTF-8. The email is sent only when it passes isValidEmail, and the phone number only when it
     * is not blank. An UnsupportedEncodingException is printed and leaves the remaining encoded
     * fields unset.
     */
    @SuppressLint("NewApi")
    private InicisRequestData buildInicisRequest(String P_MID, String P_OID, String A_ID, String P_AMT, String P_NOTI_URL, String P_RETURN_URL) {
        InicisRequestData requestData = new InicisRequestData();
        requestData.P_MID = P_MID;
        requestData.P_OID = P_OID;
        requestData.P_AMT = P_AMT;
        requestData.P_UNAME = PaymentUtils.getUserName(paymentData.userInfo.userEmail);
        if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
            requestData.P_EMAIL = paymentData.userInfo.userEmail;
        } else {
            requestData.P_EMAIL = null;
        }
        requestData.P_NOTI = "paymentID = " + P_OID + ", requestID=" + A_ID + ", paymentMethod=kpi";

        // analyze goods name
        int k = this.paymentData.productInfo.detailProductInfos.length;
        int i = 0;
        // Only the first product's name and validity period are used; the name is passed to
        // makeGoodsName together with the product count k.
        String goodName = this.paymentData.productInfo.detailProductInfos[i].productName;
        try {
            requestData.P_GOODS = URLEncoder.encode(PaymentUtils.makeGoodsName(goodName, k), "EUC-KR");
            requestData.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
            requestData.P_RETURN_URL = URLEncoder.encode(P_RETURN_URL, "UTF-8");
            requestData.P_NOTI_URL = URLEncoder.encode(P_NOTI_URL, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (this.paymentData.productInfo.detailProductInfos[i].validityPeriod != null)
            requestData.P_OFFER_PERIOD = this.paymentData.productInfo.detailProductInfos[i].validityPeriod;

        requestData.P_HPP_METHOD = "1";
        requestData.P_RESERVED = "nexturl=get";

        // getPhoneInfo is asked with selector 4; a blank answer leaves P_MOBILE unset.
        String phoneNo = PaymentUtils.getPhoneInfo(this, 4);
        if (!phoneNo.trim().isEmpty()) requestData.P_MOBILE = phoneNo;
        return requestData;
    }

    /**
     * Shown when a permission can no longer be requested. It explains that the setting must be
     * changed, hides the row for the permission the action does not need, and offers the app's
     * settings page (request 300) or cancel.
     */
    private void showPermissionDialog(final int actionCode) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.runtime_permission, null);

        LinearLayout ll_sms = (LinearLayout) view.findViewById(R.id.sms);
        LinearLayout ll_Phone = (LinearLayout) view.findViewById(R.id.phone);

        // For action 50 the layout's own text is kept. Otherwise %s in the message is replaced by
        // the app name that the page passed to checkPermission.
        if(actionCode != 50) {
            TextView et_message = (TextView) view.findViewById(R.id.text);
            String message = getString(R.string.mids_ph_pop_unable_to_use_ps_tab_setting_and_then_go_to_application_msg);
            et_message.setText(message.replace("%s", appName));
        }

        switch (actionCode) {
            case 45:
            case 48:
            case 50:
            case 51:
                if (ll_sms.getVisibility() != View.GONE) {
                    ll_sms.setVisibility(View.GONE);
                }
                break;
            case 46:
                if (ll_Phone.getVisibility() != View.GONE) {
                    ll_Phone.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        dialogBuilder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(R.string.mids_ph_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Action 50, or a missing WebView, leaves no page to tell, so the activity
                        // ends with RESULT_ERROR and ERROR_ID 0002. Otherwise the page receives
                        // the refusal code 47 and carries on.
                        if(actionCode == 50 || webView == null) {
                            Intent data = new Intent();
                            data.putExtra("ERROR_ID", "0002");
                            data.putExtra("ERROR_MESSAGE", "The necessary permission are not allowed");
                            setResult(RESULT_ERROR, data);// dismiss activity
                            finish();
                        } else {
                            webView.loadUrl("javascript:window.android.paymentWithPermission(47)"); //cancel pressed
                        }
                    }
                })
                .setPositiveButton(R.string.mids_ph_button_settings_abb2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system details page of this package; onActivityResult
                        // re-checks the permission for request 300 when the user comes back.
                        settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:" + getApplicationInfo().packageName));

                        startActivityForResult(settingsIntent, 300);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back key or an outside touch is handled exactly like the cancel button.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(actionCode == 50 || webView == null) {
                            Intent data = new Intent();
                            data.putExtra("ERROR_ID", "0002");
                            data.putExtra("ERROR_MESSAGE", "The necessary permission are not allowed");
                            setResult(RESULT_ERROR, data);// dismiss activity
                            finish();
                        } else {
                            webView.loadUrl("javascript:window.android.paymentWithPermission(47)"); //cancel pressed
                        }
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Asks the user to install a newer billing build before the purchase. The dialog cannot be
     * dismissed, so one of the two buttons must be chosen. JPN gets its own title and message.
     */
    private void showUpdateDialog(final NewVersionInfo newVersionInfo) {
        UpdateDialogBuilder.create(this)
                .setPositiveText(getString(R.string.mids_ph_button_ok))
                .setNegativeText(getString(R.string.mids_ph_button_cancel))
                .setTitle("JPN".equalsIgnoreCase(countryCode) ? getString(R.string.mids_ph_header_update_galaxy_billing_abb_galaxy_jpn) : getString(R.string.mids_ph_header_update_samsung_billing_abb))
                .setMessage("JPN".equalsIgnoreCase(countryCode) ? getString(R.string.mids_ph_pop_a_new_version_of_galaxy_billing_is_available_msg_galaxy_jpn) : getString(R.string.mids_ph_pop_a_new_version_of_samsung_billing_is_available_samsung_billing_will_be_updated_to_the_latest_version_to_complete_this_purchase))
                .setCancelable(false)
                .setListener(new UpdateDialogBuilder.UpdateDialogListener() {

                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                BillingLogger.error(LOG_TAG, "There is a new version for upgrading , and OK button was pressed by user : " + LOG_TAG + " ");

                                // Three install routes, tried in order. With INSTALL_PACKAGES the
                                // update is installed directly with isPerfect true. Otherwise,
                                // when the store app is installed, its product page is opened.
                                // Otherwise installUpdate runs with isPerfect false. Each route
                                // ends this activity with RESULT_USER_CANCELED, at the latest on
                                // the first install state callback.
                                if (PaymentUtils.hasPermission(UnifiedPaymentMainActivity.this, Manifest.permission.INSTALL_PACKAGES)) {
                                    installUpdate(newVersionInfo, true);
                                } else if (PaymentUtils.isInstalledPackage(UnifiedPaymentMainActivity.this, "com.sec.android.app.samsungapps")) {
                                    openSamsungAppsDetail();
                                } else {
                                    installUpdate(newVersionInfo, false);
                                }
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                BillingLogger.error(LOG_TAG, "There is a new version for upgrading , but Cancel button was pressed by user : " + LOG_TAG + " ");
                                // Declining the update ends the activity with RESULT_USER_CANCELED
                                // rather than continuing the payment.
                                setResult(RESULT_USER_CANCELED);
                                finish();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Every install state callback, success or failure, records the time under preference 11,
     * which checkForUpdate's CHN throttle reads. It then ends the activity with
     * RESULT_USER_CANCELED, so the purchase does not continue in this activity after an update.
     */
    private void installUpdate(final NewVersionInfo newVersionInfo, boolean isPerfect) {
        UpdateInstaller updateInstaller = new UpdateInstaller();
        UpdateInstaller.InstallStateListener installStateListener = new UpdateInstaller.InstallStateListener() {

            @Override
            public void onInstallState(int _state, int _subState, String _message) {
                BillingLogger.error(LOG_TAG, "down/onInstallState :  _state : " + _state + "/ _subState : " + _subState + "/_message : " + _message);

                PaymentUtils.setPreference(UnifiedPaymentMainActivity.this, 11, String.valueOf(System.currentTimeMillis()));

                setResult(RESULT_USER_CANCELED);
                finish();
            }
        };
        updateInstaller.install(this, newVersionInfo.getDownloadUri(), newVersionInfo.getProductId(), newVersionInfo.getVersionCode(),
                AssetReader.parse(newVersionInfo.getContentSize()), newVersionInfo.getSignature(), installStateListener, isPerfect);
    }

    /**
     * Modal error with a single OK button, skipped while finishing. errorCode 39 ends the activity
     * with RESULT_ERROR, ERROR_ID 1000 and the message. Any other code logs the message and asks
     * the page to reInit so the user can choose again. The pay SDK paths here pass 0 and the
     * partner app paths pass 6, so both reInit.
     */
    private void showErrorDialog(final String message, final int errorCode) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mids_ph_body_samsung_billing_m_application_name);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.mids_ph_button_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (errorCode == 39) {
                        Intent data = new Intent();
                        data.putExtra("ERROR_ID", "1000");
                        data.putExtra("ERROR_MESSAGE", message);
                        setResult(RESULT_ERROR, data);// dismiss activity
                        finish();
                    } else {
                        BillingLogger.error(message);
                        webView.loadUrl("javascript:window.android.reInit()");
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Runs one ContentDownloadTask on a new thread and arms the 2-minute timeout. The task cancels
     * the timeout on success and sends message 42 on failure. Tax lookups use this path too, so
     * they are bound by the same timeout.
     */
    private void startPaymentThread(String serverUrl, String jsonObj) {
        Thread contentDownloadThread = new Thread(new ContentDownloadTask(UnifiedPaymentMainActivity.this, serverUrl, jsonObj));
        contentDownloadThread.start();
        handler.postDelayed(timeoutRunnable, 120000);
    }

    /**
     * Used only by receivePaymentResult when a card capture is pending. The receipt and signature
     * stay in paymentReceipt and callbackUrl until onCardCaptureCompleted returns them.
     */
    private void launchWebPayment(String paymentUrl) {
        new PaymentWebLauncher(UnifiedPaymentMainActivity.this, paymentUrl);
    }

    // Opens the store's detail page of this billing app so that it can be updated, then closes.
    private void openSamsungAppsDetail() {
        // Stamps preference 11 so that the CHN throttle in checkForUpdate skips the next check for
        // a day.
        PaymentUtils.setPreference(this, 11, String.valueOf(System.currentTimeMillis()));

        Intent in = new Intent();
        in.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.billing"));
        in.putExtra("type", "cover");
        // NEW_TASK and CLEAR_TOP open the store in its own task; INCLUDE_STOPPED_PACKAGES lets the
        // intent match a store package that is in the stopped state.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(in);

        setResult(RESULT_USER_CANCELED);
        finish();
    }
	/**
	 * Display type from the request. checkDesktopMode may set it to T, and a value starting with T
	 * selects the tablet page path and layout.
	 */
	private String displayType = null;
	/**
	 * Intent action, either PAYMENT or CREDIT_CARD. Any other value ends the activity in
	 * validateRequest.
	 */
	private String actionType = null;
	/**
	 * testApk value from the request; UP_CLIENT_TEST turns on WebView remote debugging in
	 * initWebView.
	 */
	private String testApkMode = null;
	/**
	 * True when applyWebViewLayout changed the layout; onPause and onStop then restore it, and
	 * onResume applies it again.
	 */
	private boolean isLayoutChanged = false;
	private boolean isTablet = false;
	/**
	 * Serialised request JSON. It is sent to the server for the page and also handed to the page
	 * by loadPayment and by flag 8 of getClientInformation.
	 */
	private String clientInfo = null;
	private boolean isPaymentPending = false;
	/**
	 * Static and reset to null in onCreate. When it is set, a RESULT_CANCELED from a gateway
	 * screen clears it instead of reInitialising the page.
	 */
	public static String appVersionName = null;
	/**
	 * The SSL alert. It is kept so that a second SSL message does not open another dialog, and so
	 * that finish can dismiss it.
	 */
	private AlertDialog alertDialog = null;
    private String authAppId = null;
    /**
     * From the payment request. N or X skip password confirmation and the session check (as does
     * country KOR); X also sends Y as billingKey.
     */
    private String confirmPasswordYn = null;
    /**
     * Sent as the x-open-account header on tax requests.
     */
    private String billingKey = null;
    /**
     * Start time of the page load; loadComplete logs the difference to now and then resets it to
     * 0.
     */
    private long lastNetworkCheckTime = 0;   

	/**
	 * Posts the account check to the handler, so it runs after onCreate returns. If
	 * AccountVerifier still accepts the user, the page is made visible. Otherwise, an app-type
	 * sign-in package with a version code of at least 140366 gets the confirmation popup (result
	 * 100), and every other case gets the web account screen (result 200). Any exception ends the
	 * activity.
	 */
	private void confirmPassword2(final String clientId) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				try {
					String samsungAccountType = getSamsungAccountType2();
					BillingLogger.logInfo("confirmPassword() : samsungAccountType : " + samsungAccountType);
					// The type is APP only for a version code of at least 13044, so this branch
					// also covers versions between 13044 and 140366, which take the web screen
					// below.
					if (samsungAccountType.equals("APP")) {
						PackageInfo packageInfo = getPackageManager().getPackageInfo("com.osp.app.signin",
								PackageManager.GET_META_DATA);
						int samsungLoginVersion = packageInfo.versionCode;
						BillingLogger.logInfo("[SamsungAccount] version : " + samsungLoginVersion);
						if (samsungLoginVersion >= 140366) {
							if (!AccountVerifier.getInstance(getApplicationContext()).verify(getAccountUserId(),
									UnifiedPaymentMainActivity.countryCode)) {
								// Account not confirmed yet: ask the user to confirm the password
								intent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
								intent.putExtra("client_id", clientId);
								intent.putExtra("client_secret", "asdf");
								intent.putExtra("more_info", "netflix");
								intent.putExtra("theme", "light");
								startActivityForResult(intent, 100);
							} else {
								BillingLogger.logDebug("Account Confirm has been passed");
								webView.setVisibility(View.VISIBLE);
							}
						} else {
							if (!AccountVerifier.getInstance(getApplicationContext()).verify(getAccountUserId(),
									UnifiedPaymentMainActivity.countryCode)) {
								intent = new Intent(ACCOUNT_ACTION);
								intent.putExtra("clientId", clientId);
								intent.putExtra("accessToken", getAccessToken());
								intent.putExtra("isConfirmPassword", true);
								startActivityForResult(intent, 200);
							} else {
								BillingLogger.logDebug("Account Confirm has been passed");
								webView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (!AccountVerifier.getInstance(getApplicationContext()).verify(getAccountUserId(),
								UnifiedPaymentMainActivity.countryCode)) {
							intent = new Intent(ACCOUNT_ACTION);
							intent.putExtra("clientId", clientId);
							intent.putExtra("accessToken", getAccessToken());
							intent.putExtra("isConfirmPassword", true);
							// Only the web-type branch forwards DISPLAY_TYPE to the account
							// screen.
							intent.putExtra("DISPLAY_TYPE", displayType);
							startActivityForResult(intent, 200);
						} else {
							BillingLogger.logDebug("Account Confirm has been passed");
							webView.setVisibility(View.VISIBLE);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		};
		handler.postDelayed(r, 0);
	}

    /**
     * Picks the server base by precedence: the default, then the China host when the country is
     * CHN (which also sets isChina), then the server named in the request, then PaymentUtils'
     * custom server unless that value is only the scheme prefix. The result goes into
     * paymentCallbackHandler and back into the request, so the JSON sent later carries it. It must
     * run after initWebView, which creates paymentCallbackHandler.
     */
    private void resolveServerUrl() {
    	// Branch 1 works on paymentData and branch 2 on creditCardData; any other type leaves
    	// serverUrl at its default.
    	int eventType = PaymentUtils.getBillingType(actionType);
    	if(eventType == 1) {
    		// A request without server info gets an empty one, so that the chosen URL can be
    		// written back into it.
    		if(paymentData.billingServerInfo == null) {
    			paymentData.billingServerInfo = new BillingServerInfo();
    		}
    		
    		if("CHN".equals(countryCode)) {
    			serverUrl = "https://cn.payment.example";
    			isChina = true;
    			BillingLogger.logDebug("Current country is china");
    		}
    		
    		if (!RequestParamValidator.isNullOrEmpty(paymentData.billingServerInfo.upServerURL)) {
    			serverUrl = paymentData.billingServerInfo.upServerURL;
    		}
    		serverUrl = PaymentUtils.getCustomServerUrl().equalsIgnoreCase("https://") ? serverUrl : PaymentUtils.getCustomServerUrl();
			paymentCallbackHandler.setServerUrl(serverUrl);
			paymentData.billingServerInfo.upServerURL = serverUrl;
    	} else if(eventType == 2) {
    		if ("CHN".equals(creditCardData.country)) {
    			serverUrl = "https://cn.payment.example";
    			isChina = true;
    		}
    		
    		if (!RequestParamValidator.isNullOrEmpty(creditCardData.upServerURL)) {
    			serverUrl = creditCardData.upServerURL;
    		}
    		
    		serverUrl = PaymentUtils.getCustomServerUrl().equalsIgnoreCase("https://") ? serverUrl : PaymentUtils.getCustomServerUrl();
			paymentCallbackHandler.setServerUrl(serverUrl);
			creditCardData.upServerURL = serverUrl;
    	}
    }    
    
	/**
	 * Fallback used when the confirmation popup fails with SAC_0105. Unless AccountVerifier
	 * already accepts the user, it opens the sign-in package's account view in verify mode, again
	 * with request 100. Any exception ends the activity.
	 */
	private void verifyAccount(final String clientId) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				try {
					if (!AccountVerifier.getInstance(getApplicationContext()).verify(getAccountUserId(),
							UnifiedPaymentMainActivity.countryCode)) {
						// Account not confirmed yet: open the account verification screen
						intent = new Intent();
						intent.setClassName("com.osp.app.signin",
								"com.osp.app.signin.AccountView");
						intent.putExtra("client_id", clientId);
						intent.putExtra("client_ secret", "asdf");
						intent.putExtra("account_mode", "ACCOUNT_VERIFY");
						intent.putExtra("OSP_VER", "OSP_02");
						intent.putExtra("more_info", "netflix");
						startActivityForResult(intent, 100);
					} else {
						BillingLogger.logDebug("Account Confirm has been passed");
						webView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					finish();
				}
			}
		};
		handler.postDelayed(r, 0);
	}

    /**
     * Only CHN throttles the check. If preference 11 holds a time less than 86400 seconds old,
     * nothing is checked. Example: a stamp 3,600,000 ms old gives diff 3600.0, below 86400, so the
     * method returns. The check runs asynchronously, and dispatchAction follows right after this
     * returns, so the payment page loads while the check is in progress. Without an update the
     * time is stamped.
     */
    private void checkForUpdate() {
    	BillingLogger.logDebug("updateBilling");
    	if("CHN".equals(countryCode)) {
    		// Preference 11 holds the time of the last update check
    		String lastUpdatedTime = PaymentUtils.getPreference(this, 11);
    		if(lastUpdatedTime != null && !"".equals(lastUpdatedTime)) {
    			long last = (Long.parseLong(lastUpdatedTime));
    			long now = System.currentTimeMillis();
    			double diff = (now - last)/1000.0;
    			if(diff < 86400) {
    				BillingLogger.logDebug("within a day");
    				return;
    			}
    		}
    	}
    	new UpdateChecker(this).check(new UpdateChecker.UpdateCheckListener() {

			@Override
			public void onResult(boolean isExist, NewVersionInfo newVersionInfo) {
				if(isExist && newVersionInfo != null) {
					BillingLogger.logDebug("new version");
					showUpdateDialog(newVersionInfo);
				} else {
					BillingLogger.logDebug("no update");
					PaymentUtils.setPreference(UnifiedPaymentMainActivity.this, 11, String.valueOf(System.currentTimeMillis()));
				}
			}
		});
    }

	/**
	 * Shows one alert for an SSL problem; while it is showing, further calls do nothing. Stop and
	 * back both send RESULT_ERROR (3) to the handler, whose case 3 treats it like a page error and
	 * ends the activity with ERROR_ID 0001.
	 */
	private void showSslAlertDialog(String url) {
		BillingLogger.logInfo("showSslAlertDialog url : " + url);
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.mids_ph_header_alert_abb);
			builder.setMessage(
					R.string.mids_ph_pop_unauthorised_access_to_your_account_has_been_detected_this_payment_will_be_stopped_to_protect_your_information);
			builder.setPositiveButton(R.string.mids_ph_button_stop, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					BillingLogger.logInfo("SSLError AlertDialog cancel click which : " + whichButton);
	                handler.sendEmptyMessage(RESULT_ERROR);
				}
			});

			alertDialog = builder.create();
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BillingLogger.logInfo("SSLError AlertDialog HW back key press");
	                handler.sendEmptyMessage(RESULT_ERROR);
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Looks up the request that BillingService stored under package name plus request code. For
	 * example, PACKAGE_NAME com.example.app with REQUEST_CODE 7 gives key com.example.app7.
	 * Missing data ends the activity with RESULT_ERROR and ERROR_ID 0002, and data rejected by
	 * RequestParamValidator.check ends it with result 54 and ERROR_ID 10. An unknown action just
	 * finishes. On success the static countryCode, displayType and testApkMode come from the
	 * request.
	 */
	private boolean validateRequest() {
		if("PAYMENT".equals(actionType)) {
			String packageName = getIntent().getStringExtra("PACKAGE_NAME");
			// A missing REQUEST_CODE reads as 0, so the key ends in 0.
			int requestId = getIntent().getIntExtra("REQUEST_CODE", 0);
			BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId);
			BillingVO vo = BillingService.mBillingVOHashMap.get(packageName+requestId);
			if(vo == null || vo.unifiedPaymentData == null) {
				BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is invalid");
				Intent errIntent = new Intent();
				errIntent.putExtra("ERROR_ID", "0002");
				errIntent.putExtra("ERROR_MESSAGE", "The json data is invalid.");
				setResult(RESULT_ERROR, errIntent);
				finish();
				return false;
			} else {
				this.paymentData = vo.unifiedPaymentData;
				UnifiedPaymentMainActivity.countryCode = paymentData.serviceStoreInfo.country;
				displayType = paymentData.deviceInfo.displayType;
				testApkMode = paymentData.testApk;
				confirmPasswordYn = paymentData.paymentInfo.confirmPasswordYN;
				BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is valid");
				try {
					RequestParamValidator.check(paymentData, getApplicationContext());
				} catch (UnifiedPaymentException e1) {
					e1.printStackTrace();
					BillingLogger.logError("UnifiedPaymentMainActivity : RequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][UnifiedPaymentException] " + e1.getMessage());
					Intent stackOverflowError = new Intent();
					stackOverflowError.putExtra("ERROR_ID", "10");
					stackOverflowError.putExtra("ERROR_MESSAGE", "The json data is invalid.");
					setResult(54, stackOverflowError);
					finish();
					return false;
				}
			}
		} else if("CREDIT_CARD".equals(actionType)) {
			String packageName = getIntent().getStringExtra("PACKAGE_NAME");
			int requestId = getIntent().getIntExtra("REQUEST_CODE", 0);
			BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId);
			BillingVO vo = BillingService.mBillingVOHashMap.get(packageName+requestId);
			if(vo == null || vo.creditCardData == null) {
				BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is invalid");
				Intent errIntent = new Intent();
				errIntent.putExtra("ERROR_ID", "0002");
				errIntent.putExtra("ERROR_MESSAGE", "The json data is invalid.");
				setResult(RESULT_ERROR, errIntent);
				finish();
				return false;
			} else {
				this.creditCardData = vo.creditCardData;
				UnifiedPaymentMainActivity.countryCode = creditCardData.country;
				displayType = creditCardData.deviceInfo.displayType;
				testApkMode = creditCardData.testApk;
				BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is valid");
				try {
					RequestParamValidator.check(creditCardData, getApplicationContext());
				} catch (UnifiedPaymentException e1) {
					e1.printStackTrace();
					BillingLogger.logError("UnifiedPaymentMainActivity : RequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][UnifiedPaymentException] " + e1.getMessage());
					Intent stackOverflowError = new Intent();
					stackOverflowError.putExtra("ERROR_ID", "10");
					stackOverflowError.putExtra("ERROR_MESSAGE", "The json data is invalid.");
					setResult(54, stackOverflowError);
					finish();
					return false;
				}
			}
		} else {
			BillingLogger.logInfo("onCreate() : action is invalid. finish()");
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Creates the views, the Bridge (helper mode 5) and the callback handler that forwards page
	 * events to the handler. It sets JavaScript on, text zoom to 100 and caching off. The Bridge
	 * turns the loading bar on at once, which also disables the back key until the page calls
	 * loadingBarOff.
	 */
	private void initWebView() {
		setContentView(R.layout.billing_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(0);
		bridge = new Bridge(this, 5);
		bridge.loadingBarOn();
		isLayoutChanged = PaymentUtils.applyWebViewLayout(this, webView, displayType,
				getResources().getConfiguration().orientation, false);

		BillingLogger.logWarn("UP Android Version : " + Build.VERSION.SDK_INT);
		paymentCallbackHandler = new PaymentCallbackHandler(this, handler);
		paymentCallbackHandler.setTabletMode(isTablet);
		webView.setWebViewClient(paymentCallbackHandler);
		webView.setWebChromeClient(new JsChromeClient(bridge));
		// Hardware layers from KitKat (API 19) on, software layers before that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Remote debugging is enabled only in the UP_CLIENT_TEST build mode and only where the API
		// exists (19 and later).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "UP_CLIENT_TEST".equalsIgnoreCase(testApkMode)) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextZoom(100);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	/**
	 * Completes the payment request before sending it: library version, time offset, date format,
	 * OS version, the last method this user paid with, subscription defaults and excluded methods.
	 * Password confirmation runs unless confirmPasswordYn is N or X or the country is KOR; in
	 * those cases the page becomes visible at once. A request without paymentInfo or deviceInfo
	 * ends with RESULT_ERROR and ERROR_ID 1002.
	 */
	private void startPayment() {
		paymentData.libraryVersion = ActivityRegistry.libraryVersion;
		BillingLogger.logDebug("libraryVersion : " + paymentData.libraryVersion);
		BillingLogger.logDebug("Current Country : " + UnifiedPaymentMainActivity.countryCode);
		paymentData.timeOffset = com.sec.android.app.billing.unifiedpayment.util.CommonUtil.getTimeOffset();
		BillingLogger.logInfo("[Parameter Validator] timeOffset change");

		if (paymentData.paymentInfo != null && paymentData.deviceInfo != null) {
			if (!"N".equals(confirmPasswordYn)
					&& !"X".equals(confirmPasswordYn)
					&& !"KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
				BillingLogger.logInfo("confirmPassword start");
				confirmPassword2(paymentData.appServiceID);
			} else {
				BillingLogger.logDebug("WebView visible has been called in callPaymentPage");
				webView.setVisibility(View.VISIBLE);
			}
			SimpleDateFormat sdfFormat = (SimpleDateFormat) DateFormat.getDateFormat(getApplicationContext());
			String tempDate = sdfFormat.toLocalizedPattern();
			BillingLogger.logDebug("local dateFormat : " + tempDate);
			// Maps the localized short date pattern by its first letter. yyyy-MM-dd gives
			// YYYY-MM-DD, M/d/yyyy gives MM-DD-YYYY, and anything else, for example dd/MM/yyyy,
			// gives DD-MM-YYYY.
			if (tempDate.startsWith("y")) {
				paymentData.deviceInfo.dateFormat = "YYYY-MM-DD";
			} else if (tempDate.startsWith("M")) {
				paymentData.deviceInfo.dateFormat = "MM-DD-YYYY";
			} else {
				paymentData.deviceInfo.dateFormat = "DD-MM-YYYY";
			}
			BillingLogger.logDebug("date format : " + paymentData.deviceInfo.dateFormat);
			
			paymentData.deviceInfo.osVersion = Integer.toString(Build.VERSION.SDK_INT);
			// The preference file is named by the decimal hash of the user ID, the same file
			// receivePaymentResult writes. Example: user ID abc has hashCode 96354, so file 96354
			// is read.
			SharedPreferences prefs = getSharedPreferences(Integer.toString(paymentData.userInfo.userID.hashCode()), MODE_PRIVATE);
			paymentData.paymentInfo.recentPayment = prefs.getString("recent_payment_key", "");
			BillingLogger.logDebug("recent payment : " + paymentData.paymentInfo.recentPayment);
			
			// Subscription payment types get default periods when none are given
			if ("2".equals(paymentData.paymentInfo.paymentType) || "3".equals(paymentData.paymentInfo.paymentType)) {
				// Missing values become period 1 with period type 3; only type 3 also gets a trial
				// of 3 with trial type 1. Values already given are kept.
				if(paymentData.paymentInfo.subscriptionPeriod == null || paymentData.paymentInfo.subscriptionPeriod.isEmpty()) {
					paymentData.paymentInfo.subscriptionPeriod = "1";
				}
				
				if(paymentData.paymentInfo.subscriptionPeriodType == null || paymentData.paymentInfo.subscriptionPeriodType.isEmpty()) {
					paymentData.paymentInfo.subscriptionPeriodType = "3";
				}
				
				if("3".equals(paymentData.paymentInfo.paymentType)) {
					if(paymentData.paymentInfo.freeTrialPeriod == null || paymentData.paymentInfo.freeTrialPeriod.isEmpty()) {
						paymentData.paymentInfo.freeTrialPeriod = "3";
					}
					
					if(paymentData.paymentInfo.freeTrialPeriodType == null || paymentData.paymentInfo.freeTrialPeriodType.isEmpty()) {
						paymentData.paymentInfo.freeTrialPeriodType = "1";
					}
				}
			}

			paymentData.paymentInfo.exceptionPaymentMethods = CheckRequestInfo
					.getCheckExceptionSamsungPayPaymentMethods(this, paymentData.serviceStoreInfo.country);
			
			// Serialised only after all the changes above, so both the server and the page
			// (through loadPayment) see the completed request.
			clientInfo = PaymentRequestBuilder.toJson(paymentData);
			BillingLogger.logInfo("modify upServerUrl : " + serverUrl);

			// A display type starting with T selects the tablet page and tells the callback
			// handler; an empty or any other value selects the mobile page. orderId holds this
			// path, not an order number.
			if (RequestParamValidator.isNullOrEmpty(paymentData.deviceInfo.displayType)) {
				orderId = "/v3/mobile/payment.do";
				paymentCallbackHandler.setTabletMode(false);
				isTablet = false;
			} else {
				if (paymentData.deviceInfo.displayType.startsWith("T")) {
					orderId = "/v3/tablet/payment.do";
					paymentCallbackHandler.setTabletMode(true);
					isTablet = true;
				} else {
					orderId = "/v3/mobile/payment.do";
					paymentCallbackHandler.setTabletMode(false);
					isTablet = false;
				}
			}
			
			BillingLogger.logInfo("default V3 url : " + orderId);
			accessToken = paymentData.userInfo.accessToken;
			authAppId = paymentData.userInfo.authAppID;
			userId = paymentData.userInfo.userID;
			appId = paymentData.appServiceID;
			// X sends Y in the x-open-account header of tax requests; any other value sends N.
			billingKey = "X".equals(confirmPasswordYn) ? "Y" : "N";
			// Start of the load time that loadComplete logs.
			lastNetworkCheckTime = System.currentTimeMillis();
			startPaymentThread(serverUrl + "/up-web" + orderId, clientInfo);
		} else {
			// Store sends invalid paymentInfo
			Intent i = new Intent();
			i.putExtra("ERROR_ID", "1002");
			i.putExtra("ERROR_MESSAGE", "Store sends invalid paymentInfo.");

			setResult(RESULT_ERROR, i);
			finish();
		}
	}
    
    /**
     * Card-registration counterpart of startPayment. The page is shown at once without an account
     * check, a fresh store request ID is generated, and the request goes to the mobile or tablet
     * card path, chosen the same way by a display type starting with T.
     */
    private void startCreditCardPayment() {
        webView.setVisibility(View.VISIBLE);
        creditCardData.libraryVersion = ActivityRegistry.libraryVersion;
        creditCardData.timeOffset = com.sec.android.app.billing.unifiedpayment.util.CommonUtil.getTimeOffset();
        
        String storeRequestId = PaymentUtils.generateStoreRequestId();
        BillingLogger.logInfo("CREDIT_CARD : storeRequestID : " + storeRequestId);
        creditCardData.storeRequestID = storeRequestId;
        clientInfo = PaymentRequestBuilder.toJson(creditCardData);
        BillingLogger.logInfo("modify upServerUrl : " + serverUrl);
        
        if(creditCardData.deviceInfo == null 
        		|| RequestParamValidator.isNullOrEmpty(creditCardData.deviceInfo.displayType)) {
        	orderId = "/v3/mobile/creditcard.do";
        	paymentCallbackHandler.setTabletMode(false);
        	isTablet = false;
        } else {
        	if(creditCardData.deviceInfo.displayType.startsWith("T")) {
        		orderId = "/v3/tablet/creditcard.do";
        		paymentCallbackHandler.setTabletMode(true);
        		isTablet = true;
        	} else {
        		orderId = "/v3/mobile/creditcard.do";
        		paymentCallbackHandler.setTabletMode(false);
        		isTablet = false;
        	}
        }
    	BillingLogger.logInfo("creditCardPath : " + orderId);
        accessToken = creditCardData.userInfo.accessToken;
        authAppId = creditCardData.userInfo.authAppID;
        userId = creditCardData.userInfo.userID;
        appId = creditCardData.appServiceID;

        lastNetworkCheckTime = System.currentTimeMillis();
        startPaymentThread(serverUrl + "/up-web" + orderId, clientInfo);
    }

    private boolean isFinished = false;

    private AlertDialog permissionDialog;
    private String gcb06PaymentData;
    private String buildDate = null;
    /**
     * Time of the last back press that showed the close toast; onBackPressed measures the next
     * press against it.
     */
    private long lastBackPressTime = 0;

    // Flag to know if KSP Complete or not
    private boolean isKsp = false;

    // Reuses the cached page when its build date and server type still match; otherwise requests it again.
    private void loadPaymentPage() {
        paymentCallbackHandler.setServerUrl(serverUrl);
        // The build date is read from the downloaded HTML. Preference 1 holds the build date last
        // shown, and preference 2 the server type it came from.
        buildDate = PaymentUtils.getBuildDate(htmlContent);
        BillingLogger.info("builddate = " + buildDate);
        String savedServerType = PaymentUtils.getPreference(this, 2);
        String savedBuildDate = PaymentUtils.getPreference(appContext.getApplicationContext(), 1);
        BillingLogger.info("saved build date = " + savedBuildDate);
        // htmlContent is reused only when the saved build date is non-empty, equal to the new one
        // and from the same server type. Otherwise startPaymentRequest fetches the page again, and
        // message 41 later saves the new date.
        if (savedBuildDate != null && !"".equals(savedBuildDate) && savedBuildDate.equals(buildDate)
                && !PaymentUtils.isServerTypeChanged(serverUrl, savedServerType, isChina)) {
            paymentCallbackHandler.setBuildDate(buildDate);
            paymentCallbackHandler.setServerUrl(serverUrl);
            webView.loadDataWithBaseURL(serverUrl + "/up-web/", htmlContent, "text/html", "UTF-8", null);
        } else {
            startPaymentRequest(buildDate);
        }
    }

    /**
     * Called from finish, which may run more than once and may run before onResume registered the
     * receiver, so a failing unregister is only logged.
     */
    private void cleanupOnFinish() {
        BillingLogger.info("checkWhenFinish");
        isFinished = true;
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            BillingLogger.info("UnifiedPaymentMainActivity " + e.getMessage());
        }
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Payment data wins when present. The card request is read only in CREDIT_CARD mode, where
     * paymentData stays null.
     */
    private String getAccountUserId() {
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

    /**
     * Configuration reports 0 for an undefined MCC or MNC, for example without a SIM. The result
     * is passed to the NetworkHelper checks of the carrier flows.
     */
    private boolean isMccMncMissing() {
        Configuration config = getResources().getConfiguration();
        int mcc = config.mcc;
        int mnc = config.mnc;
        return (mcc <= 0) || (mnc <= 0);
    }

    /**
     * Downloaded page HTML. ContentDownloadTask writes it on its worker thread before sending
     * message 40, and the main thread reads it in loadPaymentPage and message 41.
     */
    String htmlContent = null;
    /**
     * Set from the card screen result (request 101) in USA. When present, receivePaymentResult
     * with needsCallback Y starts a web payment instead of finishing.
     */
    private String creditCardCaptureData = null;
    /**
     * Receipt and signature kept until onCardCaptureCompleted returns them with RESULT_SUCCESS.
     */
    private String paymentReceipt = null;
    private String callbackUrl = null;

    /**
     * In desktop mode a request without a display type is treated as tablet (T). It runs before
     * initWebView and startPayment, so both the layout and the page path see the change. The
     * service lookup skips the check on devices without desktop mode.
     */
    public void checkDesktopMode() {
        BillingLogger.debug("checkDesktopMode");
        if (getSystemService("desktopmode") != null) {
            if (SemDesktopModeManager.isDesktopMode()) {
                BillingLogger.info("Desktop Mode");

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

    /**
     * Starts PaymentTask to fetch the page files for a new build date. For PAYMENT, the address
     * given to the task is swapped between the global and China hosts to match isChinaDevice. The
     * server type saved under preference 2 is still computed from serverUrl and isChina, and
     * loadPaymentPage compares against it next time.
     */
    public void startPaymentRequest(String buildDate) {
        this.buildDate = buildDate;
        paymentCallbackHandler.setBuildDate(this.buildDate);
        paymentCallbackHandler.setServerUrl(serverUrl);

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

        final String systemServerType = PaymentUtils.getServerType(serverUrl, isChina);
        PaymentUtils.setPreference(UnifiedPaymentMainActivity.this,
                2, systemServerType);

        BillingLogger.info("Stored Server Type : " + systemServerType);

        PaymentTask paymentTask = new PaymentTask(UnifiedPaymentMainActivity.this, storedUrl, this.buildDate,
                handler);
        paymentTask.start();
    }

    /**
     * The result flag is only logged; the saved receipt and signature are always returned with
     * RESULT_SUCCESS.
     */
    public void onCardCaptureCompleted(boolean result) {
        BillingLogger.info("onCardCaptureCompleted is called [" + result + "].");

        Intent localIntent = new Intent();
        localIntent.putExtra("PAYMENT_RECEITE", paymentReceipt);
        localIntent.putExtra("SIGNATURE", callbackUrl);
        setResult(RESULT_SUCCESS, localIntent);
        finish();
    }

    /**
     * PAYMENT sets actionCode 44 before starting; CREDIT_CARD starts card registration; anything
     * else finishes.
     */
    public void dispatchAction() {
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

    /**
     * Every exit goes through here. It hides the loading bar, dismisses the SSL and permission
     * dialogs so their windows are not left behind, removes the receiver and the timeout, and
     * drops the activity from ActivityRegistry.
     */
    @Override
    public void finish() {
        BillingLogger.debug("UnifiedPaymentMainActivity - finish");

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

    /**
     * Returns are ignored while finishing. Requests 100 and 200 are account checks, 101 is card
     * registration, 102 covers every gateway screen, and 300 is the settings page opened for a
     * permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isFinishing()) return;

        BillingLogger.debug("UnifiedPaymentMainActivity onActivityResult : " + requestCode + ", " + resultCode);

        switch (requestCode) {
        case 100:
            if (resultCode == Activity.RESULT_OK) { // success
                if (data != null) {
                    String receivedUserId = data.getStringExtra("userid");

                    if (receivedUserId != null) {
                        // The verified time is saved for the returned user even when it differs
                        // from the requested one.
                        AccountVerifier.getInstance(getApplicationContext()).saveVerifiedTime(receivedUserId,
                                Long.valueOf(System.currentTimeMillis()), countryCode);

                        // An account other than the one in the request fails the payment with
                        // ERROR_ID 0001.
                        if (!receivedUserId.equalsIgnoreCase(getAccountUserId())) {
                            BillingLogger.info("Requested userid : " + getAccountUserId() + " , Received userid : "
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
                    // SAC_0105 switches to verifyAccount, which asks again through the account
                    // view with request 100.
                    if ("SAC_0105".equalsIgnoreCase(errorCode)) {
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
                AccountVerifier.getInstance(getApplicationContext()).saveVerifiedTime(getAccountUserId(),
                        Long.valueOf(System.currentTimeMillis()), countryCode);

                webView.setVisibility(View.VISIBLE);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                BillingLogger
                        .debug("onActivityResult() : requestCode == REQUEST_ID_ACCOUNT_VERIFY_WEB : "
                                + "resultCode is RESULT_CANCELED");
                setResult(RESULT_USER_CANCELED);
                finish();
            } else {
                finish();
            }
            BillingLogger
                    .debug("onActivityResult() : requestCode == REQUEST_ID_ACCOUNT_VERIFY_WEB : resultCode : "
                            + resultCode);
            break;
        case 101:
            // RESULT_SUCCESS is this class's 1, not Activity.RESULT_OK. Any other result leaves
            // the page as it is.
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
                // Final success and error results from a gateway pass through unchanged to this
                // activity's caller.
                setResult(resultCode, data);
                finish();
            } else if (resultCode == RESULT_ERROR) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == RESULT_PENDING) {
                BillingLogger.debug("ResultCode is ResultPending");
            } else if (resultCode == RESULT_USER_CANCELED) {
                BillingLogger.debug("payment result canceled");
                webView.loadUrl("javascript:window.android.reInit()");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // When appVersionName is set, a RESULT_CANCELED from the partner app clears it
                // once instead of reInitialising the page.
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
                // A failed gateway with query GCB06 takes the same network-wait path as result 18;
                // other failures reInit the page.
                if (queryString != null && queryString.equals("GCB06")) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // If the state check with Not_Change_NetWork passes, completion is
                            // deferred: gcb06PayPending is set and the 1-minute fallback is armed.
                            // Otherwise the page is told at once, unless a wait is already
                            // pending.
                            if (NetworkHelper.checkNetworkState(
                                    getApplicationContext(),
                                    NetworkChangePolicy.Not_Change_NetWork)) {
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

                // TRM asks the page for a status check; any other method completes.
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
                // Values from gateways are escaped with escapeJsString before going into the
                // quoted script string; the same applies to results 12, 13, 14, 19 and 21.
                webView.loadUrl("javascript:window.android.callGppComplete('" + escapeJsString(payerID) + "')");
            } else if (resultCode == 12) {
                BillingLogger.debug("KCC Complete call...");
                String queryString = "";

                if (data != null) {
                    queryString = data.getStringExtra("KCC_QUERY_STRING");
                }
                BillingLogger.debug("KCC QueryString : " + queryString);
                // isKsp is set by kspPay and kspPayMrc and cleared by kpiPay, kgcPay and kccPay.
                // It picks the script method for results 12 and 13.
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
                String jsonData = data != null ? data.getStringExtra("JSON_FORMAT") : "";
                // PaymentRequestBuilder.encode prepares the JSON for the quoted string; a missing
                // intent sends an empty string.
                webView.loadUrl("javascript:window.android.paymentGatewayPageResult('"
                        + PaymentRequestBuilder.encode(jsonData) + "')");
            }
            break;

        case 300:

            // Re-checks the action stored by checkPermissionGranted. Codes 45, 46, 48 and 51
            // re-check bridge.retryCount without asking, and tell the page only once loadComplete
            // has set amountEnabled. Code 50 checks again, which may ask again, and ends with
            // ERROR_ID 0002 when the permission is still missing.
            switch (actionCode) {

            case 45:
            case 46:
            case 48:
            case 51:

                String urlString = "javascript:window.android.paymentWithPermission(47)";

                if (checkPermissionGranted(bridge.retryCount, true) == 1) {
                    urlString = "javascript:window.android.paymentWithPermission(" + bridge.retryCount + ")";
                }

                if (bridge.amountEnabled) {
                    webView.loadUrl(urlString);
                }
                break;

            case 50:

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
            // Two presses within 2000 ms close with RESULT_USER_CANCELED. Example: presses 1500 ms
            // apart close; presses 2500 ms apart only show the toast again and restart the window.
            // A gap of 0 or less, as when the clock moved back, also counts as a first press.
            if (gap <= 0 || (gap > 2000)) {
            	lastBackPressTime = currentPressTime;
                if ("JPN".equals(countryCode)) {
                	bridge.showToast(getString(R.string.mids_ph_tpop_press_the_back_key_again_to_close_galaxy_billing_jpn));
                } else {
                	bridge.showToast(getString(R.string.mids_ph_tpop_press_the_back_key_again_to_close_samsung_billing));
                }
            } else {
                // The double back press reports RESULT_USER_CANCELED, the same code a cancelled account
                // check returns.
                setResult(RESULT_USER_CANCELED, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BillingLogger.debug("UnifiedPaymentMainActivity onConfigurationChanged() : newConfig.orientation = " + newConfig.orientation);

        super.onConfigurationChanged(newConfig);
        // Re-applies the web view layout for the new orientation and remembers whether it changed,
        // for onPause and onStop.
        isLayoutChanged = PaymentUtils.applyWebViewLayout(this, webView, displayType,
                getResources().getConfiguration().orientation, false);
    }
    private boolean errorHandled = false;
    private String gcbPaymentData;
    private String pendingCallbackUrl;
    private String bangoPaymentData;

    /**
     * Resumes carrier payments that had to wait for a network switch. On a connected mobile
     * network it starts the first pending flow in the order gcb, telefonica, bango, gcb06, clears
     * its data and cancels the 1-minute fallback. On Wi-Fi it reports a flow whose completion was
     * deferred, 300 ms later, through the matching runnable.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingLogger.debug("NetworkBroadcastReceiver : " + intent.getAction());
            if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                BillingLogger.debug("CONNECTIVITY_ACTION ");
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null) {
                    BillingLogger.debug("activeNetInfo.getType() == " + activeNetworkInfo.getType());
                    BillingLogger.debug("activeNetInfo.isConnected() == " + activeNetworkInfo.isConnected());
                    BillingLogger.debug("activeNetInfo.getDetailedState() == " + activeNetworkInfo.getDetailedState());
                    // Mobile network: resume a carrier payment that was waiting for a connection
                    if(activeNetworkInfo.getType() == 0 && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                        // Only one pending flow is started per broadcast; an empty string means
                        // nothing is pending for that flow.
                        if(UnifiedPaymentMainActivity.this.gcbPaymentData != null && !UnifiedPaymentMainActivity.this.gcbPaymentData.equals("")) {
                            UnifiedPaymentMainActivity.this.bridge.gcbPayStart(UnifiedPaymentMainActivity.this.gcbPaymentData);
                            UnifiedPaymentMainActivity.this.gcbPaymentData = "";
                            UnifiedPaymentMainActivity.this.handler.removeCallbacks(UnifiedPaymentMainActivity.this.networkCheckRunnable);
                        } else if(UnifiedPaymentMainActivity.this.pendingCallbackUrl != null && !UnifiedPaymentMainActivity.this.pendingCallbackUrl.equals("")) {
                            UnifiedPaymentMainActivity.this.bridge.telefonicaPayStart(UnifiedPaymentMainActivity.this.pendingCallbackUrl);
                            UnifiedPaymentMainActivity.this.pendingCallbackUrl = "";
                            UnifiedPaymentMainActivity.this.handler.removeCallbacks(UnifiedPaymentMainActivity.this.networkCheckRunnable);
                        } else if(UnifiedPaymentMainActivity.this.bangoPaymentData != null && !UnifiedPaymentMainActivity.this.bangoPaymentData.equals("")) {
                            UnifiedPaymentMainActivity.this.bridge.bangoPayStart(UnifiedPaymentMainActivity.this.bangoPaymentData);
                            UnifiedPaymentMainActivity.this.bangoPaymentData = "";
                            UnifiedPaymentMainActivity.this.handler.removeCallbacks(UnifiedPaymentMainActivity.this.networkCheckRunnable);
                        } else if(UnifiedPaymentMainActivity.this.gcb06PaymentData != null && !UnifiedPaymentMainActivity.this.gcb06PaymentData.equals("")) {
                            UnifiedPaymentMainActivity.this.bridge.gcb06PayStart(UnifiedPaymentMainActivity.this.gcb06PaymentData);
                            UnifiedPaymentMainActivity.this.gcb06PaymentData = "";
                            UnifiedPaymentMainActivity.this.handler.removeCallbacks(UnifiedPaymentMainActivity.this.networkCheckRunnable);
                        }
                    // Wi-Fi
                    } else if(1 == activeNetworkInfo.getType() && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                        if(UnifiedPaymentMainActivity.this.gcbCompleted) {
                            UnifiedPaymentMainActivity.this.handler.postDelayed(UnifiedPaymentMainActivity.this.gcbPayRunnable, 300L);
                        } else if(UnifiedPaymentMainActivity.this.telefonicaCompleted) {
                            UnifiedPaymentMainActivity.this.handler.postDelayed(UnifiedPaymentMainActivity.this.telefonicaPayRunnable, 300L);
                        } else if(UnifiedPaymentMainActivity.this.bangoCompleted) {
                            UnifiedPaymentMainActivity.this.handler.postDelayed(UnifiedPaymentMainActivity.this.bangoPayRunnable, 300L);
                        } else if(UnifiedPaymentMainActivity.this.gcb06PayPending) {
                            UnifiedPaymentMainActivity.this.handler.postDelayed(UnifiedPaymentMainActivity.this.gcb06PayRunnable, 300L);
                        }
                    }
                }
            }

        }
    }

    /**
     * Resets the static appVersionName and appContext for this instance and registers it in
     * ActivityRegistry, which finish undoes.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.errorHandled = false;
        appVersionName = null;
        appContext = this;
        ActivityRegistry.activities.add(this);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        BillingLogger.event("UP Version : " + ActivityRegistry.upVersion);
        BillingLogger.debug("UnifiedPaymentMainActivity - onCreate()");
        BillingLogger.debug("UnifiedPaymentMainActivity - onCreate() : getResources().getConfiguration().orientation = " + this.getResources().getConfiguration().orientation);
        this.actionType = this.getIntent().getAction();
        BillingLogger.debug("onCreate() : action = " + this.actionType);
        // A failed validation has already finished the activity, so none of the later steps run
        // and webView stays null.
        if(this.validateRequest()) {
            this.checkDesktopMode();
            this.initWebView();
            this.resolveServerUrl();
            this.checkForUpdate();
            this.dispatchAction();
            BillingLogger.event("onCreate() : done");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null when validation failed before initWebView ran.
        if(this.webView != null) {
            this.webView.destroy();
        }

        BillingLogger.debug("UnifiedPaymentMainActivity - onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An ISP_SUCCESS action delivered to the running activity tells the page to complete
        // method 9; any other action is only logged.
        if(intent.getAction() != null && "ISP_SUCCESS".equals(intent.getAction())) {
            BillingLogger.debug("UnifiedPaymentMainActivity onNewIntent() : ISP SUCCESS");
            this.webView.loadUrl("javascript:window.android.paymentComplete(9)");
        } else {
            BillingLogger.debug("UnifiedPaymentMainActivity onNewIntent() : intent is null.");
        }

    }

    @Override
    protected void onPause() {
        // Restores the layout that applyWebViewLayout changed; onResume applies it again.
        if(this.isLayoutChanged) {
            PaymentUtils.restoreWebViewLayout(this, this.webView, this.displayType, false);
        }

        super.onPause();
        BillingLogger.debug("UnifiedPaymentMainActivity - onPause");
    }

    /**
     * Turns the system answer into a handler message. A granted permission (grant result 0,
     * PERMISSION_GRANTED) sends the action code; a denied one sends 47, which the handler reports
     * to the page as a refusal for actions 45, 46, 48 and 51. Other request codes go to the
     * superclass.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map results = new HashMap<>();

        for(int index = 0; index < permissions.length; ++index) {
            BillingLogger.debug("Permision [" + index + "] : " + permissions[index] + ", grantResult : " + grantResults[index]);
            results.put(permissions[index], grantResults[index]);
        }

        BillingLogger.info("The verification type of the requested runtime permission : " + requestCode);
        switch(requestCode) {
            case 45:
            case 48:
            case 50:
            case 51:
                // The answers are keyed by permission name, so the check finds the permission
                // wherever it sits in the arrays.
                if(((Integer)results.get("android.permission.READ_PHONE_STATE")).intValue() == 0) {
                    this.handler.sendEmptyMessage(requestCode);
                } else {
                    this.handler.sendEmptyMessage(47);
                }
                break;
            case 46:
                if(((Integer)results.get("android.permission.SEND_SMS")).intValue() == 0) {
                    this.handler.sendEmptyMessage(requestCode);
                } else {
                    this.handler.sendEmptyMessage(47);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingLogger.debug("UnifiedPaymentMainActivity - onResume");
        this.isLayoutChanged = PaymentUtils.applyWebViewLayout(this, this.webView, this.displayType, this.getResources().getConfiguration().orientation, false);
        // Registered on every resume; the only unregister is in cleanupOnFinish.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.networkReceiver, filter);
    }


    @Override
    protected void onStop() {
        if(this.isLayoutChanged) {
            PaymentUtils.restoreWebViewLayout(this, this.webView, this.displayType, false);
        }

        super.onStop();
        BillingLogger.debug("UnifiedPaymentMainActivity - onStop");
    }
  private boolean gcb06Completed = false;
    private boolean                  isResultPending            = false;
	private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String ACTION_ACCOUNT = "com.sec.android.app.billing.action.ACCOUNT";
	/**
	 * Set by telefonicaPayStart when restoreNetwork returned true, which keeps its UI runnable
	 * from reporting completion at once.
	 */
	private boolean networkChanged = false;
	
	
	/* Main handler of the unified payment screen */
	private static class MainHandler extends Handler {
		/**
		 * Weak reference so that queued messages do not keep a closed activity alive.
		 */
		private final WeakReference<UnifiedPaymentMainActivity> activityRef;
		
		public MainHandler(UnifiedPaymentMainActivity activity) {
			super();
			activityRef = new WeakReference<UnifiedPaymentMainActivity>(activity);
		}
		
		/**
		 * Message codes: 1 and 2 only log; 3 ends with a page error; 37 and 38 show the SSL alert
		 * with the address in obj; 40 shows or refetches the downloaded page; 41 shows it and
		 * saves its build date; 42 ends after a failed download; 43 passes tax JSON to the Bridge;
		 * 45 to 51 report permission results; 59 ends as cancelled. Messages that arrive while
		 * finishing are dropped.
		 */
		@Override
		public void handleMessage(final Message msg) {
			BillingLogger.debug("UnifiedPaymentMainActivity Handler what : " + msg.what);
			UnifiedPaymentMainActivity activity = activityRef.get();
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 1: // Page started
					BillingLogger.info("PAGE STARTED");
					break;
				case 2: // Page finished
					BillingLogger.info("PAGE FINISHED");
					break;
				case 3: // The error about the page was occurred
					BillingLogger.info("handler received PAGE_ERROR");
					Intent intentError = new Intent();
					intentError.putExtra("ERROR_ID", "0001");
					intentError.putExtra("ERROR_MESSAGE", "WebView Page error");
					activity.setResult(UnifiedPaymentMainActivity.RESULT_ERROR, intentError);
					activity.finish();
					break;
				case 37:
				case 38:
					if (!activity.errorHandled) {
						activity.showSslAlertDialog(msg.obj.toString());
					}
					break;
				case 40:
					activity.loadPaymentPage();
					break;
				case 41:
					activity.webView.loadDataWithBaseURL(activity.serverUrl + "/up-web/", activity.htmlContent, "text/html", "UTF-8", null);
					// Preference 1 now holds this build date, so a later start can reuse the page
					// in loadPaymentPage.
					PaymentUtils.setPreference(activity, 1, activity.buildDate);
					break;
				case 42: // Failed to download jsp
					BillingLogger.info("Failed to cache the required javascript file");
					Intent errorIntent = new Intent();
					errorIntent.putExtra("ERROR_ID", "0001");
					errorIntent.putExtra("ERROR_MESSAGE", "Failed to download the required files");
					activity.bridge.showToast(activity.getString(R.string.mids_ph_pop_unable_to_connect_to_network_try_later));
					activity.setResult(UnifiedPaymentMainActivity.RESULT_ERROR, errorIntent);
					activity.finish();
					break;
				case 43: // Retrieve tax info is done
					BillingLogger.info("Receiving the message after getting tax info");
					activity.bridge.onGetTaxInfoComplete(msg.obj.toString());
					break;
				case 45:
				case 46:
				case 48:
				case 51:
					activity.webView.loadUrl("javascript:window.android.paymentWithPermission(" + msg.what + ")");
					break;
				case 47:
					switch (activity.actionCode) {
						case 45:
						case 46:
						case 48:
						case 51:
							activity.webView.loadUrl("javascript:window.android.paymentWithPermission(47)");
							break;
					}
					break;
				case 59:
					BillingLogger.warn("The end-user has canceled the payment request");
					Intent cancelIntent = new Intent();
					cancelIntent.putExtra("ERROR_ID", "16");
					cancelIntent.putExtra("ERROR_MESSAGE", "Canceled by the end-user");
					// Result 54 is also used by validateRequest for invalid data; the ERROR_ID
					// tells them apart (16 here, 10 there).
					activity.setResult(54, cancelIntent);
					activity.finish();
					break;
				default:
					break;
			}
		}
	}
	
	/* Manages the task for downloading the required content */
	private class ContentDownloadTask implements Runnable {
		private WeakReference<UnifiedPaymentMainActivity> activityRef = null;
		private PaymentHelper networkClient;
		private int requestType = 0;
		
		private String[] headerNames = {"Content-Type", "ClientVersion"};
		private String[] headerValues = {"application/json", ActivityRegistry.clientVersion};
		private String[] authHeaderNames = {"x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-open-account"};
		/**
		 * Field initialisers run when the task is built, so the auth headers hold the token, user,
		 * app IDs and billingKey as they are at that moment.
		 */
		private String[] authHeaderValues = {accessToken, userId, appId, authAppId, billingKey};
		
		
		public ContentDownloadTask(UnifiedPaymentMainActivity activity, String url, String body) {
			this.activityRef = new WeakReference<UnifiedPaymentMainActivity>(activity);
			
			// The path picks the request type. The payment page path gives 1 with no extra
			// headers, the tax path gives 7 with auth headers, and anything else, such as the card
			// path, gives 2 with JSON and client version headers.
			if (url.contains("/payment.do")) {
				requestType = 1;
			} else if (url.contains("/tax/retrieve")) {
				requestType = 7;
			} else {
				requestType = 2;
			}
			networkClient = new PaymentHelper(activity, requestType);
			networkClient.setUrl(url);
			networkClient.setBody(body);
			
			if (requestType == 7) {
				networkClient.setHeaders(authHeaderNames, authHeaderValues);
			} else if (requestType == 2) {
				networkClient.setHeaders(headerNames, headerValues);
			}
		}
		
		@Override
		public void run() {
			// Blocking request on this worker thread; a null or undecodable answer leaves
			// strResult null.
			byte[] result = networkClient.request(1);
			String strResult = null;
			if (result != null) {
				try {
					strResult = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					BillingLogger.debug("Encoding Exception occurred even if the results are received");
					e.printStackTrace();
				}
			}
			
			networkClient.close();
			Message message = Message.obtain();
			// Failure sends 42, whose finish also removes the timeout.
			if (strResult == null) {
				message.what = 42;
				UnifiedPaymentMainActivity.this.handler.sendMessage(message);
				
			} else {
				UnifiedPaymentMainActivity activity = activityRef.get();
				switch (requestType) {
					case 1:
					case 2:
						BillingLogger.debug("jsp has been downloaded");
						message.what = 40;
						// htmlContent is written before the message is sent, so the handler reads
						// the new page.
						activity.htmlContent = strResult;
						break;
					case 7:
						message.what = 43;
						message.obj = strResult;
						BillingLogger.debug("Retrieving tax info is done.");
						break;
					default:
						break;
				}
				UnifiedPaymentMainActivity.MainHandler msgHandler = UnifiedPaymentMainActivity.this.handler;
				msgHandler.sendMessage(message);
				// Success cancels the 2-minute timeout for page downloads and tax lookups alike.
				UnifiedPaymentMainActivity.this.handler.removeCallbacks(timeoutRunnable);
			}
		}
	}

    class Bridge {
        /**
         * Set by loadComplete; until then the settings return path does not call the page.
         */
        private boolean amountEnabled;
        /**
         * Permission action code last sent by the page through checkPermission.
         */
        private int retryCount;
        private PaymentHelper helper;
        private byte[] authResult;
        private CheilPayResultCallback cheilCallback;
        private PaymentManager paymentManager;
        private PaymentManager.TransactionInfoListener transactionListener;
        private SamsungPay samsungPay;
        private PartnerInfo partnerInfo;
        private StatusListener statusListener;
        /**
         * The first address update triggers a tax lookup; later ones depend on the token update
         * flag.
         */
        private boolean isFirst;
        /**
         * Set when an address update could not be priced, so the next card update repeats the
         * failure instead of sending an amount.
         */
        private boolean amountFailed;
        BillingInfo payHelper;

        /**
         * Creates all SDK and partner listeners once per Bridge. Every callback first checks
         * isFinishing and only logs once the activity is closing. helper runs the blocking carrier
         * requests.
         */
        Bridge(Context context, int mode) {
            this.amountEnabled = false;
            this.retryCount = 0;
            this.helper = null;
            this.authResult = null;
            this.cheilCallback = null;
            this.paymentManager = null;
            this.transactionListener = null;
            this.samsungPay = null;
            this.partnerInfo = null;
            this.statusListener = null;
            this.isFirst = true;
            this.amountFailed = false;
            this.payHelper = null;
            this.helper = new PaymentHelper(context, mode);
            this.payHelper = new BillingInfo();
            this.cheilCallback = new CheilPayResultCallback() {
                @Override
                public void onCheilPayResult(int resultCode, String resultText) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("PengtaiApp - onCheilPayResult(isFinishing) is called.");
                    } else {
                        BillingLogger.info("PengtaiApp - onCheilPayResult is called [resultCode: " + resultCode + ", resultCodeText: " + resultText + "].");
                        // Result 9000 completes method 8. Any other code shows an error dialog
                        // with code 6, which reInits the page on OK.
                        if(resultCode == 9000) {
                            UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.paymentComplete(8)");
                        } else {
                            UnifiedPaymentMainActivity.this.showErrorDialog(resultText + "(Code = " + resultCode + ")", 6);
                        }

                    }
                }
            };
            this.transactionListener = new PaymentManager.TransactionInfoListener() {
                @Override
                public void onSuccess(PaymentInfo paymentInfo, String token, Bundle bundle) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("TransactionInfoListener(onSuccess) - isFinishing");
                    } else if("USA".equals(UnifiedPaymentMainActivity.countryCode)) {
                        BillingLogger.info("TransactionInfoListener(onSuccess) is called.");
                        UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.registerToken(" + JSONObject.quote(String.valueOf(token)) + "," + JSONObject.quote(String.valueOf(Bridge.this.payHelper.getToken())) + ")");
                    } else {
                        BillingLogger.info("TransactionInfoListener(onSuccess) is called.");
                    }

                }

                @Override
                public void onFailure(int errorCode, Bundle extra) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("TransactionInfoListener(onFailure) - isFinishing");
                    } else {
                        BillingLogger.info("TransactionInfoListener(onFailure) is called [" + errorCode + " / " + extra + "].");
                        UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.reInit()");
                    }

                }

                @Override
                public void onCardInfoUpdated(CardInfo cardInfo) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - isFinishing");
                    } else {
                        try {
                            // A pending address failure is replayed first, then a taxed amount,
                            // then the plain amount. SDK state errors and null values end in the
                            // cancel dialog, which reInits the page.
                            if(Bridge.this.amountFailed) {
                                Bridge.this.paymentManager.updateAmountFailed(-204);
                                Bridge.this.amountFailed = false;
                            } else if(Bridge.this.payHelper.getTaxRate() != "0") {
                                BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - tax");
                                Bridge.this.paymentManager.updateAmount(Bridge.this.buildAmountWithTax(Bridge.this.payHelper.getAmount(), Bridge.this.payHelper.getTaxRate()));
                            } else {
                                BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - without tax");
                                Bridge.this.paymentManager.updateAmount(Bridge.this.buildAmount(Bridge.this.payHelper.getAmount()));
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - IllegalStateException");
                            UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - NullPointerException");
                            UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                        }

                    }
                }

                @Override
                public void onAddressUpdated(PaymentInfo paymentInfo) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - isFinishing");
                    } else {
                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - " + UnifiedPaymentMainActivity.countryCode);
                        if("USA".equals(UnifiedPaymentMainActivity.countryCode)) {
                            String postalCode = null;
                            String state = null;
                            String city = null;
                            if(paymentInfo != null) {
                                PaymentInfo.Address billingAddress = paymentInfo.getBillingAddress();
                                if(billingAddress != null) {
                                    postalCode = billingAddress.getPostalCode();
                                    state = billingAddress.getState();
                                    city = billingAddress.getCity();
                                    // An address needs both a postal code and a state; a missing
                                    // city is sent as the word city.
                                    if(postalCode != null && !postalCode.isEmpty() && state != null && !state.isEmpty()) {
                                        if(city == null || city.isEmpty()) {
                                            city = "city";
                                        }

                                        Bridge.this.payHelper.setZipCode(postalCode);
                                        Bridge.this.payHelper.setStateCode(state);
                                        Bridge.this.payHelper.setCity(city);
                                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - zipcode [" + postalCode + "], state [" + state + "], city [" + city + "]");
                                        // First address: look up tax. Later addresses with token
                                        // update flag Y: send the page a zero-tax address JSON to
                                        // update the token, and updateTokenResult continues from
                                        // there. Any other later address: look up tax again.
                                        if(Bridge.this.isFirst) {
                                            BillingLogger.info("TransactionInfoListener(onAddressUpdated) - isFirst true");
                                            Bridge.this.retrieveTaxInfo(postalCode, state);
                                            Bridge.this.isFirst = false;
                                        } else if("Y".equals(Bridge.this.payHelper.getTokenUpdateFlag())) {
                                            BillingLogger.info("TransactionInfoListener(onAddressUpdated) - update the token");
                                            String addressJson = "";

                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("tax", "0");
                                                json.put("taxRate", "0");
                                                json.put("zipCode", Bridge.this.payHelper.getZipCode());
                                                json.put("stateCode", Bridge.this.payHelper.getStateCode());
                                                json.put("city", Bridge.this.payHelper.getCity());
                                                json.put("country", "USA");
                                                json.put("taxIncluded", "N");
                                                addressJson = json.toString();
                                            } catch (JSONException e) {
                                                BillingLogger.info("TransactionInfoListener(onAddressUpdated) - JSONException");
                                                UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                                            }

                                            UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.registerToken('updateToken'," + JSONObject.quote(addressJson) + ")");
                                        } else {
                                            BillingLogger.info("TransactionInfoListener(onAddressUpdated) - update the tax(no token and update the address)");
                                            Bridge.this.retrieveTaxInfo(postalCode, state);
                                        }
                                    } else {
                                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - postalCode or state is empty.");
                                        // amountFailed makes onCardInfoUpdated repeat the failure
                                        // on the next card change.
                                        Bridge.this.amountFailed = true;

                                        try {
                                            Bridge.this.paymentManager.updateAmountFailed(-204);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                                        }
                                    }
                                } else {
                                    BillingLogger.info("TransactionInfoListener(onAddressUpdated) - invalid address");
                                    Bridge.this.amountFailed = true;

                                    try {
                                        Bridge.this.paymentManager.updateAmountFailed(-204);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                                    }
                                }
                            } else {
                                BillingLogger.info("TransactionInfoListener(onAddressUpdated) - invalid paymentInfo");
                                UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                            }
                        }
                    }

                }
            };
            this.statusListener = new StatusListener() {
                @Override
                public void onSuccess(int status, Bundle extra) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("StatusListener(onSuccess) - isFinishing");
                    } else {
                        BillingLogger.info("StatusListener(onSuccess) is called.");
                        // Status 0, 1 and 2 are the not supported, not ready and ready states
                        // named in the logs. Ready posts wspPayStart to the main thread; not ready
                        // reInits the page and asks the SDK to activate.
                        switch(status) {
                            case 0:
                                BillingLogger.info("StatusListener(onSuccess) - SPAY_NOT_SUPPORTED");
                                UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                                break;
                            case 1:
                                BillingLogger.info("StatusListener(onSuccess) - SPAY_NOT_READY");
                                UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.reInit()");
                                Bridge.this.samsungPay.activateSamsungPay();
                                break;
                            case 2:
                                BillingLogger.info("StatusListener(onSuccess) - SPAY_READY");
                                UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnifiedPaymentMainActivity.this.bridge.wspPayStart();
                                    }
                                });
                        }
                    }

                }

                @Override
                public void onFail(int errorCode, Bundle extra) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("StatusListener(onFail) - isFinishing");
                    } else {
                        BillingLogger.info("StatusListener(onFail) is called.");
                        UnifiedPaymentMainActivity.this.showErrorDialog(UnifiedPaymentMainActivity.this.getString(R.string.mids_sapps_pop_payment_cancelled), 0);
                    }

                }
            };
        }

    /**
     * Build amount by using Spay SDK.
     *
     * @param price {@link String}
     * @return {@link PaymentInfo.Amount}
     */
    private PaymentInfo.Amount buildAmount(String price) {
      // An empty price gives null. Otherwise the price is formatted with two decimals in
      // Locale.US, for example 12.5 becomes 12.50, with zero shipping and zero tax.
      return price.isEmpty()
          ? null
          : new PaymentInfo.Amount.Builder()
              .setTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setCurrencyCode("USD")
              .setItemTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setShippingPrice("0")
              .setTax("0")
              .build();
    }

    /**
     * Get payment protocol.
     *
     * @return {@link PaymentInfo.PaymentProtocol}
     */
    private PaymentInfo.PaymentProtocol getPaymentProtocol() {
      return PaymentInfo.PaymentProtocol.PROTOCOL_3DS;
    }

    /**
     * Build Payment information which is used for making Spay sheet.
     *
     * @param merchantRefId {@link String}
     * @param merchantId {@link String}
     * @param extra {@link String}
     * @return {@link PaymentInfo}
     */
    private PaymentInfo buildPaymentInfo(String merchantRefId, String merchantId, String extra) {
      ArrayList<SpaySdk.Brand> brandList = new ArrayList<>();

      // extra is the mrc value; Y is only logged. A null value throws here, which wspPayStart
      // turns into the cancel dialog.
      if (extra.equalsIgnoreCase("Y")) {
        BillingLogger.debug("[wspPay] MRC is enabled.");
      }

      return new PaymentInfo.Builder()
          .setMerchantId(merchantId)
          .setMerchantName("Example Billing")
          .setAmount(buildAmount(payHelper.getPrice()))
          .setPaymentProtocol(getPaymentProtocol())
          .setAllowedCardBrands(brandList)
          .setRecurringEnabled(true)
          .setAddressInPaymentSheet(PaymentInfo.AddressInPaymentSheet.NEED_BILLING_SPAY)
          .setOrderNumber(merchantRefId)
          .build();
    }

    /**
     * Create JSON of tax.
     *
     * @param paramJSONObject original payment data.
     * @return JSON of tax.
     */
    private String getTaxInfoJson(JSONObject paramJSONObject) {
      String jsonStr = null;
      try {
        JSONObject taxJSON = new JSONObject();
        taxJSON.put("tax", payHelper.getTax());
        taxJSON.put("zipCode", payHelper.getZipCode());
        taxJSON.put("stateCode", payHelper.getStateCode());
        taxJSON.put("city", payHelper.getCity());
        // getString throws JSONException when taxRate, county or taxIncluded is missing, so the
        // method returns null and onGetTaxInfoComplete reports the failure.
        taxJSON.put("taxRate", paramJSONObject.getString("taxRate"));
        taxJSON.put("county", paramJSONObject.getString("county"));
        taxJSON.put("taxIncluded", paramJSONObject.getString("taxIncluded"));
        taxJSON.put("country", "USA");

        jsonStr = taxJSON.toString();
      } catch (JSONException e) {
        BillingLogger.debug("getTaxInfoJson - JSONException");
      }

      return jsonStr;
    }

    /**
     * Retrieve tax information from the server.
     *
     * @param zipCode zip code of the billing address.
     * @param state state code of the billing address.
     */
    private void retrieveTaxInfo(final String zipCode, final String state) {
      // The request body holds the payment ID, the fixed value 430, the zip and the state. It is
      // posted through startPaymentThread, and the answer returns as message 43 to
      // onGetTaxInfoComplete. An empty zip or state reports the amount failure instead.
      if (!zipCode.isEmpty() && !state.isEmpty()) {
        final String requestData =
            PaymentRequestBuilder.toJson(new TaxInfo(payHelper.getPaymentId(), "430", zipCode, state));

        BillingLogger.debug("retrieveTaxInfo - request JSON: " + requestData);
        startPaymentThread(serverUrl + "/up-api/payment/tax/retrieve", requestData);
      } else {
        BillingLogger.debug("retrieveTaxInfo - zipCode or state is invalid.");
        try {
          paymentManager.updateAmountFailed(-204);
        } catch (IllegalStateException e) {
          e.printStackTrace();

          BillingLogger.debug("retrieveTaxInfo - IllegalStateException");
          showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
        }
      }
    }

    /**
     * Build amount with tax property by using Spay SDK.
     *
     * @param price   Payment only price
     * @param taxIncluded Total tax
     * @return {@link PaymentInfo.Amount}
     */
    private PaymentInfo.Amount buildAmountWithTax(String price, String taxIncluded) {
      // The total is price plus tax. Price 10 and tax 0.875 give total 10.88, item price 10.00 and
      // tax 0.88. An empty value gives null.
      return price.isEmpty() || taxIncluded.isEmpty()
          ? null
          : new PaymentInfo.Amount.Builder()
              .setTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)
                  + Double.parseDouble(taxIncluded)))
              .setCurrencyCode("USD")
              .setItemTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setShippingPrice("0")
              .setTax(String.format(Locale.US, "%.2f", Double.parseDouble(taxIncluded)))
              .build();
    }

    /**
     * Runs on a new thread. It saves the data in bangoPaymentData, then either switches networks
     * and arms the 1-minute fallback, leaving the receiver to start the flow once the mobile
     * network connects, or starts at once when the mobile check already passes and clears the
     * saved data. If the switch fails, the data stays saved.
     */
    @JavascriptInterface
    public void bangoPay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("bangoPay()");

              // Cleared so that an earlier result is not reported for this payment.
              bangoResult = "";
              bangoPaymentData = data;

              Context context = UnifiedPaymentMainActivity.this;
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(UnifiedPaymentMainActivity.this)) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.bangoPayStart(data);
                bangoPaymentData = "";
              }
            }
          };
      Thread bangoThread = new Thread(task);
      bangoThread.start();
    }

    /**
     * Blocks on the request, then turns the reply into bangoResult: empty or negative becomes 0,
     * so -3 gives 0 while 5 stays 5. In finally the network is restored. If restoreNetwork returns
     * true, the report is deferred through bangoCompleted and the fallback; otherwise the UI
     * thread reports it at once. A null reply still ends in a report with whatever bangoResult
     * holds.
     */
    @JavascriptInterface
    public void bangoPayStart(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              helper.setUrl(data);

              // Method will be blocked until receive result
              authResult = helper.request(5);

              try {
                if (authResult != null) {
                  bangoResult =
                      PaymentUtils.parseAuthResult("BANGO", new String(authResult, "UTF-8"));
                  if (("").equals(bangoResult) || Integer.parseInt(bangoResult) < 0) {
                    bangoResult = "0";
                  }
                } else {
                  BillingLogger.debug("Authorization failed. result : NULL");
                }
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                if (NetworkHelper.restoreNetwork(UnifiedPaymentMainActivity.this,
                        NetworkHelper.NetworkChangePolicy.Not_Change_NetWork)) {
                  bangoCompleted = true;
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }

                helper.close();
                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (!bangoCompleted) {
                          webView.loadUrl("javascript:window.android.gcbComplete('" + bangoResult + "')");
                        }
                        bangoPaymentData = "";
                      }
                    });
              }
            }
          };
      Thread bangoThread = new Thread(task);
      try {
        bangoThread.start();
      } catch (Exception e) {
      }
    }

    /**
     * Method for Calling intent which starts external browser.
     *
     * @param url Url which will be shown in external browser
     * @return boolean Parameter which indicates that 'start external browser' succeed or not
     */
    @JavascriptInterface
    public boolean callBrowser(String url) {
      boolean start = true;
      BillingLogger.debug("callBrowser url : " + url);

      try {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http and https open; other schemes return false without starting anything. A
        // failing startActivity, for example with no browser installed, also returns false.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
          BillingLogger.error("callBrowser url : " + url + ", message : unsupported scheme");
          return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
      } catch (Exception e) {
        BillingLogger.error("callBrowser url : " + url + ", message : " + e.getMessage());
        start = false;
      }

      return start;
    }

    /**
     * The address is first validated by checkPgUrl for the given pgType, and a failure ends the
     * payment with ERROR_ID 1000. pgType 11 opens the address unchanged as type 27 with extra
     * empty. pgType 5 opens the decoded address's scheme, host and path with a query built from
     * json, as type 13. The screen answers as request 102.
     */
    @JavascriptInterface
    public void callPaymentGatewayPage(String pgType, final String url, final String json) {
      BillingLogger.debug("callPaymentGatewayPage()");

      final int pgTypeValue = Integer.parseInt(pgType);

      handler.post(
          new Runnable() {
            @Override
            public void run() {
              Intent pgIntent = null;

              BillingLogger.info("pgType: " + pgTypeValue + ", input url: " + url);

              if (!PaymentUtils.checkPgUrl(pgTypeValue, url)) {
                BillingLogger.info("checkPGURL is false.");
                receivePaymentResultError("1000", "PG url validation error");
              } else {
                try {
                  String newUrl = null;
                  String extra = null;
                  int type = 0;

                  if (pgTypeValue == 11) {
                    BillingLogger.debug("url: " + url);
                    newUrl = url;
                    extra = "empty";
                    type = 27;
                  } else if (pgTypeValue == 5) {
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    Uri uri = Uri.parse(decodedUrl);

                    BillingLogger.debug("decodedUrl: " + decodedUrl + ", json:" + json);

                    JSONObject jsonObj = new JSONObject(json);
                    // The query of the decoded address is dropped; only the one that toQueryString
                    // builds from json is used, both in the address and as the extra.
                    newUrl =
                        uri.getScheme()
                            + "://"
                            + uri.getHost()
                            + uri.getPath()
                            + "?"
                            + PaymentRequestBuilder.toQueryString(jsonObj);
                    extra = PaymentRequestBuilder.toQueryString(jsonObj);
                    type = 13;
                  }

                  pgIntent = makePgPaymentIntent(type, newUrl, extra);
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  pgIntent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                } catch (JSONException e) {
                  BillingLogger.debug("Unsupported JSON format");
                  e.printStackTrace();
                }

                startActivityForResult(pgIntent, 102);
              }
            }
          });
    }

    /**
     * Ends with RESULT_USER_CANCELED and no extras.
     */
    @JavascriptInterface
    public void cancelPayment() {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("cancelPayment");
              UnifiedPaymentMainActivity.this.setResult(RESULT_USER_CANCELED);

              UnifiedPaymentMainActivity.this.finish();
            }
          });
    }

    /**
     * The page passes the action code as text and the app name used in the dialog message. The
     * check runs on the main thread. A granted permission is reported back with the same code, a
     * missing one with 47, and the system request or settings dialog may then follow.
     */
    @JavascriptInterface
    public void checkPermission(final String permission, String appId) {
      BillingLogger.debug("Received type : " + permission);
      retryCount = Integer.parseInt(permission);
      appName = appId;

      handler.post(
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.debug("Permission checking handler has been called");

              int ret = checkPermissionGranted(retryCount, false);
              if (ret == 1) {
                webView.loadUrl(
                    "javascript:window.android.paymentWithPermission(" + retryCount + ")");
              } else { // Permission is not granted. Reject transaction.
                webView.loadUrl("javascript:window.android.paymentWithPermission(47)");
              }
            }
          });
    }

    /**
     * Returns true when no confirmation applies (N, X or KOR). Otherwise it asks AccountVerifier
     * whether the session for the request's user is still valid. Flags 2 and 4 of
     * getClientInformation give the same answer.
     */
    @JavascriptInterface
    public String checkSession() {
      String ret = "";
      if ("N".equals(confirmPasswordYn)
          || "X".equals(confirmPasswordYn)
          || "KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
        ret = "true";
      } else {
        boolean isSessionValid =
            AccountVerifier.getInstance(UnifiedPaymentMainActivity.this).isSessionValid(
                getAccountUserId(), UnifiedPaymentMainActivity.countryCode);
        BillingLogger.info("checkSession(), isValid ? : " + isSessionValid);
        if (isSessionValid) {
          ret = "true";
        } else {
          ret = "false";
        }
      }
      return ret;
    }

    /**
     * Same network-switch pattern as bangoPay, keeping the data in gcb06PaymentData for the
     * receiver.
     */
    @JavascriptInterface
    public void gcb06Pay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("gcb06Pay()");

              gcb06PaymentData = data;

              Context context = UnifiedPaymentMainActivity.this;
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(UnifiedPaymentMainActivity.this)) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.gcb06PayStart(data);
                gcb06PaymentData = "";
              }
            }
          };
      Thread gcb06Thread = new Thread(task);
      gcb06Thread.start();
    }

    /**
     * Validates the address with checkPgUrl type 9 (failure gives ERROR_ID 0001), then opens
     * gateway type 25 on the decoded address rebuilt from scheme, host, path and query. Port and
     * fragment are not carried over.
     */
    @JavascriptInterface
    public void gcb06PayStart(final String data) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (!PaymentUtils.checkPgUrl(9, data)) {
                BillingLogger.info("[gcb06] checkPGURL is fasle : " + data);
                receivePaymentResultError("0001", "gcb06 PG url validation error");
              } else {
                BillingLogger.info("[gcb06] gcb06Url : " + data);

                Intent intent;
                try {
                  Uri uri = Uri.parse(URLDecoder.decode(data, "UTF-8"));

                  String newUrl =
                      uri.getScheme()
                          + "://"
                          + uri.getHost()
                          + uri.getPath()
                          + "?"
                          + uri.getQuery();

                  intent = makePgPaymentIntent(25, newUrl, uri.getQuery());
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  intent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                }

                startActivityForResult(intent, 102);
              }
            }
          });
    }

    /**
     * Same network-switch pattern as bangoPay, with gcbPaymentData and the application context.
     */
    @JavascriptInterface
    public void gcbPay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("gcbPay()");

              gcbPaymentData = data;

              Context context = getApplicationContext();
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(getApplicationContext())) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.gcbPayStart(data);
                gcbPaymentData = "";
              }
            }
          };
      Thread gcbThread = new Thread(task);
      gcbThread.start();
    }

    /**
     * Not exposed to script; gcbPay and the receiver call it. The reply is only logged as success
     * or not, and completion is reported either way, deferred through gcbCompleted when
     * restoreNetwork returns true.
     */
    public void gcbPayStart(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              helper.setUrl(data);

              // Method will be blocked until receive result
              authResult = helper.request(5);

              try {
                if (authResult != null) {
                  String tempStr = new String(authResult, "UTF-8");
                  if (tempStr.contains("Status=Success")) {
                    BillingLogger.info("gcbPay Succeed. Call javascript:unipay.method.gcbComplete()");
                  } else {
                    BillingLogger.debug("Authorization failed. result : NULL");
                  }
                } else {
                  BillingLogger.debug("Authorization failed. result : NULL");
                }
              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              } finally {
                if (NetworkHelper.restoreNetwork(
                    UnifiedPaymentMainActivity.this,
                    NetworkHelper.NetworkChangePolicy.Not_Change_NetWork)) {
                  UnifiedPaymentMainActivity.this.gcbCompleted = true;
                  UnifiedPaymentMainActivity.this.handler.postDelayed(networkCheckRunnable, 60000L);
                }

                helper.close();
                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (!gcbCompleted) {
                          webView.loadUrl("javascript:window.android.gcbComplete()");
                        }
                        gcbPaymentData = "";
                      }
                    });
              }
            }
          };
      Thread gcbThread = new Thread(task);
      gcbThread.start();
    }

    /**
     * Builds a '|'-separated list of the client values requested by the given bit mask.
     *
     * @param return_code bit mask of requested values
     * @return requested values joined by '|'
     */
    @JavascriptInterface
    public String getClientInformation(String return_code) {
      BillingLogger.debug("getClientInformation()");

      StringBuilder result = new StringBuilder("");
      int input = Integer.parseInt(return_code);
      int remain = input;

      // Each pass handles one flag of the mask and removes it from the remainder.
      while (remain > 0) {
        // Relies on getLowestType returning one of the mask's flags, which the subtraction then
        // removes. The separator is added only while flags remain, so three flags give a|b|c with
        // two bars.
        int type = PaymentUtils.getLowestType(remain);

        switch (type) {
          case -1:
            BillingLogger.debug("This case should not be happened");

            break;
          case 1:
            BillingLogger.info("getMobileData()");
            result.append(getMobileData());

            break;
          case 2:
          case 4:
            if ("N".equals(confirmPasswordYn)
                || "X".equals(confirmPasswordYn)
                || "KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
              result.append("true");
            } else {
              boolean isSessionValid =
                  AccountVerifier.getInstance(UnifiedPaymentMainActivity.this).isSessionValid(
                      getAccountUserId(), UnifiedPaymentMainActivity.countryCode);
              BillingLogger.info("checkSession(), isValid ? : " + isSessionValid);

              if (isSessionValid) {
                result.append("true");
              } else {
                result.append("false");
              }
            }

            break;
          case 8:
            // clientInfo is the request JSON built in startPayment or startCreditCardPayment.
            result.append(clientInfo);

            break;
          case 16:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 16));

            break;
          case 32:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 32));

            break;
          case 64:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 64));

            break;
          case 128:
            // Reads paymentData, so this flag is answered only in the PAYMENT flow.
            result.append(paymentData.userInfo.userEmail);

            break;
          case 256:
            result.append(PaymentUtils.getAdditionalInfo());

            break;
          default:
        }

        remain -= type;

        if (remain > 0) {
          result.append("|");
        }
      }

      return result.toString();
    }

		/**
		 * Sends the SMS through SmsMoHelper for the given package and trade info, and reports
		 * delivery to the page as smsMODelivery with Y or N.
		 */
		@JavascriptInterface
		public void gpsPay(final String packageName, final String tradeInfo) {
			handler.post(new Runnable() {
				public void run() {
					SmsMoHelper payHelper = new SmsMoHelper(UnifiedPaymentMainActivity.this, packageName, null, tradeInfo);
					payHelper.setDeliveryListener(new SmsMoHelper.DeliveryListener() {
						public void onDelivered() {
							webView.loadUrl("javascript:window.android.smsMODelivery('Y')");
						}

						public void onFailed() {
							webView.loadUrl("javascript:window.android.smsMODelivery('N')");
						}
					});
					payHelper.send();
				}
			});
		}

		/**
		 * Builds the request with buildInicisRequest, where apkId becomes the return address and
		 * notiUrl the notification address. It opens gateway type 4 with the request text as
		 * extra; the result returns as request 102.
		 */
		@JavascriptInterface
		public void kpiPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kpiPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = buildInicisRequest(mId, paymentId, requestId,
							paymentAmount, notiUrl, apkId);

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(4, null, request.toString()),
						102);
				}
			});
		}

		/**
		 * Like kccPay but opened as gateway type 42. Return and cancel addresses are APK plus
		 * apkId, URL-encoded, and the reserved field carries below1000=Y and apprun_check=Y.
		 */
		@JavascriptInterface
		public void kgcPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					String resultCD = "below1000=Y&apprun_check=Y";
					BillingLogger.log("[kgcPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = new InicisRequestData();
					request.P_MID = mId;
					request.P_OID = paymentId;
					request.P_AMT = paymentAmount;
					request.P_UNAME = PaymentUtils.getUserName(paymentData.userInfo.userEmail);

					if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
						request.P_EMAIL = paymentData.userInfo.userEmail;
					} else {
						request.P_EMAIL = null;
					}
					request.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId
							+ ",paymentMethod=kcc";

					// make goods name from productName
					int itemListCount = paymentData.productInfo.detailProductInfos.length;
					String prodName = paymentData.productInfo.detailProductInfos[0].productName;

					try {
						request.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
						request.P_CANCEL_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_RETURN_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
						request.P_RESERVED = URLEncoder.encode(resultCD.toString(), "UTF-8");
						request.P_GOODS = URLEncoder.encode(PaymentUtils.makeGoodsName(prodName,
								itemListCount), "EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(42, null, request.toString()),
						102);
				}
			});
		}

		/**
		 * Builds the request in place rather than through buildInicisRequest: no phone number or
		 * fixed method, return and cancel set to APK plus apkId, and gateway type 3.
		 */
		@JavascriptInterface
		public void kccPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					String resultCD = "below1000=Y&apprun_check=Y";
					BillingLogger.log("[kccPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = new InicisRequestData();
					request.P_MID = mId;
					request.P_OID = paymentId;
					request.P_AMT = paymentAmount;
					request.P_UNAME = PaymentUtils.getUserName(paymentData.userInfo.userEmail);

					if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
						request.P_EMAIL = paymentData.userInfo.userEmail;
					} else {
						request.P_EMAIL = null;
					}
					request.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId
							+ ",paymentMethod=kcc";

					// make goods name from productName
					int itemListCount = paymentData.productInfo.detailProductInfos.length;
					String prodName = paymentData.productInfo.detailProductInfos[0].productName;

					try {
						request.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
						request.P_CANCEL_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_RETURN_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
						request.P_RESERVED = URLEncoder.encode(resultCD.toString(), "UTF-8");
						request.P_GOODS = URLEncoder.encode(PaymentUtils.makeGoodsName(prodName,
								itemListCount), "EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(3, null, request.toString()),
						102);
				}
			});
		}

		/**
		 * Recurring request opened as gateway type 41. Buyer name and type are fixed, the return
		 * address is the server's recurring callback, the timestamp is UTC in yyyyMMddHHmmss (14
		 * digits), the period defaults to M2, and hashdata is computed over mid, orderId,
		 * timestamp and merchantKey in that order. The returnUrl argument is only logged.
		 */
		@JavascriptInterface
		public void kpiPayMrc(final String mid, final String merchantKey, final String orderId,
				final String returnUrl, final String merchantReserved,
				final String paymentAmount, final String buyerName, final String payType,
				final String pNoti) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kpiPayMrc] mId : " + mid + ", merchantkey : ***"
							+ ", orderid : " + orderId + ", returnurl : " + returnUrl
							+ ", merchantreserved : " + merchantReserved + ", paymentAmount : "
							+ paymentAmount + ", buyername : " + buyerName + ", type : "
							+ payType + ", p_noti : " + pNoti);

					InicisMRCRequestData request = new InicisMRCRequestData();

					request.mid = mid;
					request.merchantkey = merchantKey;
					request.buyername = "Example Store";
					request.type = "1";
					request.orderid = orderId;

					if (paymentData.productInfo.detailProductInfos[0].productName != null) {
						int itemListCount = paymentData.productInfo.detailProductInfos.length;
						String prodName = paymentData.productInfo.detailProductInfos[0].productName;
						request.goodname = PaymentUtils.makeGoodsName(prodName, itemListCount);
					} else {
						// A missing product name ends the activity with RESULT_ERROR and ERROR_ID
						// 1002.
						Intent iResult = new Intent();
						iResult.putExtra("ERROR_ID", "1002");
						iResult.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");

						setResult(RESULT_ERROR, iResult);
						finish();
					}

					try {
						request.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do",
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					request.merchantreserved = merchantReserved;

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

					request.timestamp = dateFormat.format(new Date());

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
					else
						request.period = "M2";

					request.hashdata = PaymentUtils.makeHashData(mid + orderId
							+ request.timestamp + merchantKey);

					request.price = paymentAmount;

					startActivityForResult(makePgPaymentIntent(41, null, request.toString()),
						102);
				}
			});
		}

		/**
		 * Same recurring request as kpiPayMrc, but opened as gateway type 31 and with the buyer
		 * name taken from merchantReserved.
		 */
		@JavascriptInterface
		public void kccPayMrc(final String mid, final String merchantKey, final String orderId,
				final String returnUrl, final String merchantReserved, final String paymentAmount) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kccPayMrc] mId : " + mid + ", merchantkey : ***"
							+ ", orderid : " + orderId + ", returnurl : " + returnUrl
							+ ", merchantreserved : " + merchantReserved + ", paymentAmount : "
							+ paymentAmount);

					InicisMRCRequestData request = new InicisMRCRequestData();

					request.mid = mid;
					request.merchantkey = merchantKey;

					// Takes every character after buyername= (10 characters long) up to the end of
					// the string. x=1&buyername=abc gives abc, and buyername=abc&y=2 gives
					// abc&y=2.
					if (merchantReserved.matches(".*buyername=.*")) {
						BillingLogger.log("buyername : "
								+ merchantReserved.substring(merchantReserved
										.indexOf("buyername=") + 10));
						request.buyername = merchantReserved.substring(merchantReserved
								.indexOf("buyername=") + 10);
					}

					if (paymentData.productInfo.detailProductInfos[0].productName != null) {
						int itemListCount = paymentData.productInfo.detailProductInfos.length;
						String prodName = paymentData.productInfo.detailProductInfos[0].productName;
						request.goodname = PaymentUtils.makeGoodsName(prodName, itemListCount);
					} else {
						Intent iResult = new Intent();
						iResult.putExtra("ERROR_ID", "1002");
						iResult.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");

						setResult(RESULT_ERROR, iResult);
						finish();
					}

					request.orderid = orderId;

					try {
						request.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do",
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					request.merchantreserved = merchantReserved;

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

					request.timestamp = dateFormat.format(new Date());

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
					else
						request.period = "M2";

					request.hashdata = PaymentUtils.makeHashData(mid + orderId
							+ request.timestamp + merchantKey);

					request.price = paymentAmount;

					startActivityForResult(makePgPaymentIntent(31, null, request.toString()),
						102);

				}
			});
		}

		/**
		 * Reads from the preference file named by the decimal hash of business, the same naming
		 * that setPaymentMethodNumber uses with its itemID. An unknown key returns an empty
		 * string.
		 */
		@JavascriptInterface
		public String getPaymentMethodNumber(String business) {

			String paymentMethodNumberKey = Integer.toString(business.hashCode());

			SharedPreferences pref = getSharedPreferences(paymentMethodNumberKey,
				Context.MODE_PRIVATE);
			BillingLogger.log("UnifiedPaymentMainActivity[getPurchasedHistory] data : "
					+ pref.getString("payment_method_number_key", ""));
			return pref.getString("payment_method_number_key", "");
		}

		/**
		 * Asks NetworkHelper.getMobileData with the same arguments that the carrier flows use for
		 * their second network check; flag 1 of getClientInformation returns the same value.
		 */
		@JavascriptInterface
		public String getMobileData() {
			BillingLogger.log("getMobileData()");
			boolean isMccMncMissing = isMccMncMissing();
			String ret = NetworkHelper.getMobileData(UnifiedPaymentMainActivity.this,
				0, 2, isMccMncMissing);

			return ret;
		}

		/**
		 * Validates with checkPgUrl type 1 and opens gateway type 7 on the decoded address rebuilt
		 * from scheme, host, path and query, with the query also passed as extra. A failed check
		 * ends with ERROR_ID 1000; an encoding error starts a bare gateway intent instead.
		 */
		@JavascriptInterface
		public void jwmPay(final String webMoneyUrl) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(1, webMoneyUrl)) {
						BillingLogger.log("[jwmPay] checkPGURL is fasle : " + webMoneyUrl);
						receivePaymentResultError("1000",
							"WebMoney PG url validation error");

					} else {
						BillingLogger.log("[jwmPay] webMoneyUrl : " + webMoneyUrl);

						Intent intent = null;

						try {
							Uri originUri = Uri.parse(URLDecoder.decode(webMoneyUrl, "UTF-8"));

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery();

							intent = makePgPaymentIntent(7, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}

						startActivityForResult(intent, 102);
					}
				}
			});
		}

		/**
		 * Same steps as jwmPay, with check type 7 and gateway type 21.
		 */
		@JavascriptInterface
		public void jwdPay(final String jwdUrl) {
			handler.post(new Runnable() {

				public void run() {

					if (!PaymentUtils.checkPgUrl(7, jwdUrl)) {
						BillingLogger.log("[jwdPay] checkPGURL is fasle : " + jwdUrl);
						receivePaymentResultError("1000",
							"Danal PG url validation error");
					} else {
						BillingLogger.log("[jwdPay] jwdUrl : " + jwdUrl);

						Intent intent = null;

						try {
							Uri originUri = Uri.parse(URLDecoder.decode(jwdUrl, "UTF-8"));
							BillingLogger.log("[jwdPay] jwdUrl decoded : "
									+ URLDecoder.decode(jwdUrl, "UTF-8"));
							BillingLogger.log("[jwdPay] jwdUrl real Open : "
									+ originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery());
							BillingLogger.log("[jwdPay] jwdUrl query : " + originUri.getQuery());

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery();

							intent = makePgPaymentIntent(21, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}
						startActivityForResult(intent, 102);
					}
				}
			});
		}

		/**
		 * Validates url with type 6 and opens gateway type 14; data is passed as the address and
		 * url as the request text.
		 */
		@JavascriptInterface
		public void kcbPayCheck(final String data, final String url) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(6, url)) {
						BillingLogger.log("[kcbPayCheck] checkPGURL is false : " + url);
						receivePaymentResultError("1000",
							"PG url validation error");
					} else {
						BillingLogger.log("[kcbPayCheck] url : " + url);
						startActivityForResult(makePgPaymentIntent(14, data, url),
							102);
					}
				}
			});
		}

		/**
		 * The token is appended to the decoded address before parsing, so it ends up in the query
		 * passed as extra, while the opened address keeps only scheme, host and path. Check type
		 * 0, gateway type 10.
		 */
		@JavascriptInterface
		public void gppPay(final String paypalUrl, final String token) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(0, paypalUrl)) {
						BillingLogger.log("[gppPay] checkPGURL is fasle : " + paypalUrl);
						receivePaymentResultError("1000",
							"PayPal PG url validation error");

					} else {
						BillingLogger.log("[gppPay] paypalUrl : " + paypalUrl + ", token : " + token);

						Intent intent = null;

						try {
							String tokenUrl = URLDecoder.decode(paypalUrl, "UTF-8") + token;
							Uri originUri = Uri.parse(tokenUrl);

							BillingLogger.log("[gppPay] tokenUrl : " + tokenUrl);

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath();

							intent = makePgPaymentIntent(10, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

							// An encoding failure falls back to the fixed checkout endpoint, with
							// the token in the query.
							intent = makePgPaymentIntent(10, "https://www.paypal.com/webscr",
								"cmd=_express-checkout-mobile&token=" + token);
						}

						startActivityForResult(intent, 102);
					}
				}
			});
		}

		/**
		 * Check type 5. It opens gateway type 13 with the full decoded address, query included,
		 * and the query as extra.
		 */
		@JavascriptInterface
		public void iccPayRegister(final String iccUrl) {
			handler.post(new Runnable() {
				public void run() {
					if (!PaymentUtils.checkPgUrl(5, iccUrl)) {
						BillingLogger.log("[iccPayRegister] checkPGURL is fasle : " + iccUrl);
						receivePaymentResultError("1000",
							"Iran PG url validation error");
					} else {
						BillingLogger.log("[iccPayRegister] iccUrl : " + iccUrl);

						Intent intent = null;

						try {
							String tokenUrl = URLDecoder.decode(iccUrl, "UTF-8");
							Uri originUri = Uri.parse(tokenUrl);

							BillingLogger.log("[iccPayRegister] tokenUrl : " + tokenUrl);

							intent = makePgPaymentIntent(13, tokenUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}
						startActivityForResult(intent, 102);
					}
				}
			});
		}

        /**
         * Like kccPay, but with its own reserved field, returnUrl in place of apkId and gateway
         * type 5. It sets isKsp so that results 12 and 13 call the ksp script methods.
         */
        @JavascriptInterface
        public void kspPay(final String mId, final String paymentId, final String requestId, final String paymentAmount,
                final String extraParam, final String notiUrl, final String returnUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String P_RESERVED = "below1000=Y&d_samsungpay=Y";
                    BillingLogger.debug("[kccPay] mId : " + mId + ", paymentId : " + paymentId
                            + ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

                    InicisRequestData inputData = new InicisRequestData();
                    inputData.P_MID = mId;
                    inputData.P_OID = paymentId;
                    inputData.P_AMT = paymentAmount;
                    inputData.P_UNAME = PaymentUtils.getUserName(paymentData.userInfo.userEmail);
                    if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
                        inputData.P_EMAIL = paymentData.userInfo.userEmail;
                    } else {
                        inputData.P_EMAIL = null;
                    }
                    inputData.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId + ",paymentMethod=kcc";
                    int paymentsize = paymentData.productInfo.detailProductInfos.length;
                    String productName = paymentData.productInfo.detailProductInfos[0].productName;

                    try {
                        inputData.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
                        inputData.P_CANCEL_URL = URLEncoder.encode("APK" + returnUrl, "UTF-8");

                        inputData.P_RETURN_URL = URLEncoder.encode("APK" + returnUrl, "UTF-8");
                        inputData.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
                        inputData.P_RESERVED = URLEncoder.encode(P_RESERVED, "UTF-8");
                        inputData.P_GOODS = URLEncoder.encode(
                                PaymentUtils.makeGoodsName(productName, paymentsize), "EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null) {
                        inputData.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;
                    }

                    isKsp = true;
                    Intent i = makePgPaymentIntent(5, null, inputData.toString());
                    startActivityForResult(i, 102);
                }

            });

        }

        /**
         * Recurring counterpart of kspPay. It is built like kccPayMrc plus the d_samsungpay flag
         * and opened as gateway type 6 with isKsp set.
         */
        @JavascriptInterface
        public void kspPayMrc(final String mid, final String merchantkey, final String orderid,
                final String returnurl, final String merchantreserved, final String paymentAmount) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BillingLogger.debug("[kspPayMrc] mId : " + mid + ", merchantkey : *****"
                            + ", orderid : " + orderid + ", returnurl : " + returnurl + ", merchantreserved : "
                            + merchantreserved + ", paymentAmount : " + paymentAmount);
                    InicisMRCRequestData inputData = new InicisMRCRequestData();
                    inputData.mid = mid;
                    inputData.merchantkey = merchantkey;

                    if (merchantreserved.matches(".*buyername=.*")) {
                        BillingLogger.debug("buyername : "
                                + merchantreserved.substring(merchantreserved.indexOf("buyername=") + 10));
                        inputData.buyername = merchantreserved.substring(merchantreserved.indexOf("buyername=") + 10);

                    }

                    if (paymentData.productInfo.detailProductInfos[0].productName != null) {
                        int paymentsize = paymentData.productInfo.detailProductInfos.length;
                        inputData.goodname = PaymentUtils.makeGoodsName(
                                paymentData.productInfo.detailProductInfos[0].productName, paymentsize);
                    } else {
                        Intent errorIntent = new Intent();
                        errorIntent.putExtra("ERROR_ID", "1002");
                        errorIntent.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");
                        setResult(RESULT_ERROR, errorIntent);
                        finish();
                    }
                    inputData.orderid = orderid;
                    try {
                        inputData.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    inputData.merchantreserved = merchantreserved;

                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    inputData.timestamp = fmt.format(new Date());
                    if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null) {
                        inputData.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
                    } else {
                        inputData.period = "M2";
                    }
                    inputData.hashdata = PaymentUtils.makeHashData(mid + orderid + inputData.timestamp
                            + merchantkey);

                    inputData.price = paymentAmount;
                    inputData.d_samsungpay = "Y";

                    isKsp = true;
                    Intent i = makePgPaymentIntent(6, null, inputData.toString());
                    startActivityForResult(i, 102);
                }

            });

        }

        /**
         * Handles message 43. With a tax value, payHelper stores it, the sheet amount is updated
         * and the update JSON is saved. Without one, or when the JSON lacks a required key, the
         * SDK is told the amount failed. Any exception ends in the cancel dialog.
         */
        public void onGetTaxInfoComplete(String requestParam) {
            try {
                BillingLogger.info("onGetTaxInfoComplete - input param: " + requestParam);
                JSONObject jsonObject = new JSONObject(requestParam);
                if (jsonObject.has("tax")) {
                    String tax = jsonObject.getString("tax");
                    payHelper.setTax(tax);
                    String updateAmount = payHelper.getUpdatedAmount();
                    paymentManager.updateAmount(buildAmountWithTax(payHelper.getCurrencyCode(), updateAmount));
                    String updateParam = getTaxInfoJson(jsonObject);
                    if (updateParam != null) {
                        BillingLogger.info("onGetTaxInfoComplete - update param: " + updateParam);
                        payHelper.setUpdatedPaymentParam(updateParam);
                    } else {
                        BillingLogger.info("onGetTaxInfoComplete - invalid JSON object");
                        paymentManager.updateAmountFailed(-204);
                    }
                } else {
                    BillingLogger.info("onGetTaxInfoComplete - can not get the tax");
                    paymentManager.updateAmountFailed(-204);
                }
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - IllegalStateException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - NullPointerException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            } catch (JSONException e) {
                e.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - JSONException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            }
        }

        /**
         * Also disables the back key until loadingBarOff; initWebView calls this before the page
         * has loaded.
         */
        @JavascriptInterface
        public void loadingBarOn() {
            progressBar.setVisibility(View.VISIBLE);
            isBackPressDisabled = true;
        }

        @JavascriptInterface
        public void loadingBarOff() {
            progressBar.setVisibility(View.GONE);
            isBackPressDisabled = false;
        }

        /**
         * Hands the page the serialised request built before the download.
         */
        @JavascriptInterface
        public String loadPayment() {
            return clientInfo;
        }

        /**
         * Final success. It remembers the payment method for this user so that startPayment sends
         * it as recentPayment next time. It then either starts the card capture web payment
         * (needsCallback Y with capture data present) or returns receipt and signature with
         * RESULT_SUCCESS. Bad JSON only skips the remembering step.
         */
        @JavascriptInterface
        public void receivePaymentResult(final String resultCode, final String resStr, final String signature,
                final String needsCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("resultCode : " + resultCode + ", resStr : *****"
                            + ", signature : *****");
                    if (resStr != null) {
                        String userId = "";
                        String paymentMethod = "";
                        try {
                            JSONObject resObject = new JSONObject(resStr);
                            if (resObject.has("userID")) {
                                userId = resObject.getString("userID");
                            }
                            if (resObject.has("paymentMethod")) {
                                paymentMethod = resObject.getString("paymentMethod");
                                BillingLogger.debug("[receivePaymentResult] paymentMethod : " + paymentMethod);
                            }
                            if (paymentMethod != null && !"".equals(paymentMethod) && !"CPN".equals(paymentMethod)) {
                                String lowerMethod = paymentMethod.toLowerCase();
                                if (lowerMethod.equalsIgnoreCase("fcd")) {
                                    lowerMethod = "gcc";
                                }
                                BillingLogger.debug("set recentPayment : " + lowerMethod);
                                // File name from the hash of the userID in the result. The method
                                // is stored in lower case, so KCC becomes kcc and fcd becomes gcc;
                                // CPN and empty values are not stored.
                                SharedPreferences preferences = getSharedPreferences(Integer.toString(userId.hashCode()),
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("recent_payment_key", lowerMethod);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            BillingLogger.debug("[receivePaymentResult] Failure to fetch the userID & paymentMethod");
                        }
                    }
                    if ("Y".equals(needsCallback) && creditCardCaptureData != null) {
                        paymentReceipt = resStr;
                        callbackUrl = signature;
                        launchWebPayment(creditCardCaptureData);
                    } else {
                        intent.putExtra("PAYMENT_RECEITE", resStr);
                        intent.putExtra("SIGNATURE", signature);
                        setResult(RESULT_SUCCESS, intent);
                        finish();
                    }

                }
            });
        }

        /**
         * Ends with RESULT_ERROR and the given ID and message. IDs starting with [GPS] are ignored
         * and leave the page running.
         */
        @JavascriptInterface
        public void receivePaymentResultError(final String errorId, final String errorMessage) {
            if (errorId.startsWith("[GPS]")) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("errorId : " + errorId
                            + ", errorMessage : " + errorMessage);
                    intent.putExtra("ERROR_ID", errorId);
                    intent.putExtra("ERROR_MESSAGE", errorMessage);
                    setResult(RESULT_ERROR, intent);
                    finish();
                }
            });
        }

        /**
         * Ends with RESULT_PENDING (4) and empty extras.
         */
        @JavascriptInterface
        public void receivePaymentResultPending() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("receivePaymentResultPending()");
                    setResult(RESULT_PENDING, intent);
                    finish();
                }
            });
        }

        /**
         * Card registration finished: RESULT_SUCCESS with empty extras; str is only logged.
         */
        @JavascriptInterface
        public void receiveCreditCardResult(final String str) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BillingLogger.debug("recieveCreditCardResult, type : " + str);
                    Intent intent = new Intent();
                    setResult(RESULT_SUCCESS, intent);
                    finish();
                }
            });
        }

        /**
         * Page finished loading. It enables the settings return path, cancels the timeout and logs
         * the load time; a start 1000 ms earlier logs 1000.
         */
        @JavascriptInterface
        public void loadComplete() {
            BillingLogger.debug("call loadComplete()");
            amountEnabled = true;
            handler.removeCallbacks(timeoutRunnable);
            BillingLogger.info("Loading Time : "
                    + (System.currentTimeMillis() - lastNetworkCheckTime));
            lastNetworkCheckTime = 0;
        }

        /**
         * Check type 10, gateway type 30. The text after the first ? is parsed by PengTaiRequest.
         * If it parses, the query is replaced by transdata built from it; otherwise the original
         * query is used. With no ? at all, indexOf gives -1 and the whole address is parsed.
         */
        @JavascriptInterface
        public void pengtaiPay(final String pengtaiUrl) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!PaymentUtils.checkPgUrl(10, pengtaiUrl)) {
                        BillingLogger.debug("[pengtaiPay] chechPGURL is false : " + pengtaiUrl);
                        receivePaymentResultError("1000", "PengTai url validation error");
                        return;
                    }
                    BillingLogger.debug("[pengtaiPay] pengtaiUrl : " + pengtaiUrl);
                    try {
                        String url = URLDecoder.decode(pengtaiUrl, "UTF-8");
                        Uri uri = Uri.parse(url);
                        int index = url.indexOf("?");
                        BillingLogger.debug("[pengtaiPay] Url decoded : " + url + ", queryIndex : " + index);
                        PengTaiRequest perExpressURL = new PengTaiRequest();
                        String input = "";
                        boolean isPerExpress = perExpressURL.parseJson(url.substring(index + 1));
                        if (!isPerExpress) {
                            BillingLogger.debug("[pengtaiPay] Failed to apply url encode");
                        }
                        if (isPerExpress == false) {
                            input = uri.getQuery();
                        } else {
                            input = "transdata=" + PaymentRequestBuilder.buildTransData(perExpressURL);
                        }
                        Intent i = makePgPaymentIntent(30, uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?"
                                + input, input);
                        startActivityForResult(i, 102);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Intent i = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                        startActivityForResult(i, 102);
                    }
                }
            });

        }

        /**
         * Validates before posting, then decodes and parses the order and hands it as JSON to the
         * partner pay SDK, whose answer arrives in cheilCallback. For one configured app service
         * ID, the order ID is taken from the first product's optional1. paytype 411 also needs NFC
         * on, and with NFC off the page is reInit. A decode or parse failure shows an error dialog
         * with code 6.
         */
        @JavascriptInterface
        public void pengtaiPayApp(final String url) {
            if (!PaymentUtils.checkPgUrl(10, url)) {
                BillingLogger.debug("[pengtaiApp] checkPGURL is false : " + url);
                receivePaymentResultError("1000", "pengtaiApp url validation error");
                return;
            }
            // The address carries the order data, which stays out of the log.
            BillingLogger.debug("[pengtaiApp] Url received");
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String decodedUrl = null;
                    try {
                        decodedUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        showErrorDialog(getString(R.string.mids_sapps_pop_unknown_error_occurred), 6);
                        return;

                    }
                    int queryIndex = decodedUrl.indexOf("?");
                    PengTaiRequest pengTaiUrl = new PengTaiRequest();
                    boolean isSuccess = pengTaiUrl.parseJson(decodedUrl.substring(queryIndex + 1));
                    String transdata = "";
                    if (isSuccess != false) {
                        if (paymentData.appServiceID.equalsIgnoreCase("YOUR_APP_SERVICE_ID")) {
                            pengTaiUrl.srorderid = paymentData.productInfo.detailProductInfos[0].optional1;
                        }
                        int paymentType = Integer.parseInt(pengTaiUrl.paytype);
                        BillingLogger.info("[pengtaiApp] paymentType : " + paymentType);

                        // The partner pay SDK reads the order as JSON and posts it as its transdata.
                        transdata = PaymentRequestBuilder.toJson(pengTaiUrl);
                        bridge.loadingBarOff();
                        if (paymentType == 411) {
                            if (FenneTecPay.checkNfc(UnifiedPaymentMainActivity.this)) {
                                BillingLogger.info("[pengtaiApp] startCheilPay(" + transdata + ")");
                                FenneTecPay.startCheilPay(UnifiedPaymentMainActivity.this, transdata,
                                        bridge.cheilCallback, android.R.attr.progressBarStyle);
                            } else {
                                BillingLogger.info("[pengtaiApp] NFC off");
                                webView.loadUrl("javascript:window.android.reInit()");
                            }
                        } else {
                            BillingLogger.info("[pengtaiApp] startCheilPay(" + transdata + ")");
                            FenneTecPay.startCheilPay(UnifiedPaymentMainActivity.this, transdata,
                                    bridge.cheilCallback, android.R.attr.progressBarStyle);
                        }
                    } else {
                        showErrorDialog(getString(R.string.mids_sapps_pop_unknown_error_occurred), 6);
                    }
                }
            });
        }
		
		/**
		 * Opens CreditCardActivity for request 101. In PAYMENT mode there is no card request, so
		 * one is built from the payment data with caller payment. In CREDIT_CARD mode the existing
		 * one is sent with caller creditcard.
		 */
		@JavascriptInterface
		public void registerCreditCard() {
			BillingLogger.debug("registerCreditCard()");
			Intent intent = new Intent(UnifiedPaymentMainActivity.this, CreditCardActivity.class);
			if (creditCardData == null) {
				BillingLogger.debug("UnifiedPaymentMainActivity registerCreditCard() : mCreditCardRequest is null.");
				CreditCardData newCreditCard = new CreditCardData();
				newCreditCard.appServiceID = paymentData.appServiceID;
				newCreditCard.country = paymentData.serviceStoreInfo.country;
				newCreditCard.deviceInfo = paymentData.deviceInfo;
				newCreditCard.language = paymentData.deviceInfo.language;
				newCreditCard.libraryVersion = paymentData.libraryVersion;
				newCreditCard.storeRequestID = paymentData.storeRequestID;
				newCreditCard.timeOffset = paymentData.timeOffset;
				newCreditCard.testApk = paymentData.testApk;
				newCreditCard.upServerURL = paymentData.billingServerInfo.upServerURL;
				newCreditCard.userInfo = paymentData.userInfo;
				newCreditCard.caller = "payment";
				intent.putExtra("CREDIT_CARD_REQUEST", newCreditCard);
			} else {
				BillingLogger.debug("registerCreditCard() : mCreditCardRequest is not null.");
				creditCardData.caller = "creditcard";
				intent.putExtra("CREDIT_CARD_REQUEST", creditCardData);
			}
			startActivityForResult(intent, 101);
		}
		
		/**
		 * Also used by the activity for the timeout, download failure and back-key messages.
		 */
		@JavascriptInterface
		public void showToast(String msg) {
			Toast.makeText(UnifiedPaymentMainActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Check type 3, gateway type 12, with the address rebuilt from scheme, host, path and
		 * query.
		 */
		@JavascriptInterface
		public void rqwPay(final String qiwiUrl) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!PaymentUtils.checkPgUrl(3, qiwiUrl)) {
						BillingLogger.info("[rqwPay] checkPGURL is fasle : " + qiwiUrl);
						receivePaymentResultError("1000", "Qiwi PG url validation error");
						return;
					}
					BillingLogger.info("[rqwPay] QiwiUrl : " + qiwiUrl);
					Intent qiwiIntent = null;
					try {
						String decodeQiwiUrl = URLDecoder.decode(qiwiUrl, "UTF-8");
						Uri prepaidCard = Uri.parse(decodeQiwiUrl);
						String QiwiRealUrl = prepaidCard.getScheme() + "://" + prepaidCard.getHost() + prepaidCard.getPath() + "?" + prepaidCard.getQuery();
						qiwiIntent = makePgPaymentIntent(12, QiwiRealUrl, prepaidCard.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						qiwiIntent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(qiwiIntent, 102);
				}
			});
		}
		
		/**
		 * Check type 8 (failure gives ERROR_ID 0001), gateway type 22.
		 */
		@JavascriptInterface
		public void wcbPay(final String webMoneyUrl) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!PaymentUtils.checkPgUrl(8, webMoneyUrl)) {
						BillingLogger.info("[wcbPay] checkPGURL is fasle : " + webMoneyUrl);
						receivePaymentResultError("0001", "WCB PG url validation error");
						return;
					}
					BillingLogger.info("[wcbPay] wcbUrl : " + webMoneyUrl);
					Intent iWebMoney = null;
					try {
						String decodeWebMoneyUrl = URLDecoder.decode(webMoneyUrl, "UTF-8");
						Uri wmUrl = Uri.parse(decodeWebMoneyUrl);
						BillingLogger.info("[wcbPay] webMoneyUrl decoded : " + decodeWebMoneyUrl);
						
						BillingLogger.info("[wcbPay] webMoneyUrl real Open : " + wmUrl.getScheme() + "://" + wmUrl.getHost() + ":" + wmUrl.getPort() + wmUrl.getPath() + "?" + wmUrl.getQuery());
						BillingLogger.info("[wcbPay] webMoneyUrl query : " + wmUrl.getQuery());
						String realUrl = "";
						
						// Unlike the other rebuilds, this keeps an explicit port. getPort returns
						// -1 when none is given; an address with port 8443 keeps :8443 after the
						// host.
						if (wmUrl.getPort() == -1) {
							realUrl = wmUrl.getScheme() + "://" + wmUrl.getHost() + wmUrl.getPath() + "?" + wmUrl.getQuery();
						} else {
							realUrl = wmUrl.getScheme() + "://" + wmUrl.getHost() + ":" + wmUrl.getPort() + wmUrl.getPath() + "?" + wmUrl.getQuery();
						}
						iWebMoney = makePgPaymentIntent(22, realUrl, wmUrl.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						iWebMoney = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(iWebMoney, 102);
				}
			});
		}
		
		/**
		 * Check type 4, gateway type 26, with the full decoded address; the accessToken argument
		 * is not used.
		 */
		@JavascriptInterface
		public void slgPay(final String slgUrl, final String accessToken) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!PaymentUtils.checkPgUrl(4, slgUrl)) {
						BillingLogger.info("[slgPay] checkPGURL is fasle : " + slgUrl);
						receivePaymentResultError("1000", "LiveGamer PG url validation error");
						return;
					}
					BillingLogger.info("[slgPay] slgUrl : " + slgUrl);
					Intent slgIntent = null;
					try {
						String tokenUrl = URLDecoder.decode(slgUrl, "UTF-8");
						Uri slg = Uri.parse(tokenUrl);
						BillingLogger.info("[slgPay] tokenUrl : " + tokenUrl);
						
						slgIntent = makePgPaymentIntent(26, tokenUrl, slg.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						slgIntent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(slgIntent, 102);
				}
			});
		}
		
		/**
		 * Writes paymentType into the preference file named by the decimal hash of itemID, the
		 * file getPaymentMethodNumber reads.
		 */
		@JavascriptInterface
		public void setPaymentMethodNumber(final String itemID, final String paymentType) {
			BillingLogger.info("UnifiedPaymentMainActivity[setPurchasedHistory] paymentMethod : " + paymentType);
			
			SharedPreferences prefs = getSharedPreferences(Integer.toString(itemID.hashCode()), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("payment_method_number_key", paymentType);
			editor.apply();
		}
		
		/**
		 * Starts the pay SDK flow. It stores the request details in payHelper, creates PartnerInfo
		 * once for in-app payment, and asks for the SDK status; statusListener continues with
		 * wspPayStart when the SDK is ready.
		 */
		@JavascriptInterface
		public void wspPay(final String requestId, final String mId, final String paymentAmount, final String mrc, final String hasToken) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					BillingLogger.debug("[wspPay] requestId : " + requestId + ", mId : " + mId + ", paymentAmount : " + paymentAmount + ", mrc : " + mrc + ", hasToken : " + hasToken);
					final UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
					payHelper.setRequestId(requestId);
					payHelper.setMId(mId);
					payHelper.setPaymentAmount(paymentAmount);
					payHelper.setMrc(mrc);
					payHelper.setHasToken(hasToken);
					if (partnerInfo == null) {
						Bundle bundle = new Bundle();
						bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
						partnerInfo = new PartnerInfo("YOUR_SAMSUNG_PAY_SERVICE_ID", bundle);
					}
					samsungPay = new SamsungPay(activity, partnerInfo);
					samsungPay.getSamsungPayStatus(statusListener);
				}
			});
		}
		
		/**
		 * Opens the pay sheet with the request ID as order number, creating PaymentManager only
		 * once. The listed exceptions show the cancel dialog with code 0, which reInits the page.
		 */
		public void wspPayStart() {
			UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
			try {
				if (paymentManager == null) {
					paymentManager = new PaymentManager(activity, partnerInfo);
				}
				paymentManager.startInAppPay(buildPaymentInfo(payHelper.getRequestId(), payHelper.getMId(), payHelper.getMrc()), transactionListener);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - NullPointerException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - IllegalStateException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - NumberFormatException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - IllegalArgumentException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			}
		}
		
		/**
		 * Page answer to registerToken('updateToken', ...). SUCCESS looks up tax with the values
		 * stored in payHelper; anything else reports the amount failure to the SDK.
		 */
		@JavascriptInterface
		public void updateTokenResult(String result) {
			if ("SUCCESS".equals(result)) {
				BillingLogger.debug("updateTokenResult - success");
				retrieveTaxInfo(payHelper.getTaxInfoUrl(), payHelper.getTaxInfoBody());
			} else {
				BillingLogger.debug("updateTokenResult - failure");
				try {
					paymentManager.updateAmountFailed(-204);
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
					BillingLogger.debug("updateTokenResult - IllegalStateException");
					showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
				}
			}
		}
		
		/**
		 * Same network-switch pattern as bangoPay, with pendingCallbackUrl as the saved data for
		 * the receiver.
		 */
		@JavascriptInterface
		public void telefonicaPay(final String callbackUrl) {
			Runnable telefoinaPayRunnable = new Runnable() {
				public void run() {
					BillingLogger.info("telefonicaPay()");
					pendingCallbackUrl = callbackUrl;
					UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
					boolean userDetails = isMccMncMissing();
					String ret = NetworkHelper.checkNetworkState(activity, 1, 1, userDetails);
					if (ret.equalsIgnoreCase("1")) {
						if (!NetworkHelper.changeNetwork(UnifiedPaymentMainActivity.this)) {
							BillingLogger.info("Network conversion failed");
						} else {
							handler.postDelayed(networkCheckRunnable, 60000);    //Call network check after one minute
						}
					} else {
						String ret2 = NetworkHelper.checkNetworkState(activity, 0, 2, userDetails);
						if (ret2.equalsIgnoreCase("1")) {
							bridge.telefonicaPayStart(callbackUrl);
							pendingCallbackUrl = "";
						}
					}
				}
			};
			
			Thread thread = new Thread(telefoinaPayRunnable);
			thread.start();
		}
		
		/**
		 * Blocks on the callback request, restores the network and reports completion. The report
		 * is deferred through networkChanged and the 1-minute fallback when restoreNetwork returns
		 * true, and made at once on the UI thread otherwise. The reply itself is only checked for
		 * null.
		 */
		@JavascriptInterface
		public void telefonicaPayStart(final String callbackUrl) {
			Runnable telefonicaPayStartRunnable = new Runnable() {
				@Override
				public void run() {
					helper.setUrl(callbackUrl);
					authResult = helper.request(5);
					if (authResult == null) {
						BillingLogger.debug("Authorization failed. result : NULL");
					}
					
					if (NetworkHelper.restoreNetwork(getApplicationContext(), NetworkChangePolicy.Not_Change_NetWork)) {
						networkChanged = true;
						handler.postDelayed(networkCheckRunnable, 60000);
					}
					helper.close();
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!networkChanged) {
								webView.loadUrl("javascript:window.android.gcbComplete()");
							}
							pendingCallbackUrl = "";
						}
					});
				}
			};
			Thread thread = new Thread(telefonicaPayStartRunnable);
			try {
				thread.start();
			} catch (Exception ex) {
			}
		}
    }
}
