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

/**
 * Hosts the payment web view and connects it to native steps: runtime permissions, PG payment
 * screens, app updates, errors and a two-minute inactivity timeout.
 */
public class UnifiedPaymentMainActivity extends Activity {

    private static String bangoResult;
    /**
     * Used as setResult codes. They are distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int MODE_SECONDARY = 2;
    public static final int RESULT_ERROR = 3;
    public final static int RESULT_FOUR = 4;
    public static String languageCode;
    public static String countryCode;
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
    private BroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    private String serverUrl = "https://billing.example";
    private boolean isInitialized = false;
    private boolean isPaused = false;
    private boolean isNetworkAvailable = false;
    private boolean isChina = false;
    private boolean isBackPressDisabled = false;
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
    private int actionCode = 0;
    private String appName = "";
    private boolean permissionRequested = false;
    private String redirectUrl = null;
    private String resultData = null;
    private String errorCode = null;
    private long lastActionTime = 0L;
    private String confirmUrl = null;
    private String cancelUrl = null;
    public final MainHandler handler = new MainHandler(this);
    /**
     * Posted by startPaymentThread with a 120000 ms delay (120 s, the two minutes in the log). If
     * it is not removed first, the activity ends with RESULT_ERROR and ERROR_ID "0001".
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
            // The web view may not exist yet when the timeout fires, so the cache is cleared only
            // when there is one.
            if (webView != null) {
                webView.clearCache(true);
            }
            finish();
        }
    };
    /**
     * Fallback run when no payment runnable has reported in time. The flags are checked in a fixed
     * order and only the first set one is reported and cleared, so a page gets at most one
     * completion call per flag.
     */
    Runnable networkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("over 1 minute changeNetworkCheckRunnable");
            // Each branch clears its flag after calling the page, so a payment runnable running
            // later finds it false and does not repeat the call.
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
    Runnable gcbPayRunnable = new Runnable() {
        @Override
        public void run() {
            BillingLogger.info("gcbPayRunnable");

            if (gcbCompleted) {
                BillingLogger.info("[gcbPay] Complete");
                webView.loadUrl("javascript:window.android.gcbComplete()");
                gcbCompleted = false;
            }

            // Removing the pending fallback keeps networkCheckRunnable from calling the page a
            // second time, or showing the network error pop-up after the completion was already
            // delivered.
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

        // Stored before any return path, so the field always holds the action of the latest check,
        // even when no prompt is shown.
        this.actionCode = actionCode;
        ContextWrapper cw = (ContextWrapper) getApplicationContext();
        boolean privilegedGranted;
        String permissionName;
        int key;

        // Actions 45, 48, 50 and 51 share the phone-state permission and preference key 9. Action
        // 46 needs SEND_SMS and uses key 8. Any other action gets an empty name, key 0 and an
        // empty request array.
        switch (actionCode) {
            case 45:
            case 48:
            case 50:
            case 51:
                permissionName = Manifest.permission.READ_PHONE_STATE;
                key = 9;
                // Holding the privileged phone-state permission counts as granted even if
                // READ_PHONE_STATE itself is denied.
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

        // With recursive set, this only reports the state and never prompts or opens a dialog.
        if (cw.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED && !privilegedGranted) {
            if (!recursive) {
                BillingLogger.debug("The necessary permissions are not granted by the end-user");
                String isAsked = PaymentUtils.getPreference(getApplicationContext(), key);

                // The stored marker plus no rationale means the user was already asked and the
                // system will not prompt again, so the settings dialog is shown instead.
                if ("not_first_time".equalsIgnoreCase(isAsked) && !shouldShowRequestPermissionRationale(permissionName)) {
                    //user has denied to give permission
                    showPermissionDialog(actionCode);
                } else {
                    // The marker is written before the request, so the next check can tell a first
                    // request from a repeated denial.
                    PaymentUtils.setPreference(getApplicationContext(), key, "not_first_time");
                    // actionCode doubles as the request code, so the permission result arrives
                    // tagged with the action that asked for it.
                    requestPermissions(specialPermissionArray, actionCode);
                }
            }
        } else {
            result = 1;
        }

        return result;
    }

    private Intent makePgPaymentIntent(int PgType, String PgUrl, String PgRequest) {
        BillingLogger.debug("makePGPaymentActivityIntent pgType : " + PgType + ", pgUrl : " +
                PgUrl + ", pgRequest : " + PgRequest);

        Intent intent = new Intent(this, UnifiedPaymentPGPaymentActivity.class);
        intent.putExtra("UNIFIED_PAYMENT_PG_TYPE", PgType);
        intent.putExtra("UNIFIED_PAYMENT_PG_URL", PgUrl);
        intent.putExtra("UNIFIED_PAYMENT_PG_REQUEST", PgRequest);
        // Reads paymentData, so it must be set before this intent is built.
        intent.putExtra("TEST_APK", paymentData.testApk);
        intent.putExtra("DISPLAY_TYPE", getDisplayType());
        intent.putExtra("IS_CHINA", isChina);
        intent.putExtra("BASEURL", serverUrl);
        return intent;
    }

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
        // A_ID is used only in this note string.
        requestData.P_NOTI = "paymentID = " + P_OID + ", requestID=" + A_ID + ", paymentMethod=kpi";

        // analyze goods name
        int k = this.paymentData.productInfo.detailProductInfos.length;
        int i = 0;
        // Only the first detail entry supplies the goods name and validity period, so
        // detailProductInfos must have at least one element. The total count k is still passed to
        // makeGoodsName.
        String goodName = this.paymentData.productInfo.detailProductInfos[i].productName;
        try {
            // The goods name is encoded as EUC-KR while the URLs use UTF-8. If an encoding throws,
            // the fields after it stay unset and the request is still returned.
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

        String phoneNo = PaymentUtils.getPhoneInfo(this, 4);
        // getPhoneInfo must not return null here, since trim is called on it. A blank number
        // leaves P_MOBILE unset.
        if (!phoneNo.trim().isEmpty()) requestData.P_MOBILE = phoneNo;
        return requestData;
    }

    private void showPermissionDialog(final int actionCode) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.runtime_permission, null);

        LinearLayout ll_sms = (LinearLayout) view.findViewById(R.id.sms);
        LinearLayout ll_Phone = (LinearLayout) view.findViewById(R.id.phone);

        // For action 50 the layout's own text is kept. Otherwise "%s" in the message is replaced
        // with appName.
        if(actionCode != 50) {
            TextView et_message = (TextView) view.findViewById(R.id.text);
            String message = getString(R.string.mids_ph_pop_unable_to_use_ps_tab_setting_and_then_go_to_application_msg);
            et_message.setText(message.replace("%s", appName));
        }

        // Hides the row for the permission that is not involved: phone-state actions hide the SMS
        // row, and action 46 hides the phone row.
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
                        // Action 50, or having no page to notify, ends the activity with ERROR_ID
                        // "0002". Otherwise the page is told through paymentWithPermission(47).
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
                        settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:" + getApplicationInfo().packageName));

                        // Request code 300 marks the return from the app settings screen.
                        startActivityForResult(settingsIntent, 300);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or outside-touch cancel behaves exactly like the Cancel button.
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

    private void showUpdateDialog(final NewVersionInfo newVersionInfo) {
        UpdateDialogBuilder.with(this)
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

                                // Update routes are tried in order: direct install when
                                // INSTALL_PACKAGES is held, then the store page when the store app
                                // is installed, otherwise install with isPerfect false.
                                if (PaymentUtils.hasPermission(UnifiedPaymentMainActivity.this, Manifest.permission.INSTALL_PACKAGES)) {
                                    installUpdate(newVersionInfo, true);
                                } else if (PaymentUtils.isPackageInstalled(UnifiedPaymentMainActivity.this, "com.sec.android.app.samsungapps")) {
                                    openSamsungAppsDetail();
                                } else {
                                    installUpdate(newVersionInfo, false);
                                }
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                BillingLogger.error(LOG_TAG, "There is a new version for upgrading , but Cancel button was pressed by user : " + LOG_TAG + " ");
                                // Declining the update ends the activity with MODE_SECONDARY
                                // rather than continuing the payment.
                                setResult(MODE_SECONDARY);
                                finish();
                                break;
                        }
                    }
                })
                .show();
    }

    private void installUpdate(final NewVersionInfo newVersionInfo, boolean isPerfect) {
        UpdateInstaller updateInstaller = new UpdateInstaller();
        UpdateInstaller.InstallStateListener installStateListener = new UpdateInstaller.InstallStateListener() {

            @Override
            public void onInstallState(int _state, int _subState, String _message) {
                BillingLogger.error(LOG_TAG, "down/onInstallState :  _state : " + _state + "/ _subState : " + _subState + "/_message : " + _message);

                PaymentUtils.setPreference(UnifiedPaymentMainActivity.this, 11, String.valueOf(System.currentTimeMillis()));

                setResult(MODE_SECONDARY);
                finish();
            }
        };
        updateInstaller.install(this, newVersionInfo.getDownloadUrl(), newVersionInfo.getPackageName(), newVersionInfo.getVersionCode(),
                AssetReader.convert(newVersionInfo.getContentSize()), newVersionInfo.getSignature(), installStateListener, isPerfect);
    }

    private void showErrorDialog(final String message, final int errorCode) {
        // A dialog shown on a finishing activity has no valid window, so nothing is shown then.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mids_ph_body_samsung_billing_m_application_name);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.mids_ph_button_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Only error code 39 ends the activity, with ERROR_ID "1000". Other codes ask
                    // the page to reinitialise, which needs webView to be non-null.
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

    private void startPaymentThread(String serverUrl, String jsonObj) {
        Thread contentDownloadThread = new Thread(new ContentDownloadTask(UnifiedPaymentMainActivity.this, serverUrl, jsonObj));
        contentDownloadThread.start();
        // The timeout is armed right after the download thread starts. It fires unless removed
        // from handler before 120 s pass.
        handler.postDelayed(timeoutRunnable, 120000);
    }

    private void launchWebPayment(String paymentUrl) {
        // The launcher is created only for what its constructor does; no reference is kept.
        new PaymentWebLauncher(UnifiedPaymentMainActivity.this, paymentUrl);
    }

    // Opens the store's detail page of this billing app so that it can be updated, then closes.
    private void openSamsungAppsDetail() {
        // Shares preference key 11 with installUpdate, so both update routes store the same kind
        // of timestamp.
        PaymentUtils.setPreference(this, 11, String.valueOf(System.currentTimeMillis()));

        Intent in = new Intent();
        in.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.billing"));
        in.putExtra("type", "cover");
        // NEW_TASK and CLEAR_TOP make the store page open in its own task, since this activity
        // finishes right after starting it.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(in);

        setResult(MODE_SECONDARY);
        finish();
    }

}
