/*
 * Runs a guest card-registration step. onCreate parses billing JSON and a package name from the
 * launching intent into a UnifiedPaymentGuestInfo. It then shows a WebView page, hands straight
 * over to PaymentActivity, or asks the billing server for a checkout UUID on a background thread.
 * Nearly every method reads guestInfo and the appServiceKey derived from it, so onCreate must set
 * them first. The IGuestPaymentBridge methods let other components drive the screen: loading bar,
 * a property store scoped by appServiceKey, date picker, card OCR and result hand-offs. Child
 * activities answer through onActivityResult by request code, and PaymentActivity's result is
 * passed to this activity's caller.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.WebScreenHandler;
import androidx.appcompat.app.StringHelpers;

import com.google.gson.JsonSyntaxException;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.OcrEncrypte;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.PermissionHelper;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.QuramScanActivity;
import com.sec.android.app.billing.unifiedpayment.info.CheckRequestInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;
import com.sec.android.app.billing.unifiedpayment.info.UnifiedPaymentGuestInfo;
import com.sec.android.app.billing.unifiedpayment.info.UnifiedPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.info.UrecaLogInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.IGuestPaymentBridge;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.PaymentAuthRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import app.payment.PaymentCallbacks;
import app.payment.jsbridge.UnifiedPaymentJsHandler;
import app.payment.util.PaymentUtil;
import app.payment2.ClipboardBridge;
import app.payment2.ExpiryDateSetListener;
import app.payment2.GuestCardRegisterResultCallback;
import app.payment2.GuestCardRegisterTimeoutTask;
import app.payment2.NoTouchListener;

import java.io.IOException;
import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

import payment.webview.PaymentWebViewClient;

/**
 * Error reporting (sendErrorMessage, showErrorDialog) and WebView debug setup come from
 * BaseActivity as static helpers. This class adds the guest flow and the IGuestPaymentBridge
 * callbacks.
 */
