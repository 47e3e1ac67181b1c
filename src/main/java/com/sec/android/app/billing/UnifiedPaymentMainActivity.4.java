package com.sec.android.app.billing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.fennetec.sdk.pay.demo.CheilPayResultCallback;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentUtils;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedPaymentMainActivity extends Activity {
    private WebView webView;
    private Bridge bridge;
    private BroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    public AlertDialog.Builder dialogBuilder;
    public final UnifiedPaymentMainActivity.MainHandler handler = new MainHandler(this);
    private String actionType;
    private boolean isLayoutChanged = false;
    private boolean errorHandled = false;
    private boolean gcbCompleted = false;
    private boolean telefonicaCompleted = false;
    private boolean bangoCompleted = false;
    private boolean gcb06PayPending = false;
    private String gcbPaymentData;
    private String pendingCallbackUrl;
    private String bangoPaymentData;
    private String gcb06PaymentData;
    private String displayType = null;
    public static String appVersionName;
    public static Context appContext;
    public static final int MODE_SECONDARY = 2;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 3;
    public static String countryCode;
    private static final String ACCOUNT_ACTION = "com.sec.android.app.billing.action.ACCOUNT";

    /**
     * Resumes a payment that was left waiting for a network connection. Carrier payloads resume on
     * a mobile connection and flagged payments on Wi-Fi.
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
                        // Only the first non-empty pending payload starts on each broadcast, in
                        // the order gcb, telefonica, bango, gcb06. Any others wait for a later
                        // connectivity change.
                        if(UnifiedPaymentMainActivity.this.gcbPaymentData != null && !UnifiedPaymentMainActivity.this.gcbPaymentData.equals("")) {
                            UnifiedPaymentMainActivity.this.bridge.gcbPayStart(UnifiedPaymentMainActivity.this.gcbPaymentData);
                            // The payload is cleared right after starting, so a repeated
                            // CONNECTIVITY_CHANGE on the same mobile connection does not start the
                            // same payment twice.
                            UnifiedPaymentMainActivity.this.gcbPaymentData = "";
                            // The pending network check is cancelled once the payment has started,
                            // so it cannot fire for a payment already in progress.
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

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.errorHandled = false;
        // appVersionName is reset on every create. appContext and countryCode are static, so they
        // are shared by every instance, and appContext refers to the most recently created
        // activity.
        appVersionName = null;
        appContext = this;
        BillingGlobals.activityStack.add(this);
        this.getWindow().clearFlags(256);
        BillingLogger.event("UP Version : " + BillingGlobals.upVersion);
        BillingLogger.debug("UnifiedPaymentMainActivity - onCreate()");
        BillingLogger.debug("UnifiedPaymentMainActivity - onCreate() : getResources().getConfiguration().orientation = " + this.getResources().getConfiguration().orientation);
        this.actionType = this.getIntent().getAction();
        BillingLogger.debug("onCreate() : action = " + this.actionType);
        // When validation fails, none of these steps run and webView stays unset. Otherwise they
        // run in this order: desktop mode, WebView set-up, server URL, update check, then the
        // intent action.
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
        // webView is null when onCreate returned after failed validation.
        if(this.webView != null) {
            this.webView.destroy();
        }

        BillingLogger.debug("UnifiedPaymentMainActivity - onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An ISP_SUCCESS intent delivered to this existing activity reports completion to the page
        // with code 9. Any other action is only logged.
        if(intent.getAction() != null && "ISP_SUCCESS".equals(intent.getAction())) {
            BillingLogger.debug("UnifiedPaymentMainActivity onNewIntent() : ISP SUCCESS");
            this.webView.loadUrl("javascript:window.android.paymentComplete(9)");
        } else {
            BillingLogger.debug("UnifiedPaymentMainActivity onNewIntent() : intent is null.");
        }

    }

    @Override
    protected void onPause() {
        // The layout is reset only if onResume reported that it changed it. onStop repeats the
        // same check, so the reset can run twice.
        if(this.isLayoutChanged) {
            PaymentUtils.resetWebLayout(this, this.webView, this.displayType, false);
        }

        super.onPause();
        BillingLogger.debug("UnifiedPaymentMainActivity - onPause");
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps each permission name to its grant result, so the checks below can look a result up
        // by name instead of by position.
        Map results = new HashMap<>();

        for(int index = 0; index < permissions.length; ++index) {
            BillingLogger.debug("Permision [" + index + "] : " + permissions[index] + ", grantResult : " + grantResults[index]);
            results.put(permissions[index], grantResults[index]);
        }

        BillingLogger.info("The verification type of the requested runtime permission : " + requestCode);
        // Codes 45, 48, 50 and 51 depend on READ_PHONE_STATE, and 46 on SEND_SMS. A grant re-sends
        // the request code to the handler. A denial sends 47 instead.
        switch(requestCode) {
            case 45:
            case 48:
            case 50:
            case 51:
                // 0 is PERMISSION_GRANTED. The permission checked here must be among the returned
                // permissions, because results.get is unboxed directly.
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
        // The result decides whether onPause and onStop must undo the layout change.
        this.isLayoutChanged = PaymentUtils.applyWebLayout(this, this.webView, this.displayType, this.getResources().getConfiguration().orientation, false);
        // The receiver is registered on every resume, so connectivity changes are observed while
        // the activity is in the foreground.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.networkReceiver, filter);
    }


    @Override
    protected void onStop() {
        if(this.isLayoutChanged) {
            PaymentUtils.resetWebLayout(this, this.webView, this.displayType, false);
        }

        super.onStop();
        BillingLogger.debug("UnifiedPaymentMainActivity - onStop");
    }

    /**
     * Bridge holds the payment helpers and the SDK callbacks that relay results to the web page
     * through JavaScript calls.
     */
    class Bridge {
        private boolean amountEnabled;
        private int retryCount;
        private PaymentHelper helper;
        private byte[] authResult;
        private CheilPayResultCallback cheilCallback;
        private PaymentManager paymentManager;
        private PaymentManager.TransactionInfoListener transactionListener;
        private SamsungPay samsungPay;
        private PartnerInfo partnerInfo;
        private StatusListener statusListener;
        private boolean isFirst;
        private boolean amountFailed;
        BillingInfo payHelper;

        /**
         * Fields are reset to their defaults, and then the helper, billing info and callbacks are
         * created. isFirst starts true so the first complete address triggers a tax lookup.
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
                    // Result callbacks can arrive after the activity has begun finishing. Each one
                    // then only logs and leaves the WebView and dialogs alone.
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("PengtaiApp - onCheilPayResult(isFinishing) is called.");
                    } else {
                        BillingLogger.info("PengtaiApp - onCheilPayResult is called [resultCode: " + resultCode + ", resultCodeText: " + resultText + "].");
                        // Only 9000 counts as success. Any other code goes to the error dialog
                        // with the code appended to the text.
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
                        // Both tokens pass through String.valueOf, so a null becomes the text
                        // "null". JSONObject.quote then escapes each value into a JavaScript
                        // string literal. Outside the USA the token is only logged.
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
                        // A failed transaction reloads the page state instead of showing an error
                        // dialog.
                        UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.reInit()");
                    }

                }

                @Override
                public void onCardInfoUpdated(CardInfo cardInfo) {
                    if(UnifiedPaymentMainActivity.this.isFinishing()) {
                        BillingLogger.info("TransactionInfoListener(onCardInfoUpdated) - isFinishing");
                    } else {
                        try {
                            // amountFailed is set by onAddressUpdated when the address lacks a
                            // postal code or state. The failure is reported once more here and
                            // then cleared, so the next card update sends an amount again.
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
                        // Address updates from any other country are only logged. No tax or amount
                        // is sent from here.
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
                                    // Both postal code and state must be non-empty for any tax or
                                    // token work. A missing city alone is accepted and replaced by
                                    // the literal "city".
                                    if(postalCode != null && !postalCode.isEmpty() && state != null && !state.isEmpty()) {
                                        if(city == null || city.isEmpty()) {
                                            city = "city";
                                        }

                                        Bridge.this.payHelper.setZipCode(postalCode);
                                        Bridge.this.payHelper.setStateCode(state);
                                        Bridge.this.payHelper.setCity(city);
                                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - zipcode [" + postalCode + "], state [" + state + "], city [" + city + "]");
                                        // The first complete address always triggers a tax lookup.
                                        // Later addresses send a zero-tax token update when the
                                        // token update flag is "Y", and otherwise look up tax
                                        // again.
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

                                            // JSONObject.quote wraps the JSON text in quotes and
                                            // escapes it, so the address cannot end the JavaScript
                                            // string literal early.
                                            UnifiedPaymentMainActivity.this.webView.loadUrl("javascript:window.android.registerToken('updateToken'," + JSONObject.quote(addressJson) + ")");
                                        } else {
                                            BillingLogger.info("TransactionInfoListener(onAddressUpdated) - update the tax(no token and update the address)");
                                            Bridge.this.retrieveTaxInfo(postalCode, state);
                                        }
                                    } else {
                                        BillingLogger.info("TransactionInfoListener(onAddressUpdated) - postalCode or state is empty.");
                                        // The flag makes the next onCardInfoUpdated report the
                                        // failure again instead of sending an amount.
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
                                // A null paymentInfo cancels outright and does not set
                                // amountFailed, unlike an incomplete address.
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
                        // Status 0 cancels and status 1 reloads the page and asks the platform to
                        // activate the wallet. Status 2 starts the payment. Any other value is
                        // ignored.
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
                                // The start is posted to the handler, so it runs from the
                                // handler's queue after this callback returns.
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
    }
}