public class GuestCreditCardRegisterActivity
        extends BaseActivity
        implements IGuestPaymentBridge {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Application context captured in onCreate. downloadJSPComplete passes it to JspCacheManager
     * when storing a freshly downloaded page.
     */
    public Context appContext = null;
    /**
     * Mutable copy of the PRODUCT_ICON extra, made in onCreate and forwarded in the intent to
     * PaymentActivity. It stays null when the caller sent no icon.
     */
    public Bitmap productIcon = null;
    /**
     * Set by loadOcr from its argument. When the scanner returns a card, only the exact value "Y"
     * switches the result to the split and RSA-encrypted form.
     */
    public String needOcrEncrypt = "";
    /**
     * SystemClock.elapsedRealtime() of the last accepted showDatePicker call; a later call less
     * than 2000 ms after it is ignored. Starting at 0 lets the first call through once the device
     * has been up for two seconds.
     */
    public long lastPickerTime = 0L;
    /**
     * Last uiMode seen. onConfigurationChanged reapplies the dark-mode setting only when the
     * incoming uiMode differs from it. Because it starts at 0, the first configuration change with
     * any nonzero uiMode also reapplies it.
     */
    public int uiMode = 0;
    /**
     * Becomes true once the request-2000 activity returns anything but RESULT_CANCELED. onResume
     * then, if no WebView exists, polls the checkout UUID endpoint instead of notifying a page.
     */
    public boolean pending3DS2 = false;

    /**
     * <pre>
     * 외부에서 넘어온 결재 정보저장
     * </pre>
     */
    public UnifiedPaymentGuestInfo guestInfo;
    /**
     * <pre>
     * UrecaLogInfo instance
     * </pre>
     */
    public UrecaLogInfo urecaLog;
    /**
     * <pre>
     * WebView
     * </pre>
     */
    public WebView webView;
    /**
     * <pre>
     * LoadingBar
     * </pre>
     */
    public ProgressBar loadingBar;
    /**
     * <pre>
     * AppServiceKey
     * </pre>
     */
    public String appServiceKey;
    /**
     * <pre>
     * Handler
     * </pre>
     */
    public final WebScreenHandler handler = new WebScreenHandler(this);
    /**
     * <pre>
     * PageLoad 완료 확인용 Timeout Task
     * </pre>
     */
    public final GuestCardRegisterTimeoutTask timeoutRunnable = new GuestCardRegisterTimeoutTask(this, 0);
    /**
     * <pre>
     * DatePicker
     * </pre>
     */
    public DatePickerDialog datePickerDialog;
    /**
     * Date the picker dialog opens on. showDatePicker sets it, and showDatePickerDialog reuses it
     * when the dialog is rebuilt after a configuration change.
     */
    public int pickerYear;
    /**
     * Zero-based month, as Calendar and DatePickerDialog expect it: showDatePicker turns a page
     * value of "5" into 4.
     */
    public int pickerMonth;
    public int pickerDay;
    /**
     * <pre>
     * 페이지 로드 완료 여부
     * </pre>
     */
    public boolean pageLoaded = false;
    /**
     * <pre>
     * 3DS 2.0 카드용 vaultCardId
     * </pre>
     */
    public String vaultCardId = "";
    /**
     * <pre>
     * CustomTab에서 사용할 UUID
     * </pre>
     */
    public String customTabUuid = "";

    /**
     * Runs in this order: state reset, intent parsing, flow choice, then orientation lock. Every
     * failure path sends an error through BaseActivity but does not return, so later steps still
     * run on whatever state was reached.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onCreate");

        // The layout supplies both the progress bar found here and the WebView that
        // setGuestPaymentWebView looks up later.
        setContentView(R.layout.billing_layout);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        // Resets per-run state, so a fresh instance starts with no loaded page, no pending poll
        // and empty card and tab identifiers.
        pageLoaded = false;
        appContext = getApplicationContext();
        urecaLog = UrecaLogInfo.getInstance();
        pending3DS2 = false;
        vaultCardId = "";
        customTabUuid = "";

        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getUnifiedPaymentGuestInfo");
        // Both PACKAGE_NAME and BILLING_DATA must be non-empty for parsing to be attempted. The
        // package name is only checked and logged, never stored.
        String packageName = getIntent().getStringExtra("PACKAGE_NAME");
        String billingData = getIntent().getStringExtra("BILLING_DATA");
        Bitmap icon = (Bitmap) getIntent().getParcelableExtra("PRODUCT_ICON");
        if (icon != null) {
            // Bitmap.copy with isMutable true makes a separate mutable bitmap in the same config,
            // so this activity keeps its own pixels to forward to PaymentActivity.
            productIcon = icon.copy(icon.getConfig(), true);
        }
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getUnifiedPaymentGuestInfo, UnifiedPaymentGuestInfo from "
                + packageName);
        if (!TextUtils.isEmpty(billingData) && !TextUtils.isEmpty(packageName)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Jackson maps the JSON onto UnifiedPaymentGuestInfo. CheckRequestInfo.check may
                // hand back a different or null object, and the null case is caught by the check
                // below.
                guestInfo = mapper.readValue(billingData, UnifiedPaymentGuestInfo.class);
                guestInfo = CheckRequestInfo.check(this, guestInfo);
            } catch (IOException e) {
                e.printStackTrace();
                CommonHelpers.logError("[GuestCreditCardRegisterActivity] getUnifiedPaymentGuestInfo, IOException");
                // guestInfo is still null after a parse failure, so the null check below runs as
                // well and a second error is sent.
                BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-2");
            }
        } else {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getUnifiedPaymentGuestInfo, invalid CreditCardInfo");
            // Here too guestInfo stays null, so the branch below also sends its error.
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-3");
        }

        if (guestInfo == null) {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getUnifiedPaymentGuestInfo, CreditCardInfo is null");
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-1");
        } else {
            // Per-run key made of the service ID, an underscore and CommonHelpers.randomKey(10);
            // for example, ID "svc" gives "svc_" plus the random part. getProperty and setProperty
            // scope their values by it, and onDestroy removes that scope with
            // CommonUtil.removeProperty.
            appServiceKey = guestInfo.getAppServiceID() + "_" + CommonHelpers.randomKey(10);
            guestInfo.setAppServiceKey(appServiceKey);
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] AppServiceKey  = " + appServiceKey);

            // Read from the guestPaymentMethod field of extraData. It is "" when absent or
            // unparsable, which sends the flow to the country check below.
            String GuestPaymentMethod = getGuestPaymentMethod();

            Intent intent = getIntent();
            String requestedVaultCardId = intent.getStringExtra("vaultCardId");
            // getStringExtra returns null when the extra is missing. In that case this replaces
            // the "" set above with null, and getCustomTabUUID and the onResume poll then see
            // null.
            customTabUuid = intent.getStringExtra("CUSTOMTAB_UUID");
            // This log evaluates PaymentUtil.isCountrySupported a second time with the same
            // arguments as the condition below.
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] CustomTabsHelper  = "
                    + PaymentUtil.isCountrySupported(this, guestInfo.getServiceStoreInfo().getCountry(), requestedVaultCardId));

            // Chooses the flow. Method "GPP" or "bpp" (case ignored) opens the WebView and goes
            // straight to PaymentActivity. Any other method with an unsupported country opens the
            // card registration page, and any other method with a supported country asks the
            // server for a checkout UUID.
            if (("gpp".equalsIgnoreCase(GuestPaymentMethod) || "bpp".equalsIgnoreCase(GuestPaymentMethod))
                    || !PaymentUtil.isCountrySupported(this, guestInfo.getServiceStoreInfo().getCountry(), requestedVaultCardId)) {
                // The WebView is configured before both branches, since callPaymentActivity hides
                // it and callCreditCardRegisterPage loads into it.
                setGuestPaymentWebView();

                if (("gpp".equalsIgnoreCase(GuestPaymentMethod) || "bpp".equalsIgnoreCase(GuestPaymentMethod))) {
                    callPaymentActivity();
                } else {
                    callCreditCardRegisterPage();
                }
            } else {
                // The UUID request needs a user ID; an empty or missing one shows a network error
                // dialog instead.
                String userId = guestInfo.getUserInfo().getUserID();
                if (userId != null && !userId.isEmpty()) {
                    loadingBarOn(null);

                    CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId = " + userId);

                    Bundle bundle = new Bundle();
                    bundle.putString("path", guestInfo.getBillingServerInfo().getUpServerURL() + "/up-api/payment/checkout/uuids");
                    // Header names and the values below pair up by index, eight each. Reordering
                    // one array without the other sends values under the wrong header.
                    String headerType[] = { "Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-osp-country", "x-up-version" };
                    bundle.putStringArray("headerType", headerType);
                    int appVersionCode = CommonUtil.getAppVersionCode(this);
                    String headerValue[] = { "application/json", "application/json",
                            guestInfo.getUserInfo().getAccessToken(),
                            guestInfo.getUserInfo().getUserID(),
                            guestInfo.getAppServiceID(),
                            guestInfo.getUserInfo().getAuthAppID(),
                            guestInfo.getServiceStoreInfo().getCountry(),
                            Integer.toString(appVersionCode) };
                    bundle.putStringArray("headerValue", headerValue);

                    // The response goes to a GuestCardRegisterResultCallback built with the app
                    // version and flag 1. onResume uses the same type with flag 0 for its
                    // follow-up poll.
                    GuestCardRegisterResultCallback result = new GuestCardRegisterResultCallback(this, appVersionCode, 1);
                    // RequestRunnable does the GET on a new thread, so onCreate returns at once
                    // and only the callback sees the result.
                    new Thread(new RequestRunnable("GET", bundle, result)).start();
                } else {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId is invalid.");
                    try {
                        // showErrorDialog can throw IllegalStateException, which is logged and
                        // swallowed so onCreate still finishes.
                        BaseActivity.showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                                getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, IllegalStateException");
                    }
                }
            }
        }

        // Phones are held in portrait while tablets keep free rotation. On API 26 the override
        // below drops this request.
        if (!CommonUtil.isTabletMode(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tears down in order: pending timeout, WebView, loading bar, then the property scope.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onDestroy");
        // Removes the 60-second load timeout posted by callCreditCardRegisterPage so it cannot run
        // after destruction.
        handler.removeCallbacks(timeoutRunnable);

        if (webView != null) {
            webView.destroy();
        }
        if (loadingBar != null && loadingBar.isShown()) {
            loadingBar.setVisibility(View.GONE);
        }
        // appServiceKey is only set when guestInfo parsed, so this guard also keeps removeProperty
        // from running without a key.
        if (guestInfo != null) {
            StringHelpers.appendAndLogInfo(new StringBuilder("[CreditCardRetrieveActivity] remove AppServiceKey  : "), appServiceKey);
            CommonUtil.removeProperty(appServiceKey);
        }

        // Records the current uiMode into the field that onConfigurationChanged compares against.
        if (getResources() != null && getResources().getConfiguration() != null) {
            uiMode = getResources().getConfiguration().uiMode;
        }
    }

    /**
     * With a WebView, the page is told the activity resumed. Without one, and only after a
     * request-2000 result set pending3DS2, it polls the checkout UUID held in customTabUuid, using
     * the same eight headers as onCreate.
     */
    @Override
    public final void onResume() {
        super.onResume();
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onResume");
        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onResume')");
        } else if (pending3DS2) {
            String userId = guestInfo.getUserInfo().getUserID();
            if (userId != null && !userId.isEmpty()) {
                loadingBarOn(null);

                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] get3DS2Ready, userId = " + userId);

                Bundle bundle = new Bundle();
                // The UUID is appended as the last path segment; if the intent carried no
                // CUSTOMTAB_UUID the segment reads "null".
                bundle.putString("path", guestInfo.getBillingServerInfo().getUpServerURL() + "/up-api/payment/checkout/uuids/" + customTabUuid);
                String headerType[] = { "Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-osp-country", "x-up-version" };
                bundle.putStringArray("headerType", headerType);
                int appVersionCode = CommonUtil.getAppVersionCode(this);
                String headerValue[] = { "application/json", "application/json", guestInfo.getUserInfo().getAccessToken(),
                                        guestInfo.getUserInfo().getUserID(),
                                        guestInfo.getAppServiceID(),
                                        guestInfo.getUserInfo().getAuthAppID(),
                                        guestInfo.getServiceStoreInfo().getCountry(),
                                        Integer.toString(appVersionCode) };
                bundle.putStringArray("headerValue", headerValue);

                GuestCardRegisterResultCallback result = new GuestCardRegisterResultCallback(this, appVersionCode, 0);
                new Thread(new RequestRunnable("GET", bundle, result)).start();
            } else {
                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] get3DS2Ready, userId is invalid.");
                // Same network error dialog as onCreate for a missing user ID, with
                // IllegalStateException swallowed.
                try {
                    showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                            getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] get3DS2Ready, IllegalStateException");
                }
            }
        }
    }

    /**
     * Notifies the page through its window.android.jsAndroidEvent function; nothing happens when
     * no WebView was set up.
     */
    @Override
    public final void onStop() {
        super.onStop();
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onStop");
        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onStop')");
        }
    }

    /**
     * Flushes the collected UrecaLog entries to the server with user and device identifiers. It
     * reads guestInfo directly, so it relies on onCreate having parsed it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onPause");

        urecaLog.sendLogToServer(guestInfo.getUserInfo().getUserID(), guestInfo.getDeviceInfo().getDeviceUID(),
                guestInfo.getDeviceInfo().getMcc(), guestInfo.getDeviceInfo().getMnc(),
                guestInfo.getDeviceInfo().getCsc(), guestInfo.getDeviceInfo().getDeviceID());
        // Page notification comes after the log flush and only when a WebView exists.
        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onPause')");
        }
    }

    @Override
    public final void cancelPayment() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] cancelPayment");
        // A new GuestCardRegisterTimeoutTask with flag 1 is posted to the handler rather than run
        // inline. It is a separate instance from timeoutRunnable, so removeCallbacks on that field
        // does not cancel it.
        GuestCardRegisterTimeoutTask runnable = new GuestCardRegisterTimeoutTask(this, 1);
        handler.post(runnable);
    }

    /**
     * The page registered the guest's card: the payment goes on in the payment screen, with the
     * card the page reports (its cardId) when there is one.
     */
    @Override
    public final void receiveCreditCardResult(String result, String cardData) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] receiveCreditCardResult");
        if (!TextUtils.isEmpty(cardData)) {
            try {
                // optString falls back to the current vaultCardId: {"cardId":"c1"} sets "c1",
                // while {} keeps the old value. Empty cardData skips parsing, and malformed JSON
                // is logged; both also keep it.
                vaultCardId = new JSONObject(cardData).optString("cardId", vaultCardId);
            } catch (JSONException e) {
                CommonHelpers.logError("[GuestCreditCardRegisterActivity] receiveCreditCardResult, JSONException");
            }
        }
        // Queued on the handler, after the card ID above is stored, so PaymentActivity receives
        // it.
        handler.post(this::callPaymentActivity);
    }

    @Override
    public final void receivePaymentResultError(String errorCode, String errorMsg) {
        // The error is handed to a CardErrorRunnable (type 3) on the handler queue; this method
        // changes no state itself.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] receivePaymentResultError, errorId = " + errorCode + ", errorMessage = " + errorMsg);
        androidx.appcompat.app.CardErrorRunnable runnable = new androidx.appcompat.app.CardErrorRunnable(3, this, errorCode, errorMsg);
        handler.post(runnable);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // IGuestPaymentBridge Method
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void androidAuthPG(String requestType, String url, String param, String encoding, String pgOption) {
        // Logs every argument, then builds a PaymentAuthRunnable for the billing server URL
        // through CommonHelpers.gatewayRunnable and posts it to the handler.
        StringBuilder builder = new StringBuilder("[CreditCardRegisterActivity] androidAuthPG, requestType = ");
        builder.append(requestType);
        builder.append(", url = ");
        builder.append(url);
        builder.append(", param = ");
        StringHelpers.appendAll(builder, param, ", encoding = ", encoding, ", pgOption = ");
        StringHelpers.appendAndLogInfo(builder, pgOption);
        PaymentAuthRunnable thread = CommonHelpers.gatewayRunnable(this,
                guestInfo.getBillingServerInfo().getUpServerURL(), requestType, url, param, encoding, pgOption);
        handler.post(thread);
    }

    @Override
    public final void callBrowser(String url) {
        // Opens the URL in another app with an ACTION_VIEW intent typed text/html. startActivity
        // throws ActivityNotFoundException if no app accepts it.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] callBrowser, url = " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "text/html");
        startActivity(intent);
    }

    @Override
    public final void callPaymentActivity() {
        // Hands the guest flow to PaymentActivity with request code 101. It sends this app's own
        // package name, guestInfo re-serialized to JSON, the icon copy, vaultCardId and
        // customTabUuid. onActivityResult then passes the child's result to this activity's caller
        // and finishes.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] callPaymentActivity");

        loadingBarOff();

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("NEW_SDK", true);
        intent.putExtra("PACKAGE_NAME", this.getPackageName());
        intent.putExtra("BILLING_DATA", CommonUtil.convertObjectToString(guestInfo));
        intent.putExtra("PRODUCT_ICON", productIcon);
        intent.putExtra("vaultCardId", vaultCardId);
        intent.putExtra("CUSTOMTAB_UUID", customTabUuid);
        startActivityForResult(intent, 101);

        if (webView != null) {
            // The WebView is hidden, not destroyed, so it still receives onResume, onPause and
            // onStop notifications while PaymentActivity is on top.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void deletePaymentInfo(String paymentInfo) {
        // Delegates to CommonUtil with the application context; the argument is logged as
        // received.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] deletePaymentInfo : " + paymentInfo);
        CommonUtil.deletePaymentInfo(getApplicationContext(), paymentInfo);
    }

    @Override
    public final String getCustomTabUUID() {
        // May be "", the intent's CUSTOMTAB_UUID value, or null when that extra was absent.
        return customTabUuid;
    }

    @Override
    public final String getProperty(String key) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getProperty");
        // Values live under appServiceKey, so each run of this activity reads only its own scope.
        return CommonUtil.getProperty(appServiceKey, key);
    }

    @Override
    public final String getVaultId3DS2() {
        // Empty until receiveCreditCardResult stores a cardId from the page.
        return vaultCardId;
    }

    @Override
    public final String isDarkThemeOn() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] isDarkThemeOn");
        // Returned as the text "true" or "false" rather than a boolean.
        return (CommonUtil.isDarkMode(this)) ? "true" : "false";
    }

    @Override
    public final void loadComplete() {
        // Cancels the pending 60-second timeout. Setting pageLoaded lets onBackPressed forward
        // Back to the page instead of cancelling.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadComplete");
        handler.removeCallbacks(timeoutRunnable);
        pageLoaded = true;
    }

    @Override
    public final String loadOcr(String enc) {
        // Stored before any check, so a later scanner result knows whether to encrypt even if this
        // call returns "false".
        needOcrEncrypt = enc;

        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadOcr");
        // Returns "false" only on API 23+ when camera permission is not granted, the cached
        // OCR_DONOT_SHOW_AGAIN_PERMISSION flag equals "Y" (any case) and no rationale should be
        // shown. Every other case starts the scanner and returns "true".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 카메라 권한 확인
            int rc = PermissionHelper.checkGuestCameraPermission(this);

            if (rc != PackageManager.PERMISSION_GRANTED) {
                JspCacheManager manager = JspCacheManager.getInstance();
                // onActivityResult writes this flag when the scanner comes back with result 100
                // while permission is still denied and no rationale is due.
                String doNotShow = manager.getCachedPage(this, "OCR_DONOT_SHOW_AGAIN_PERMISSION");
                if (!TextUtils.isEmpty(doNotShow) && doNotShow.equalsIgnoreCase("Y")) {
                    // check permission was denied with Do Not Show Again option
                    if (!PermissionHelper.shouldShowCameraRationale(this)) {
                        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] CAMERA Permission error - User choose not to see the Perm popup!");
                        return "false";
                    }
                }
            }
        }

        Intent cameraOcrIntent = new Intent(this, QuramScanActivity.class);
        // CLEAR_TOP brings an existing scanner instance to the front instead of stacking a second
        // one.
        cameraOcrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cameraOcrIntent.putExtra("com.samsung.android.samsungpay.gear.ui.cardreg.ccr.quram.payment.scannertype", 0);
        // Request code 100 routes the scan result to the OCR branch of onActivityResult.
        startActivityForResult(cameraOcrIntent, 100);
        return "true";
    }

    @Override
    public final String loadPayment() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadPayment");
        // The page receives guestInfo as a JSON string built by CommonUtil.convertObjectToString.
        String billingString = CommonUtil.convertObjectToString(guestInfo);
        return billingString;
    }

    @Override
    public final void loadingBarOff() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadingBarOff");
        // With no progress bar, both loading-bar methods do nothing but log.
        if (loadingBar == null)
            return;
        loadingBar.setVisibility(View.GONE);
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadingBarOn setVisibility : false");
    }

    @Override
    public final void loadingBarOn(String setY) {
        StringHelpers.logInfo("[GuestCreditCardRegisterActivity] loadingBarOn setY : ", setY);
        if (loadingBar == null)
            return;

        // setY is a dp offset from the page. If dpToPx gives 200 for "100" and the bar is 48 px
        // tall, setYPx is 200/2 + 48 = 148, so on a 2000 px display the bar sits at Y 1852. Text
        // that is not a number is logged, and the bar is shown at its current position.
        if (!TextUtils.isEmpty(setY)) {
            try {
                int setYPx = (CommonUtil.dpToPx(this, Integer.valueOf(setY)) / 2) + loadingBar.getHeight();
                loadingBar.setY(CommonUtil.getDisplayHeight(this) - setYPx);
                loadingBar.requestLayout();
            } catch (Exception e) {
                StringHelpers.appendMessageAndLogError(e, new StringBuilder("[GuestCreditCardRegisterActivity] loadingBarOn convert error : "));
            }
        }
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadingBarOn setVisibility : true");
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void putUrecaLog(String jsonString) {
        // The JSON text goes into the UrecaLogInfo instance, which onPause sends to the server.
        urecaLog.putJson(jsonString);
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] putUrecaLog(jsonString: " + jsonString + ")");
    }

    @Override
    public final void putUrecaLog(String key, String value) {
        urecaLog.putValue(key, value);
        // Only the value is logged; the key is stored but not printed.
        StringHelpers.appendAndLogInfo(new StringBuilder("[GuestCreditCardRegisterActivity] putUrecaLog(jsonString: ").append(value), ")");
    }

    // Activity의 Back Event를 수신했을 때, 처리해야할 동작을 구현
    @Override
    public final void onBackPressed() {

        // Back never reaches super.onBackPressed. Before the page has loaded, or while the WebView
        // reports an empty URL, Back cancels the payment. Once loaded, it is forwarded to the
        // page's window.android.onBackPressed unless the loading bar is visible, in which case
        // nothing happens.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] try onBackPressed");

        if ((webView != null && TextUtils.isEmpty(webView.getUrl())) || !pageLoaded) {
            cancelPayment();
        } else if (loadingBar != null && !(loadingBar.getVisibility() == View.VISIBLE)) {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onBackPressed");
            if (webView == null) return;
            webView.loadUrl("javascript:window.android.onBackPressed()");
        } else if (loadingBar == null) {
            if (webView == null) return;
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] onBackPressed");
            webView.loadUrl("javascript:window.android.onBackPressed()");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onActivityResult ResultCode : " + resultCode);
        // Request codes: 5 carries a gateway result for the page, 100 the card scanner, 101
        // PaymentActivity, and 2000 chooses between the WebView flow and a pending poll; other
        // codes do nothing.
        if (requestCode == 5) {
            String result = "";

            // Result 2 calls the page's reInit, 3 calls reInitOnFailPayment, and 1 passes
            // PG_COMPLETE to jsAuthPGResult; any other code leaves the page untouched. These calls
            // expect webView to exist.
            if (resultCode == 2) {
                result = "javascript:window.android.reInit()";
                this.webView.loadUrl(result);
            } else if (resultCode == 3) {
                result = "javascript:window.android.reInitOnFailPayment()";
                this.webView.loadUrl(result);
            } else {
                String complete = "";
                if (resultCode == 1) {
                    if (data != null) {
                        complete = data.getStringExtra("PG_COMPLETE");
                    }
                    CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onActivityResult, complete = " + complete);
                    if (TextUtils.isEmpty(complete)) {
                        result = "javascript:window.android.jsAuthPGResult('')";
                    } else {
                        // The PG_COMPLETE text is placed between single quotes inside the
                        // javascript: URL as given; for example, "ok" becomes
                        // jsAuthPGResult('ok').
                        result = "javascript:window.android.jsAuthPGResult('" + complete + "')";
                    }
                    this.webView.loadUrl(result);
                }
            }
        } else if (requestCode == 100) {
            String resultStr = "";
            // Scanner result 100 means no card data, so the page gets an empty OCR result. If
            // camera permission is still denied with no rationale to show, the "Y" flag is cached
            // so the next loadOcr returns "false" at once.
            if (resultCode == 100) {
                resultStr = "javascript:window.android.handleOcrResult('')";
                this.webView.loadUrl(resultStr);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 카메라 권한 확인
                    int rc = PermissionHelper.checkGuestCameraPermission(this);

                    if (rc != PackageManager.PERMISSION_GRANTED) {
                        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] his,Manifest.permission.CAMERA ) : " + PermissionHelper.shouldShowCameraRationale(this));
                        if (!PermissionHelper.shouldShowCameraRationale(this)) {
                            JspCacheManager manager = JspCacheManager.getInstance();
                            manager.setCachedPage(this, "OCR_DONOT_SHOW_AGAIN_PERMISSION", "Y");
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                String resultText = "";
                String resultExt = "";
                String cardNumber = "";
                String cardExpire = "";
                String expireMM = "";
                String expireYY = "";
                resultText = data.getStringExtra("cardNumber");
                resultExt = data.getStringExtra("cardDate");
                // Both extras are trimmed before the try block.
                cardNumber = resultText.trim();
                cardExpire = resultExt.trim();
                try {
                    // Expiry must split on "/" into exactly two parts: "08/27" gives MM "08" and
                    // YY "27", while "0827" or "08/27/1" leaves both empty.
                    String[] exp = cardExpire.split("/");
                    if (exp.length == 2) {
                        expireMM = exp[0];
                        expireYY = exp[1];
                    }

                    CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] needOcrEncrypt : " + needOcrEncrypt);
                    JSONObject jsonObject = new JSONObject();
                    // In the encrypted form, spaces are removed and at least 12 digits are needed.
                    // "4111 1111 1111 1111" becomes groups "4111", "1111", "1111", "1111". The
                    // first two groups stay plain; the last two and any non-empty expiry parts go
                    // through encryptRSA, and the getPrivateString result is added as
                    // base64PrivateKey.
                    if ("Y".equals(needOcrEncrypt)) {
                        OcrEncrypte enc = new OcrEncrypte();
                        cardNumber = cardNumber.replace(" ", "");
                        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onActivityResult cardNumber.length() : " + cardNumber.length());
                        // With 11 or fewer digits nothing is added, so the page receives "{}".
                        if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 11) {
                            String cardNum1 = cardNumber.substring(0, 4);
                            String cardNum2 = cardNumber.substring(4, 8);
                            String cardNum3 = cardNumber.substring(8, 12);
                            // substring(12) keeps all remaining digits: a 15-digit
                            // "378282246310005" gives "3782", "8224", "6310", "005".
                            String cardNum4 = cardNumber.substring(12);

                            cardNum3 = enc.encryptRSA(cardNum3);
                            cardNum4 = enc.encryptRSA(cardNum4);

                            if (!TextUtils.isEmpty(expireMM)) {
                                expireMM = enc.encryptRSA(expireMM);
                            }
                            if (!TextUtils.isEmpty(expireYY)) {
                                expireYY = enc.encryptRSA(expireYY);
                            }

                            String keyString = enc.getPrivateString();

                            jsonObject.put("cardNumber1", cardNum1);
                            jsonObject.put("cardNumber2", cardNum2);
                            jsonObject.put("cardNumber3", cardNum3);
                            jsonObject.put("cardNumber4", cardNum4);
                            jsonObject.put("expireMM", expireMM);
                            jsonObject.put("expireYY", expireYY);
                            jsonObject.put("base64PrivateKey", keyString);
                        }
                    } else {
                        // In the plain form, the trimmed number keeps its inner spaces and is sent
                        // with the two expiry parts.
                        jsonObject.put("cardNumber", cardNumber);
                        jsonObject.put("expireMM", expireMM);
                        jsonObject.put("expireYY", expireYY);
                    }

                    String ocrResult = jsonObject.toString();
                    // The JSON from JSONObject.toString goes between single quotes of the
                    // javascript: URL as produced.
                    resultStr = "javascript:window.android.handleOcrResult('" + ocrResult + "')";
                    this.webView.loadUrl(resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultStr = "javascript:window.android.handleOcrResult('')";
                    this.webView.loadUrl(resultStr);
                }
            } else {
                // Cancelled scans and RESULT_OK without data also answer with an empty result.
                resultStr = "javascript:window.android.handleOcrResult('')";
                this.webView.loadUrl(resultStr);
            }
        } else if (requestCode == 101) {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onActivityResult, REQUEST_CODE_GUEST_PAYMENT");
            // PaymentActivity's result code and data are relayed unchanged to whoever started this
            // activity, which then closes.
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 2000) {
            // On RESULT_CANCELED it falls back to the same WebView flow onCreate uses, chosen by
            // the guest payment method. Any other result sets pending3DS2 so the next onResume
            // polls the checkout UUID.
            if (resultCode == Activity.RESULT_CANCELED) {
                String GuestPaymentMethod = getGuestPaymentMethod();
                setGuestPaymentWebView();

                if (("gpp".equalsIgnoreCase(GuestPaymentMethod) || "bpp".equalsIgnoreCase(GuestPaymentMethod))) {
                    callPaymentActivity();
                } else {
                    callCreditCardRegisterPage();
                }
            } else {
                pending3DS2 = true;
            }
        }
    }

    /**
     * Only the top-level guestPaymentMethod string of extraData counts:
     * {"guestPaymentMethod":"gpp"} gives "gpp". The contains test is a plain text check, so
     * extraData that mentions the word elsewhere is still parsed. A missing field, wrong type or
     * non-JSON text is logged and yields "".
     */
    public final String getGuestPaymentMethod() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] getGuestPaymentMethod");
        String GuestPaymentMethod = "";
        String extraData = guestInfo.getExtraData();

        if (!TextUtils.isEmpty(extraData) && extraData.contains("guestPaymentMethod")) {
            try {
                GuestPaymentMethod = CommonHelpers.parseJson(extraData).getAsJsonObject().get("guestPaymentMethod").getAsString();
            } catch (JsonSyntaxException e) {
                CommonHelpers.logError("[GuestCreditCardRegisterActivity] getGuestPaymentMethod, extraData is not JSON format.");
            } catch (Exception e) {
                CommonHelpers.logError("[GuestCreditCardRegisterActivity] GuestCreditCardRegisterActivity, extraData is Exception.");
            }
            StringHelpers.logInfo("[GuestCreditCardRegisterActivity] getGuestPaymentMethod, GuestPaymentMethod : ", GuestPaymentMethod);
        }
        return GuestPaymentMethod;
    }

    @Override
    public final void setProperty(String key, String value) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] setProperty");
        // Stores under this run's appServiceKey scope, which onDestroy removes.
        CommonUtil.setProperty(appServiceKey, key, value);
    }

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        // Requests are dropped on API 26 only; on every other level they go to the framework as
        // usual.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public final void showDatePicker(String year, String month, String day) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] showDatePicker() - time = " + (SystemClock.elapsedRealtime() - lastPickerTime));
        // With lastPickerTime at 10,000 ms, a call at 11,500 (1,500 ms later) is dropped and one
        // at 12,100 opens the picker.
        if (SystemClock.elapsedRealtime() - lastPickerTime < 2000) {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] showDatePicker() - return multi click");
            return;
        }
        lastPickerTime = SystemClock.elapsedRealtime();
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] showDatePicker(" + year + "," + month + "," + day + ")");
        int selectedYear;
        int selectedMonth;
        int selectedDay;
        // All three parts must be present to use the page's date: "2027", "5", "1" opens on 1 May
        // 2027 (month index 4). If any part is empty, the picker opens on today.
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
            selectedYear = Integer.parseInt(year);
            selectedMonth = Integer.parseInt(month) - 1;
            selectedDay = Integer.parseInt(day);
        } else {
            Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DAY_OF_MONTH);
        }
        pickerYear = selectedYear;
        pickerMonth = selectedMonth;
        pickerDay = selectedDay;
        showDatePickerDialog();
    }

    /**
     * DatePickerDialg를 생성하고 동작한다.
     * Dialog가 이미 생성된 상태이면 삭제했다가 재생성한다.
     */
    public final void showDatePickerDialog() {
        // Any open dialog is dismissed first so only one picker is on screen, then a new one is
        // built from the picker fields.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
        }
        // The date the user picks is delivered to ExpiryDateSetListener, created with flag 1.
        ExpiryDateSetListener expiryDateSetListener = new ExpiryDateSetListener(this, 1);
        datePickerDialog = new DatePickerDialog(this, 5, expiryDateSetListener, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    @Override
    public final void showToast(String message) {
        // Shows the page's message as a short toast and logs it.
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] showToast, message = " + message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // uiMode 변경 시 다크 모드 상태 적용, 표시 중인 DatePicker 재생성
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // A changed uiMode reapplies dark-mode styling to the window and WebView and records the
        // new value. An open date picker is rebuilt either way, opening on the stored picker
        // fields.
        if (newConfig != null) {
            if (uiMode != newConfig.uiMode) {
                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] onConfigurationChanged, orientation = " + newConfig.orientation);
                uiMode = newConfig.uiMode;
                CommonUtil.setDarkModeStatus(this, getWindow(), webView);
            }
        }
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            showDatePickerDialog();
        }
    }

    /**
     * <pre>
     * 카드 등록 화면 동작
     * </pre>
     */
    public final void callCreditCardRegisterPage() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] callCreditCardRegisterPage : ");

        // The WebView is set up on demand, so this method works even when setGuestPaymentWebView
        // has not run.
        if (webView == null) {
            setGuestPaymentWebView();
        }

        loadingBarOn(null);

        String url;
        // Display type "T" selects the tablet page path; any other value, including null, selects
        // the mobile one.
        if (("T").equals(this.guestInfo.getDeviceInfo().getDisplayType())) {
            url = this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-web/v5/tablet/register_creditcard.do";
        } else {
            url = this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-web/v5/mobile/register_creditcard.do";
        }
        // A memory-cache hit skips the download and goes straight to downloadJSPComplete with
        // version -1 and isCache true.
        String cachedJsp = JspCacheManager.getInstance().getMemoryCachedPage(buildCacheKey("GuestRegisterCreditCard"));
        if (TextUtils.isEmpty(cachedJsp)) {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] cached_jsp == null, start to download JSP");
            loadingBarOn(null);

            Bundle bundle = new Bundle();
            bundle.putString("path", url);
            // The download sends two headers, and a CreditCardInfo copied field by field from
            // guestInfo goes along as billingVoInfo.
            String headerTypes[] = {"Content-Type", "ClientVersion"};
            bundle.putStringArray("headerType", headerTypes);
            String headerValues[] = {"application/json", this.guestInfo.getLibraryVersion()};
            bundle.putStringArray("headerValue", headerValues);
            UnifiedPaymentGuestInfo info = this.guestInfo;
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] convertToCreditCardInfo");
            CreditCardInfo creditCardInfo = new CreditCardInfo();
            creditCardInfo.setAppServiceID(info.getAppServiceID());
            creditCardInfo.setCountry(info.getServiceStoreInfo().getCountry());
            creditCardInfo.setExtraData(info.getExtraData());
            creditCardInfo.setLanguage(info.getDeviceInfo().getLanguage());
            creditCardInfo.setLibraryVersion(info.getLibraryVersion());
            creditCardInfo.setStoreRequestID(info.getStoreRequestID());
            creditCardInfo.setUpServerURL(info.getBillingServerInfo().getUpServerURL());
            creditCardInfo.setDeviceInfo(info.getDeviceInfo());
            creditCardInfo.setUserInfo(info.getUserInfo());
            creditCardInfo.setMcc(info.getDeviceInfo().getMcc());
            creditCardInfo.setMnc(info.getDeviceInfo().getMnc());
            String billingVoInfo = CommonUtil.convertObjectToString(creditCardInfo);
            bundle.putString("billingVoInfo", billingVoInfo);

            // RequestRunnable receives the handler, the code 4 and the bundle, and runs on its own
            // thread.
            RequestRunnable runnable = new RequestRunnable(handler, 4, bundle);
            new Thread(runnable).start();
            // If loadComplete does not arrive within 60,000 ms, timeoutRunnable runs on the
            // handler; loadComplete and onDestroy cancel it.
            handler.postDelayed(timeoutRunnable, 60000L);
        } else {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] cached_jsp != null, will use cached JSP.");
            downloadJSPComplete(cachedJsp, -1, true);
        }
    }

    /**
     * <pre>
     * 결제창 Download 완료 (Activity에서 UI 동작)
     * </pre>
     * @param data
     *            Activity에서 동작할 정보 (JSP)
     * @param versionCode
     *            JSP 버전
     * @param isCache
     *            true : cache, false : no cache
     */
    public final void downloadJSPComplete(Object data, int versionCode, boolean isCache) {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] downloadJSPComplete, cached : " + isCache);
        if (this.webView == null) {
            setGuestPaymentWebView();
        }
        // Made visible here because setGuestPaymentWebView leaves the view invisible.
        this.webView.setVisibility(View.VISIBLE);
        // Null or empty page text shows a network error dialog instead of loading anything.
        if (data != null && !"".equals(data)) {

            urecaLog.selectLogServer(this.guestInfo.getBillingServerInfo().getUpServerURL());
            // Logging gets version -1 for a cached page and the given version code for a fresh
            // download.
            if (isCache) {
                urecaLog.setVersionInfo(-1);
            } else {
                urecaLog.setVersionInfo(versionCode);
            }

            String payment_jsp = String.valueOf(data);
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] downloadJSPComplete, loadDataWithBaseURL() : ");
            // The base URL is the server URL plus "/up-web/", so relative links and scripts in the
            // page resolve against the billing server.
            this.webView.loadDataWithBaseURL(this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-web/", payment_jsp, "text/html", "UTF-8", null);

            // Only a freshly downloaded page is written back, under the same key
            // callCreditCardRegisterPage reads.
            if (!isCache) {
                JspCacheManager.getInstance().setCachedPage(appContext, buildCacheKey("GuestRegisterCreditCard"), payment_jsp);
            }

            // After the register page loads, the guest payment page is fetched in the background
            // if it is not cached yet; nothing here waits for it.
            String cachedPaymentJsp = JspCacheManager.getInstance().getCachedPage(this, buildCacheKey("GuestPayment"));
            if (!TextUtils.isEmpty(cachedPaymentJsp)) {
                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadGuestPaymentPage : Page exist");
            } else {
                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] loadGuestPaymentPage");

                String url = null;
                if (("T").equals(this.guestInfo.getDeviceInfo().getDisplayType())) {
                    url = this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-web/v5/tablet/payment.do";
                } else {
                    url = this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-web/v5/mobile/payment.do";
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", url);
                String headerTypes[] = {"Content-Type", "Accept", "x-unipay-webversion"};
                bundle.putStringArray("headerType", headerTypes);
                // The x-unipay-webversion header carries the payment page's cache key.
                String headerValues[] = {"application/json", "application/json", buildCacheKey("GuestPayment")};
                bundle.putStringArray("headerValue", headerValues);

                UnifiedPaymentGuestInfo info = this.guestInfo;
                CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] convertToUnifiedPaymentInfo");
                UnifiedPaymentInfo paymentInfo = new UnifiedPaymentInfo();
                paymentInfo.setAppServiceID(info.getAppServiceID());
                paymentInfo.setExtraData(info.getExtraData());
                paymentInfo.setLibraryVersion(info.getLibraryVersion());
                paymentInfo.setStoreRequestID(info.getStoreRequestID());
                paymentInfo.setBillingServerInfo(info.getBillingServerInfo());
                paymentInfo.setDeviceInfo(info.getDeviceInfo());
                paymentInfo.setPaymentInfo(info.getPaymentInfo());
                paymentInfo.setProductInfo(info.getProductInfo());
                paymentInfo.setServiceStoreInfo(info.getServiceStoreInfo());
                paymentInfo.setSignatureInfo(info.getSignatureInfo());
                paymentInfo.setSubscriptionInfo(info.getSubscriptionInfo());
                paymentInfo.setUserInfo(info.getUserInfo());
                // CheckRequestInfo.check or the conversion may return null; in either case the
                // request goes out without billingVoInfo.
                UnifiedPaymentInfo checkedPaymentInfo = CheckRequestInfo.check(this, paymentInfo);
                if (checkedPaymentInfo != null) {
                    String billingVoInfo = CommonUtil.convertObjectToString(checkedPaymentInfo);
                    if (billingVoInfo != null) {
                        bundle.putString("billingVoInfo", billingVoInfo);
                    }
                }

                RequestRunnable runnable = new RequestRunnable(handler, 13, bundle);
                Thread thread = new Thread(runnable);
                // Minimum thread priority for the prefetch, which nothing here waits on.
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        } else {
            CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] downloadJSPComplete, JSP is null/empty");
            BaseActivity.showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                    getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
        }
    }

    /**
     * <pre>
     * 결제용 WebView 설정
     * </pre>
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setGuestPaymentWebView() {
        CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] setGuestPaymentWebView");
        // The WebView comes from the activity layout; calling this again reconfigures the same
        // view and adds the interfaces again.
        this.webView = (WebView) this.findViewById(R.id.webView);

        String webViewURL = guestInfo.getBillingServerInfo().getUpServerURL();

        // PaymentWebViewClient also gets the handler, and UnifiedPaymentJsHandler is the chrome
        // client. ClipboardBridge is exposed to page scripts as NativeAndroid.
        this.webView.setWebViewClient(new PaymentWebViewClient(this, this.handler));
        this.webView.setWebChromeClient(new UnifiedPaymentJsHandler(this));
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new ClipboardBridge(this),"NativeAndroid");
        // Text zoom is fixed at 100 percent so the system font scale does not resize the page; the
        // default cache mode applies.
        this.webView.getSettings().setTextZoom(100);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        CommonUtil.disableAutofill(this.webView);
        BaseActivity.setWebViewDebugMode();
        // Sets to get the touch event
        this.webView.setFocusable(true);
        this.webView.setFocusableInTouchMode(true);
        // NoTouchListener(2) is attached after the view is made focusable.
        this.webView.setOnTouchListener(new NoTouchListener(2));
        // Stays invisible until downloadJSPComplete shows it.
        this.webView.setVisibility(View.INVISIBLE);
    }

    /**
     * <pre>
     * CustomTab 사용을 위한 vault 카드 목록 요청
     * </pre>
     */
    public final void setUserIdForCustomTab() {
        // Requests the vault card list with nine headers; the language and device UID fill
        // x-ups-languageCode and x-ups-requestId. The response goes to PaymentCallbacks with flag
        // 5, and a missing user ID shows the network error dialog.
        String userId = this.guestInfo.getUserInfo().getUserID();
        if (userId != null && !userId.isEmpty()) {
            loadingBarOn(null);

            CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId = " + userId);

            Bundle bundle = new Bundle();
            bundle.putString("path", this.guestInfo.getBillingServerInfo().getUpServerURL() + "/up-api/vault/cards");
            String headerType[] = { "Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-osp-country", "x-ups-languageCode", "x-ups-requestId" };
            bundle.putStringArray("headerType", headerType);
            String headerValue[] = { "application/json", "application/json",
                    this.guestInfo.getUserInfo().getAccessToken(),
                    this.guestInfo.getUserInfo().getUserID(),
                    this.guestInfo.getAppServiceID(),
                    this.guestInfo.getUserInfo().getAuthAppID(),
                    this.guestInfo.getServiceStoreInfo().getCountry(),
                    this.guestInfo.getDeviceInfo().getLanguage(),
                    this.guestInfo.getDeviceInfo().getDeviceUID() };
            bundle.putStringArray("headerValue", headerValue);

            PaymentCallbacks result = new PaymentCallbacks(this, 5);
            new Thread(new RequestRunnable("GET", bundle, result)).start();
        } else {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId is invalid.");
            try {
                BaseActivity.showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                                                  getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, IllegalStateException");
            }
        }
    }

    /**
     * <pre>
     * Caching을 위한 Key값 (cached data name) 생성
     *
     * </pre>
     *
     * @param name
     *            cached data name
     * @return key 생성된 Key 값 반환 (cached data name)
     */
    public final String buildCacheKey(String name) {
        StringBuilder builder = new StringBuilder();
        // The key is the plain concatenation of country, service ID, payment type, language,
        // display type, server URL and name, with no separators. "US", "svc", "P", "en", "T", "U"
        // and "GuestPayment" give "USsvcPenTUGuestPayment", and a null part appends the text
        // "null".
        builder.append(this.guestInfo.getServiceStoreInfo().getCountry());
        builder.append(this.guestInfo.getAppServiceID());
        builder.append(this.guestInfo.getPaymentInfo().getPaymentType());
        builder.append(this.guestInfo.getDeviceInfo().getLanguage());
        builder.append(this.guestInfo.getDeviceInfo().getDisplayType());
        builder.append(this.guestInfo.getBillingServerInfo().getUpServerURL());
        builder.append(name);
        return builder.toString();
    }

}
