/*
 * Hosts a WebView card-registration page and answers the page's bridge calls for a billing flow.
 * onCreate parses the caller's billing JSON into creditCardInfo. It then either asks the server
 * for a checkout UUID (custom-tab path) or calls setupWebView, which shows the page from the
 * memory cache or downloads it on a worker thread under a 60 s timeout. Bridge methods post UI
 * work to progressBarHandler and report back by loading javascript:window.android.* URLs into the
 * WebView, as onActivityResult does for sub-activity results. The vault methods share the token
 * and key fields filled by loadVaultCache and advance one step per call: SA token, public key,
 * HMAC and data-encryption keys, then a bind to the card-manage service under a 5 s timeout.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AccessTokenRequest;
import androidx.appcompat.app.WebScreenHandler;
import androidx.fragment.app.f_2;

import app.payment.CallbackHelper;
import app.billing.CardCaptureHandler2;
import app.payment2.AccountAuthCallback;
import app.payment2.CardRegisterResultCallback;
import app.payment2.CardRegisterTimeoutTask;
import app.payment2.ClipboardBridge;
import app.payment2.ExpiryDateSetListener;
import app.payment2.NoTouchListener;
import app.payment2.PaymentLaunchTask;
import app.payment.util.PaymentUtil;
import app.payment.jsbridge.UnifiedPaymentJsHandler;
import payment.webview.PaymentWebViewClient;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.service.ServiceConnectionDispatcher;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.OcrEncrypte;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.PermissionHelper;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.QuramScanActivity;
import com.sec.android.app.billing.unifiedpayment.info.CheckRequestInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardVaultInfo;
import com.sec.android.app.billing.unifiedpayment.info.UrecaLogInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.ICreditCardRegisterBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.PaymentAuthRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import java.io.IOException;
import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

/**
 * Serves both as the bridge the page calls into and as the response callback for requests it
 * starts; most members assume onCreate has already set creditCardInfo, because they read it
 * without a null check.
 */
public class CreditCardRegisterActivity extends BaseActivity implements ICreditCardRegisterBridge, IResponseCallback {
    /**
     * Filled in onCreate from the BILLING_DATA extra and passed through CheckRequestInfo.check; it
     * stays null when the extra is missing or fails to parse.
     */
    public CreditCardInfo creditCardInfo = null;
    /**
     * The three create fields follow Calendar numbering: the month is zero-based (0 is January),
     * the form DatePickerDialog expects, so showDatePicker subtracts 1 from the page's month.
     */
    public int createYear;
    public int createMonth;
    public int createDay;
    public Context appContext = null;
    public DatePickerDialog datePickerDialog;
    public ProgressBar progressBar;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Elapsed-realtime stamp of the last accepted showDatePicker call; only accepted calls update
     * it, so it anchors the 2000 ms repeat guard.
     */
    public long lastDatePickerTime = 0;
    public WebView webView;
    public CallbackHelper saRequest;
    /**
     * Holds a Configuration.uiMode value despite its name; onConfigurationChanged compares it with
     * the new uiMode to detect a light/dark change, and onDestroy records the final uiMode.
     */
    public int currentOrientation = DEFAULT_VALUE;
    /**
     * Rebuilt on every vault request, so an earlier request's ids never leak into a later one.
     */
    public CreditCardVaultInfo vaultInfo;
    public UrecaLogInfo urecaLog;
    public boolean isLoadUserReady = false;

    /**
     * Tags the current vault operation: 1001 for a registration result, 1006 for a lookup, 1007
     * for an update. Each vault method sets it before starting the token and key chain.
     */
    public int requestType = 1001;
    /**
     * The four key and token fields are overwritten by loadVaultCache at the start of each vault
     * request; an empty value means that step of the chain still has to be fetched.
     */
    public String publicKey = "";
    public String hmacKey = "";
    public String saAccessToken = "";
    public String dataEncryptKey = "";
    /**
     * Set by loadOcr from the page; the value "Y" makes the scan result in onActivityResult split
     * the card number and encrypt parts of it.
     */
    public String needOcrEncrypt = "";
    public String extraText = "";

    /**
     * Created in onCreate and handed to the vault public-key and HMAC-key requests as their
     * response callback.
     */
    public f_2 requestCallback = null;
    /** Set once the vault request was sent to the card-manage service. */
    public boolean ready = false;
    /**
     * Main-thread handler created in onCreate; it carries only the 5 s service-bind timeout, which
     * onDestroy removes.
     */
    public Handler httpRequestHandler = null;
    /**
     * UI-side handler that bridge methods post their work to; it is also given to the WebView
     * client and to the page-download runnable, and holds the 60 s page timeout.
     */
    public final WebScreenHandler progressBarHandler =
            new WebScreenHandler(this);

    /**
     * Set when the custom-tab request (2000) returns with anything but RESULT_CANCELED; onResume
     * reads it once to query the checkout status and then resets it.
     */
    public boolean isFromCustomTab = false;

    /**
     * Returned to the page by getVaultId3DS2; onCreate fills it from the vaultCardId extra only on
     * the path that loads the WebView directly.
     */
    public String vaultIdFor3DS = "";
    public String m_customTabUUID = "";
    public String directPayStatus = "";

    /**
     * Three delayed tasks: the page-load timeout (selector 0, posted for 60 s), the service
     * connection for the vault bind, and the bind timeout (selector 2, posted for 5 s).
     * cancelPayment reuses the task type with selector 1.
     */
    public final CardRegisterTimeoutTask timeOutCardRegisterPage =
            new CardRegisterTimeoutTask(this, 0);
    public final ServiceConnectionDispatcher serviceConnection =
            new ServiceConnectionDispatcher(this, 1);
    public final CardRegisterTimeoutTask loadServiceTimeOut =
            new CardRegisterTimeoutTask(this, 2);

    @Override
    public final void cancelPayment() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] cancelPayment");
        CardRegisterTimeoutTask cancelPayment = new CardRegisterTimeoutTask(this, 1);
        progressBarHandler.post(cancelPayment);
    }

    @Override
    public final void getVaultCardInfo(String requestId, String vaultCardId) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] getVaultCardInfo");
        loadVaultCache(creditCardInfo.getAppServiceID());
        requestType = 1006;
        vaultInfo = new CreditCardVaultInfo();
        vaultInfo.setRequestId(requestId);
        vaultInfo.setVaultCardId(vaultCardId);
        if (TextUtils.isEmpty(saAccessToken)) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] vault mAccess_token is null so request SA token");
            requestSaToken();
        } else if (TextUtils.isEmpty(publicKey)) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] vault publicKey is null so request publicKey");
            CommonHelpers.requestVaultPublicKey(creditCardInfo.getUpServerURL(), creditCardInfo.getUserInfo().getUserID(),
                    creditCardInfo.getAppServiceID(), creditCardInfo.getCountry(),
                    saAccessToken, vaultInfo.getRequestId(), creditCardInfo.getLanguage(), requestCallback);
        } else if (!TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(dataEncryptKey)) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] process have vault SA token, Public, Hmac so bind vault service");
            Intent vaultBinding = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE");
            vaultBinding.setPackage(getPackageName());
            // Binding through the application context ties the connection to the process rather
            // than to this activity; the 5 s timeout is queued immediately after and is cancelled
            // in onDestroy.
            getApplicationContext().bindService(vaultBinding, serviceConnection, Context.BIND_AUTO_CREATE);
            httpRequestHandler.postDelayed(loadServiceTimeOut, 5000L);
        } else {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] vault hmacKey is null so request hmacKey");
            // A fresh 43-character key is generated whenever this branch runs, even if
            // dataEncryptKey was set. It is stored under the service-prefixed cache key so the
            // next loadVaultCache picks up the same key that was sent with the HMAC request.
            dataEncryptKey = CommonHelpers.randomKey(43);
            JspCacheManager.getInstance().putCachedPage(creditCardInfo.getAppServiceID() + "VAULT_CACHE_DATA_ENCRYT_KEY", dataEncryptKey);
            CommonHelpers.requestVaultHmacKey(creditCardInfo.getUpServerURL(), publicKey, dataEncryptKey, creditCardInfo.getUserInfo().getUserID(),
                    creditCardInfo.getAppServiceID(), creditCardInfo.getCountry(), saAccessToken, vaultInfo.getRequestId(), creditCardInfo.getLanguage(), requestCallback);
        }
    }

    @Override
    public final String getProperty(String key) {
        // Properties are scoped by AppServiceKey, which onCreate fills with the service ID, "_"
        // and 10 random characters when the caller supplied none; onDestroy removes that scope for
        // most callers.
        return CommonUtil.getProperty(creditCardInfo.getAppServiceKey(), key);
    }

    @Override
    public final void setProperty(String key, String Values) {
        CommonUtil.setProperty(creditCardInfo.getAppServiceKey(), key, Values);
    }

    @Override
    public final String isDarkThemeOn() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] isDarkThemeOn");
        // The page receives the answer as the text "true" or "false", not as a boolean.
        return CommonUtil.isDarkMode(this) ? "true" : "false";
    }

    @Override
    public final void receivePaymentResultError(String errorId, String errorCode) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] receivePaymentResultError, errorId = " + errorId + ", errorMessage = " + errorCode);
        // The error dialog is built in a runnable with selector 1 and posted, so it is shown from
        // the handler's thread rather than the caller's.
        androidx.appcompat.app.CardErrorRunnable showErrorDialog = new androidx.appcompat.app.CardErrorRunnable(1, this, errorId, errorCode);
        progressBarHandler.post(showErrorDialog);
    }

    @Override
    public final void receiveCreditCardResult(String result, String errorCode) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] receiveCreditCardResult");
        PaymentLaunchTask pg = new PaymentLaunchTask(this, result, 1);
        progressBarHandler.post(pg);
        setResult(1);
        if (TextUtils.isEmpty(errorCode)) {
            finish();
        } else {
            loadingBarOn("");
            try {
                loadVaultCache(creditCardInfo.getAppServiceID());
                JSONObject result_data = new JSONObject(errorCode);
                String requestId = result_data.getString("requestId");
                String billingCardId = result_data.getString("cardId");
                // This local shadows the field, which is why the branches below write
                // this.creditCardInfo to reach the parsed billing data.
                String creditCardInfo = result_data.getString("cardInfo");
                String extraCreditCardInfo = result_data.getString("extraInfo");
                requestType = 1001;
                vaultInfo = new CreditCardVaultInfo();
                vaultInfo.setRequestId(requestId);
                vaultInfo.setBillingCardId(billingCardId);
                vaultInfo.setCreditCardInfo(creditCardInfo);
                vaultInfo.setExtraCreditCardInfo(extraCreditCardInfo);
                if (TextUtils.isEmpty(saAccessToken)) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] vault mAccess_token is null so request SA token");
                    requestSaToken();
                } else if (TextUtils.isEmpty(publicKey)) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] vault publicKey is null so request publicKey");
                    CommonHelpers.requestVaultPublicKey(this.creditCardInfo.getUpServerURL(), this.creditCardInfo.getUserInfo().getUserID(),
                            this.creditCardInfo.getAppServiceID(), this.creditCardInfo.getCountry(),
                            saAccessToken, vaultInfo.getRequestId(), this.creditCardInfo.getLanguage(), requestCallback);
                } else if (!TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(dataEncryptKey)) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] process have vault SA token, Public, Hmac so bind vault service");
                    Intent vaultBinding = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE");
                    vaultBinding.setPackage(getPackageName());
                    getApplicationContext().bindService(vaultBinding, serviceConnection, Context.BIND_AUTO_CREATE);
                    httpRequestHandler.postDelayed(loadServiceTimeOut, 5000L);
                } else {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] vault hmacKey is null so request hmacKey or dataEncryptionKey");
                    dataEncryptKey = CommonHelpers.randomKey(43);
                    JspCacheManager.getInstance().putCachedPage(this.creditCardInfo.getAppServiceID() + "VAULT_CACHE_DATA_ENCRYT_KEY", dataEncryptKey);
                    CommonHelpers.requestVaultHmacKey(this.creditCardInfo.getUpServerURL(), publicKey,
                            dataEncryptKey, this.creditCardInfo.getUserInfo().getUserID(), this.creditCardInfo.getAppServiceID(),
                            this.creditCardInfo.getCountry(), saAccessToken, vaultInfo.getRequestId(), this.creditCardInfo.getLanguage(), requestCallback);
                }
            } catch (Exception ex) {
                CommonHelpers.logError("[CreditCardRegisterActivity] sendCreditCardVaultInfo error : " + ex.toString());
                finish();
            }
        }
    }

    @Override
    public final void confirmPassword(String requestPassword) {
        // Same posted task type as the card result, with mode 0 carrying the password request.
        PaymentLaunchTask pg = new PaymentLaunchTask(this, requestPassword, 0);
        progressBarHandler.post(pg);
    }

    @Override
    public final void putUrecaLog(String jsonString) {
        // urecaLog is the shared UrecaLogInfo instance obtained in onCreate; entries collect there
        // until onPause sends them.
        urecaLog.putJson(jsonString);
        CommonHelpers.logInfo("[CreditCardRegisterActivity] putUrecaLog(jsonString: " + jsonString + ")");
    }

    @Override
    public final void putUrecaLog(String logKey, String logValue) {
        urecaLog.putValue(logKey, logValue);
        CommonHelpers.logInfo("[CreditCardRegisterActivity] putUrecaLog(jsonString: " + logValue + ")");
    }

    @Override
    public final void isCardCaptureAvailable(String country) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] isCardCaptureAvailable, caller = " + creditCardInfo.getCaller());
        if (CommonUtil.isPackageExist(this, "com.samsung.android.spay")) {
            if (!"USA".equals(country)) {
                CardCaptureHandler2 cardCaptureHandler = new CardCaptureHandler2(this);
                cardCaptureHandler.requestCardCapture("", true);
            } else {
                webView.loadUrl("javascript:window.android.cardCaptureResult('true')");
            }
        } else {
            webView.loadUrl("javascript:window.android.cardCaptureResult('false')");
        }
    }

    @Override
    public final void deletePaymentInfo(String vaultCardId) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] deletePaymentInfo : " + vaultCardId);
        CommonUtil.deletePaymentInfo(getApplicationContext(), vaultCardId);
    }

    @Override
    public final void onCardCaptureResult(boolean result) {
        // Forwards the capture outcome to the page as the quoted text 'true' or 'false'.
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onCardCaptureResult, result = " + result + " , caller = " + creditCardInfo.getCaller());
        if (result) {
            webView.loadUrl("javascript:window.android.cardCaptureResult('true')");
        } else {
            webView.loadUrl("javascript:window.android.cardCaptureResult('false')");
        }
    }

    /**
     * The interface requires these callbacks; this activity takes no action on them.
     */
    @Override
    public final void onPengtaiResult(boolean result, String paymentResult) {
    }

    @Override
    public final void onSamsungPayResult(boolean result, String authSignature) {
    }

    @Override
    public final String getVaultId3DS2() {
        // Empty unless onCreate took the direct WebView path with a vaultCardId extra.
        return vaultIdFor3DS;
    }

    @Override
    public final String getCustomTabUUID() {
        return m_customTabUUID;
    }

    /**
     * Shows the register page once its markup is available. setupWebView calls it directly with a
     * cached copy. A null or empty value shows the network error dialog instead. The base URL
     * "<server>/up-web/" makes relative links in the markup resolve against the payment server,
     * and only freshly downloaded markup is cached, under getCacheKey.
     */
    public final void onJspDownloaded(Object jspData, int versionCode, boolean isFromCache) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] downloadJSPComplete");
        loadingBarOff();
        if (jspData == null || "".equals(jspData)) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] downloadJSPComplete, JSP is null/empty");
            BaseActivity.showErrorDialog(CreditCardRegisterActivity.this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                    getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
        } else {
            urecaLog.selectLogServer(creditCardInfo.getUpServerURL());
            // -1 marks a cached page in the log; a download reports its real version code.
            urecaLog.setVersionInfo(isFromCache ? -1 : versionCode);
            String jsp = String.valueOf(jspData);
            webView.loadDataWithBaseURL(creditCardInfo.getUpServerURL() + "/up-web/", jsp, "text/html", "UTF-8", null);
            webView.requestFocus(View.FOCUS_DOWN);
            if (!isFromCache) {
                JspCacheManager.getInstance().putCachedPage(getCacheKey(), jsp);
            }
        }
    }

    /**
     * The SA token key has no service prefix, so one cached token serves every service, while the
     * public, HMAC and data-encryption keys are stored per service ID. Absent entries leave the
     * fields null or empty, which the TextUtils.isEmpty checks in the vault methods treat as
     * "fetch this step".
     */
    public final void loadVaultCache(String service) {
        saAccessToken = JspCacheManager.getInstance().getMemoryCachedPage("VAULT_CACHE_SA_TOKEN");
        publicKey  = JspCacheManager.getInstance().getMemoryCachedPage(service + "VAULT_CACHE_PUBLIC_KEY");
        hmacKey = JspCacheManager.getInstance().getMemoryCachedPage(service + "VAULT_CACHE_HMAC_KEY");
        dataEncryptKey  = JspCacheManager.getInstance().getMemoryCachedPage(service + "VAULT_CACHE_DATA_ENCRYT_KEY");
    }

    @Override
    public final void androidAuthPG(String requestType, String url, String param, String encoding, String pgOption) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] androidAuthPG, requestType = " + requestType + ", url = " + url + ", param = " + param + ", encoding = " + encoding + ", pgOption = " + pgOption);
        PaymentAuthRunnable pgRunnable = CommonHelpers.gatewayRunnable(this, creditCardInfo.getUpServerURL(),
                requestType, url, param, encoding, pgOption);
        progressBarHandler.post(pgRunnable);
    }

    @Override
    public final void showToast(String toastMsg) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] showToast, message = " + toastMsg);
        Toast.makeText(CreditCardRegisterActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void callBrowser(String url) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] callBrowser, url = " + url);
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setDataAndType(Uri.parse(url), "text/html");
        startActivity(browser);
    }

    @Override
    public final void updateVaultCardInfo(String cardData) {
        try {
            loadVaultCache(creditCardInfo.getAppServiceID());
            JSONObject cardInfo = new JSONObject(cardData);
            String requestId = cardInfo.getString("requestId");
            String vaultCardId = cardInfo.getString("vaultCardId");
            String creditCardData = cardInfo.getString("cardInfo");
            String extraCreditCardData = cardInfo.getString("extraInfo");
            requestType = 1007;
            vaultInfo = new CreditCardVaultInfo();
            vaultInfo.setRequestId(requestId);
            vaultInfo.setCreditCardInfo(creditCardData);
            vaultInfo.setExtraCreditCardInfo(extraCreditCardData);
            vaultInfo.setVaultCardId(vaultCardId);
            if (TextUtils.isEmpty(saAccessToken)) {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] vault mAccess_token is null so request SA token");
                requestSaToken();
            } else if (TextUtils.isEmpty(publicKey)) {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] vault publicKey is null so request publicKey");
                CommonHelpers.requestVaultPublicKey(this.creditCardInfo.getUpServerURL(), this.creditCardInfo.getUserInfo().getUserID(),
                        this.creditCardInfo.getAppServiceID(), this.creditCardInfo.getCountry(),
                        saAccessToken, vaultInfo.getRequestId(), this.creditCardInfo.getLanguage(), requestCallback);
            } else if (!TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(dataEncryptKey)) {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] process have vault SA token, Public, Hmac so bind vault service");
                Intent vaultBinding = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE");
                vaultBinding.setPackage(getPackageName());
                getApplicationContext().bindService(vaultBinding, serviceConnection, Context.BIND_AUTO_CREATE);
                httpRequestHandler.postDelayed(loadServiceTimeOut, 5000L);
            } else {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] vault hmacKey is null so request hmacKey");
                dataEncryptKey = CommonHelpers.randomKey(43);
                JspCacheManager.getInstance().putCachedPage(this.creditCardInfo.getAppServiceID() + "VAULT_CACHE_DATA_ENCRYT_KEY", dataEncryptKey);
                CommonHelpers.requestVaultHmacKey(this.creditCardInfo.getUpServerURL(), publicKey,
                        dataEncryptKey, this.creditCardInfo.getUserInfo().getUserID(), this.creditCardInfo.getAppServiceID(),
                        this.creditCardInfo.getCountry(), saAccessToken, vaultInfo.getRequestId(), this.creditCardInfo.getLanguage(), requestCallback);
            }
        } catch (Exception ex) {
            CommonHelpers.logError("[CreditCardRegisterActivity] sendCreditCardVaultInfo error : " + ex.toString());
            finish();
        }
    }

    @Override
    public final void showDatePicker(String year, String month, String day) {
        // On the first call lastDatePickerTime is 0, so the difference is the time since boot,
        // which is normally far above 2000.
        long diffTime = SystemClock.elapsedRealtime() - lastDatePickerTime;
        CommonHelpers.logInfo("[CreditCardRegisterActivity] showDatePicker() - time = " + diffTime);
        if (diffTime < 2000) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] showDatePicker() - return multi click");
            return;
        }
        lastDatePickerTime = SystemClock.elapsedRealtime();

        CommonHelpers.logInfo("[CreditCardRegisterActivity] showDatePicker(" + year + "," + month + "," + day + ")");
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) {
            Calendar calendar = Calendar.getInstance();
            createYear = calendar.get(Calendar.YEAR);
            createMonth = calendar.get(Calendar.MONTH);
            createDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            createYear = Integer.parseInt(year);
            createMonth = Integer.parseInt(month) - 1;
            createDay = Integer.parseInt(day);
        }
        openDatePickerDialog();
    }

    public final void openDatePickerDialog() {
        // Any dialog still showing is dismissed first, so only one picker is ever on screen;
        // onConfigurationChanged relies on this to rebuild the picker.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
        }
        ExpiryDateSetListener expiryDateSetListener = new ExpiryDateSetListener(this, 0);
        datePickerDialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                expiryDateSetListener, createYear, createMonth, createDay);
        datePickerDialog.show();
    }

    @Override
    public final void loadComplete() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] loadComplete");
        // The page reporting completion cancels the 60 s load timeout posted by setupWebView.
        progressBarHandler.removeCallbacks(timeOutCardRegisterPage);
    }

    @Override
    public final void onSelfUpdateResult(boolean result) {
    }

    /**
     * saRequest is kept in a field so the helper and its callback (mode 0) stay referenced while
     * the token request is pending; appContext comes from onCreate.
     */
    public final void requestSaToken() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] requestSAtoken");
        AccountAuthCallback callback = new AccountAuthCallback(this, 0);
        saRequest = new CallbackHelper(appContext, callback);
        AccessTokenRequest accountAuth = new AccessTokenRequest(appContext, saRequest);
        accountAuth.request();
    }

    /**
     * Prepares the WebView and shows the register page. JavaScript is enabled, ClipboardBridge is
     * exposed to the page as "NativeAndroid", text zoom is fixed at 100 % so the system font scale
     * does not change the layout, and autofill is disabled. The page comes from the memory cache
     * only when the caller is "payment" (any case) and a cached copy exists; otherwise it is
     * downloaded.
     */
    public final void setupWebView() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] setCreditCardRegisterWebView");
        webView = findViewById(R.id.webView);
        creditCardInfo.getUpServerURL();
        webView.setWebViewClient(new PaymentWebViewClient(this, progressBarHandler));
        webView.setWebChromeClient(new UnifiedPaymentJsHandler(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ClipboardBridge(CreditCardRegisterActivity.this), "NativeAndroid");
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        CommonUtil.disableAutofill(webView);
        BaseActivity.setWebViewDebugMode();
        webView.setFocusable(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setFocusableInTouchMode(true);
        webView.setOnTouchListener(new NoTouchListener(0));

        CommonHelpers.logInfo("[CreditCardRegisterActivity] callCreditCardRegisterPage");
        webView.setVisibility(View.VISIBLE);
        String path;
        // A display type of "T" selects the tablet page; every other value, including null,
        // selects the mobile page.
        if ("T".equals(creditCardInfo.getDeviceInfo().getDisplayType())) {
            path = creditCardInfo.getUpServerURL() + "/up-web/v5/tablet/register_creditcard.do";
        } else {
            path = creditCardInfo.getUpServerURL() + "/up-web/v5/mobile/register_creditcard.do";
        }
        String cached_jsp = JspCacheManager.getInstance().getMemoryCachedPage(getCacheKey());
        String caller = creditCardInfo.getCaller();
        if (!TextUtils.isEmpty(cached_jsp) && !TextUtils.isEmpty(caller) && "payment".equalsIgnoreCase(caller)) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] cached_jsp != null, will use cached JSP.");
            onJspDownloaded(cached_jsp, -1, true);
        } else {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] cached_jsp == null, or caller == " + caller);
            loadingBarOn(null);
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            // headerType and headerValue are parallel arrays: the request pairs them by index, so
            // both must keep the same length and order.
            bundle.putStringArray("headerType", new String[]{"Content-Type", "ClientVersion"});
            bundle.putStringArray("headerValue", new String[]{"application/json",
                    creditCardInfo.getLibraryVersion()});
            String billingInfo = CommonUtil.convertObjectToString(creditCardInfo);
            bundle.putString("billingVoInfo", billingInfo);
            RequestRunnable requestRunnable = new RequestRunnable(
                    progressBarHandler, 4, bundle);
            // The download runs on a new thread, off the main thread. The 60 s timeout starts at
            // the same moment and is cancelled by loadComplete or onDestroy.
            new Thread(requestRunnable).start();
            progressBarHandler.postDelayed(timeOutCardRegisterPage, 60000L);
        }
    }

    public final String getCacheKey() {
        // Fields are joined with no separator, for example country "USA", service "svc", language
        // "en" and server "srv" give "USAsvcenrsrvRegisterCreditCard"; a change in any of them
        // gives a separate cache entry.
        return creditCardInfo.getCountry() + creditCardInfo.getAppServiceID() + creditCardInfo.getLanguage() +
                creditCardInfo.getUpServerURL() + "RegisterCreditCard";
    }

    @Override
    public final void loadingBarOn(String paramY) {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] loadingBarOn setY : " + paramY);
        if (!TextUtils.isEmpty(paramY) && progressBar != null) {
            try {
                int px = CommonUtil.dpToPx(this, Integer.valueOf(paramY));
                int offset = (px / 2 + progressBar.getHeight());
                int displayHeight = CommonUtil.getDisplayHeight(this) - offset;
                progressBar.setY(displayHeight);
                progressBar.requestLayout();
            } catch (Exception e) {
                CommonHelpers.logError("[CreditCardRegisterActivity] loadingBarOn convert error : " + e.toString());
            }
        }
        if (progressBar != null) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] setVisibility : true");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void loadingBarOff() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] try loadingBarOff");
        // Hides the bar only while it is shown, so repeated calls are harmless.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
            CommonHelpers.logInfo("[CreditCardRegisterActivity] setVisibility : false");
        }
    }

    @Override
    public final void showApplicationSetting() {
        // Opens this app's system details screen; FLAG_ACTIVITY_NEW_TASK lets it start as its own
        // task.
        Intent applicationSettingIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        applicationSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        applicationSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(applicationSettingIntent);
    }

    @Override
    public final void onBackPressed() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] try onBackPressed");
        // Back is forwarded to the page only while no loading bar is visible.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] onBackPressed");
            if (webView == null) {
                return;
            }
        } else {
            if (progressBar != null || webView == null) {
                return;
            }
            CommonHelpers.logInfo("[CreditCardRegisterActivity] onBackPressed");
        }
        webView.loadUrl("javascript:window.android.onBackPressed()");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onConfigurationChanged");
        if (newConfig != null && currentOrientation != newConfig.uiMode) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] onConfigurationChanged, orientation = " + newConfig.orientation);
            currentOrientation = newConfig.uiMode;
            CommonUtil.setDarkModeStatus(this, getWindow(), webView);
        }
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                openDatePickerDialog();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onCreate");

        setContentView(R.layout.billing_layout);
        progressBar = findViewById(R.id.progressBar);
        requestCallback = new f_2(this, 3);
        httpRequestHandler = new Handler();
        isFromCustomTab = false;
        appContext = getApplicationContext();
        urecaLog = UrecaLogInfo.getInstance();
        vaultIdFor3DS = "";
        m_customTabUUID = "";
        directPayStatus = "";

        CommonHelpers.logInfo("[CreditCardRegisterActivity] getCreditCardInfo");
        String packageName = getIntent().getStringExtra("PACKAGE_NAME");
        String billingData = getIntent().getStringExtra("BILLING_DATA");
        CommonHelpers.logInfo("[CreditCardRegisterActivity] getCreditCardInfo, CreditCardInfo from " + packageName);
        if (billingData != null && !"".equals(billingData) && packageName != null && !"".equals(packageName)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                creditCardInfo = mapper.readValue(billingData, CreditCardInfo.class);
                creditCardInfo = CheckRequestInfo.check(this, creditCardInfo);
            } catch (IOException e) {
                e.printStackTrace();
                CommonHelpers.logError("[CreditCardRegisterActivity] getCreditCardInfo, IOException");
                BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-3");
            }
        } else {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] getCreditCardInfo, invalid CreditCardInfo");
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-4");
        }

        if (creditCardInfo == null) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] getCreditCardInfo, CreditCardInfo is null");
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error-1");
        } else {
            String currentLanguage = CommonUtil.getLanguage(this);
            String billingLanguage = creditCardInfo.getLanguage();
            // The device language replaces the caller's language whenever the two differ without
            // regard to case, so the page and cache key follow the device setting.
            if (currentLanguage != null && currentLanguage.compareToIgnoreCase(billingLanguage) != 0) {
                creditCardInfo.setLanguage(currentLanguage);
            }

            if (TextUtils.isEmpty(creditCardInfo.getAppServiceKey())) {
                // For service "svc" this yields "svc_" followed by 10 random characters, giving
                // this launch its own property scope.
                creditCardInfo.setAppServiceKey(creditCardInfo.getAppServiceID()+"_"+CommonHelpers.randomKey(10));
            }
            CommonHelpers.logInfo("[CreditCardRegisterActivity] AppServiceKey  = " + creditCardInfo.getAppServiceKey());

            Intent intent = getIntent();
            String vaultId3DS = intent.getStringExtra("vaultCardId");
            directPayStatus = intent.getStringExtra("directPay");
            m_customTabUUID = intent.getStringExtra("CUSTOMTAB_UUID");
            CommonHelpers.logInfo("[CreditCardRegisterActivity] CustomTabsHelper  = "
                    + PaymentUtil.isCountrySupported(this, creditCardInfo.getCountry(), vaultId3DS)+", isVault3DS2 : ");
            // When supported, the custom-tab checkout is prepared instead of loading the page
            // here: a GET to the checkout uuids endpoint with the user's auth headers runs on a
            // new thread, and the response goes to CardRegisterResultCallback with mode 0. Without
            // a user ID the network error dialog is shown instead.
            if (PaymentUtil.isCountrySupported(this, creditCardInfo.getCountry(), vaultId3DS)) {
                String userId_forTab = creditCardInfo.getUserInfo().getUserID();
                if (userId_forTab != null && !userId_forTab.isEmpty()) {
                    loadingBarOn(null);
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId = " + userId_forTab);

                    Bundle bundle = new Bundle();
                    String path = creditCardInfo.getUpServerURL() + "/up-api/payment/checkout/uuids";

                    bundle.putString("path", path);
                    bundle.putStringArray("headerType", new String[]{
                        "Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-osp-country", "x-up-version"});
                    // The app's own version code is sent as the x-up-version header and also
                    // handed to the callback.
                    int versionCode = CommonUtil.getAppVersionCode(this);
                    bundle.putStringArray("headerValue", new String[]{
                        "application/json", "application/json", creditCardInfo.getUserInfo().getAccessToken(), creditCardInfo.getUserInfo().getUserID(),
                        creditCardInfo.getAppServiceID(), creditCardInfo.getUserInfo().getAuthAppID(), creditCardInfo.getCountry(), Integer.toString(versionCode)});
                    CardRegisterResultCallback callback = new CardRegisterResultCallback(CreditCardRegisterActivity.this, versionCode, 0);
                    RequestRunnable requestRunnable = new RequestRunnable("GET", bundle, callback);
                    new Thread(requestRunnable).start();
                } else {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, userId is invalid.");
                    try {
                        BaseActivity.showErrorDialog(CreditCardRegisterActivity.this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                                getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        CommonHelpers.logInfo("[CreditCardRegisterActivity] setUserIdForCustomTab, IllegalStateException");
                    }
                }
            } else {
                vaultIdFor3DS = intent.getStringExtra("vaultCardId");
                setupWebView();
            }
        }

        if (!CommonUtil.isTabletMode(this)) {
            // The setRequestedOrientation override below skips this on API 26, so phones stay
            // rotatable there.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult ResultCode : " + resultCode);
        String arg = "";
        String cardNumber = "";
        String expirationDate = "";
        switch (requestCode) {
            case 5:
                // For request 5, result 1 passes PG_COMPLETE as a quoted JavaScript string (or ''
                // when absent), 2 calls reInit, 3 calls reInitOnFailPayment, and any other code
                // does nothing.
                if (resultCode == 1) {
                    if (data != null) {
                        arg = data.getStringExtra("PG_COMPLETE");
                    }
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult, complete = " + arg);
                    if (TextUtils.isEmpty(arg)) {
                        webView.loadUrl("javascript:window.android.jsAuthPGResult('')");
                    } else {
                        webView.loadUrl("javascript:window.android.jsAuthPGResult(" + toJsStringLiteral(arg) + ")");
                    }
                } else if (resultCode == 2) {
                    webView.loadUrl("javascript:window.android.reInit()");
                } else if (resultCode == 3) {
                    webView.loadUrl("javascript:window.android.reInitOnFailPayment()");
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('true')");
                    webView.setVisibility(View.VISIBLE);
                } else if (resultCode == RESULT_CANCELED) {
                    webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult, Samsung Account user cancel");
                    // A cancelled password check also sets result code 2 for whoever started this
                    // activity.
                    setResult(2);
                } else {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult, Samsung Account failure");
                    if (data != null) {
                        String errorCode = data.getStringExtra("error_code");
                        String errString = data.getStringExtra("error_message");
                        CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult, errorCode = " + errorCode + ", errorMessage = " + errString);
                        // Only the error code "SAC_0105" (any case) opens AccountActivity with
                        // request code 2; any other failure, or a failure to start that screen,
                        // reports 'false' to the page.
                        if (errorCode != null && errorCode.equalsIgnoreCase("SAC_0105")) {
                            try {
                                Intent intent = new Intent(this, AccountActivity.class);
                                intent.putExtra("ACCOUNT_ID", creditCardInfo.getAppServiceID());
                                intent.putExtra("ACCOUNT_TOKEN", creditCardInfo.getUserInfo().getAccessToken());
                                startActivityForResult(intent, 2);
                            } catch (Exception ex) {
                                webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                                CommonHelpers.logError("[CreditCardRegisterActivity] AccountActivity startActivityForResult error " + ex.getMessage());
                            }
                        } else {
                            webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                        }
                    } else {
                        webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('true')");
                    webView.setVisibility(View.VISIBLE);
                } else if (resultCode == RESULT_CANCELED) {
                    webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                    setResult(2);
                } else {
                    webView.loadUrl("javascript:window.android.CreditCardConfirmPasswordResult('false')");
                }
                break;
            case 2000:
                CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult, REQUEST_CUSTOMTAB = " + resultCode);
                // A cancelled custom tab falls back to the in-app page; any other result marks
                // isFromCustomTab so the next onResume queries the checkout status.
                if (resultCode == RESULT_CANCELED) {
                    setupWebView();
                } else {
                    isFromCustomTab = true;
                }
                break;

            case 100:
                if (resultCode == RESULT_OK) {
                    // A successful scan with no data falls back to manual entry.
                    if (data == null) {
                        webView.loadUrl("javascript:window.android.handleOcrManually()");
                        break;
                    }
                    cardNumber = data.getStringExtra("cardNumber");
                    expirationDate = data.getStringExtra("cardDate");
                    cardNumber = cardNumber.trim();
                    expirationDate = expirationDate.trim();

                    try {
                        final String EXPIRATION_DATE_SEPARATOR = "/";
                        String cardNum = cardNumber;
                        String lastFomat = expirationDate.trim();
                        String defaultValue = "";

                        String EXPIRATION_DATE_MONTH = defaultValue;
                        String EXPIRATION_DATE_YEAR = defaultValue;
                        // "08/27" splits into month "08" and year "27"; any text that does not
                        // split into exactly two parts leaves both empty.
                        String[] aryExpirationDate = lastFomat.split(EXPIRATION_DATE_SEPARATOR);
                        if (aryExpirationDate.length == 2) {
                            EXPIRATION_DATE_MONTH = aryExpirationDate[0];
                            EXPIRATION_DATE_YEAR = aryExpirationDate[1];
                        }
                        CommonHelpers.logInfo("[CreditCardRegisterActivity] needOcrEncrypt : " + needOcrEncrypt);

                        JSONObject jsonObject = new JSONObject();
                        // In the encrypted form, spaces are removed ("4111 1111 1111 1111" becomes
                        // 16 digits). The first two groups of four are sent as plain text, while
                        // digits 9–12 and the remainder are RSA-encrypted along with the non-empty
                        // expiry parts, and the matching private key is sent as base64PrivateKey.
                        // With 11 digits or fewer the object stays empty and "{}" is sent.
                        if ("Y".equals(needOcrEncrypt)) {
                            OcrEncrypte ocrEn = new OcrEncrypte();
                            cardNum = cardNum.replace(" ", "");
                            CommonHelpers.logInfo("[CreditCardRegisterActivity] onActivityResult cardNumber.length() : " + cardNum.length());

                            // card numbers shorter than 12 digits are not split and sent
                            if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 11) {
                                String cardNumSort1 = cardNum.substring(0, 4);
                                String cardNumSort2 = cardNum.substring(4, 8);
                                String cardNumCheck1 = cardNum.substring(8, 12);
                                // substring(12) takes every remaining digit, so a 15-digit number
                                // yields a 3-digit last part and a 19-digit number a 7-digit one.
                                String cardNumCheck2 = cardNum.substring(12);

                                cardNumCheck1 = ocrEn.encryptRSA(cardNumCheck1);
                                cardNumCheck2 = ocrEn.encryptRSA(cardNumCheck2);
                                if (!TextUtils.isEmpty(EXPIRATION_DATE_MONTH)) {
                                    EXPIRATION_DATE_MONTH = ocrEn.encryptRSA(EXPIRATION_DATE_MONTH);
                                }
                                if (!TextUtils.isEmpty(EXPIRATION_DATE_YEAR)) {
                                    EXPIRATION_DATE_YEAR = ocrEn.encryptRSA(EXPIRATION_DATE_YEAR);
                                }
                                String privateKey = ocrEn.getPrivateString();
                                jsonObject.put("cardNumber1", cardNumSort1);
                                jsonObject.put("cardNumber2", cardNumSort2);
                                jsonObject.put("cardNumber3", cardNumCheck1);
                                jsonObject.put("cardNumber4", cardNumCheck2);
                                jsonObject.put("expireMM", EXPIRATION_DATE_MONTH);
                                jsonObject.put("expireYY", EXPIRATION_DATE_YEAR);
                                jsonObject.put("base64PrivateKey", privateKey);
                            }
                        } else {
                            // The plain form sends the trimmed number with its spaces kept.
                            jsonObject.put("cardNumber", cardNumber);
                            jsonObject.put("expireMM", EXPIRATION_DATE_MONTH);
                            jsonObject.put("expireYY", EXPIRATION_DATE_YEAR);
                        }
                        String data2 = jsonObject.toString();
                        // Passing the JSON through toJsStringLiteral makes it a single JavaScript
                        // string argument, so quotes inside it cannot end the call early.
                        webView.loadUrl("javascript:window.android.handleOcrResult(" + toJsStringLiteral(data2) + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView.loadUrl("javascript:window.android.handleOcrManually()");
                    }
                } else if (resultCode == 100) {
                    webView.loadUrl("javascript:window.android.handleOcrResult('')");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = PermissionHelper.checkCameraPermission(this);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            boolean shouldShowRational = PermissionHelper.shouldShowCameraRationale(this);
                            CommonHelpers.logInfo("[CreditCardRegisterActivity] his,Manifest.permission.CAMERA ) : " + shouldShowRational);
                            if (!shouldShowRational) {
                                JspCacheManager.getInstance().setCachedPage(this, "OCR_DONOT_SHOW_AGAIN_PERMISSION", "Y");
                            }
                        }
                    }
                } else {
                    webView.loadUrl("javascript:window.android.handleOcrResult('')");
                }
                break;
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public final String loadOcr(String needOcrEncrypt) {
        this.needOcrEncrypt = needOcrEncrypt;
        CommonHelpers.logInfo("[CreditCardRegisterActivity] loadOcr");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = PermissionHelper.checkCameraPermission(this);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                String noShowAgainPermission = JspCacheManager.getInstance().getCachedPage(this, "OCR_DONOT_SHOW_AGAIN_PERMISSION");
                if (!TextUtils.isEmpty(noShowAgainPermission) && noShowAgainPermission.equalsIgnoreCase("Y")
                        && !PermissionHelper.shouldShowCameraRationale(this)) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] CAMERA Permission error - User choose not to see the Perm popup!");
                    return "false";
                }
            }
        }

        Intent intent = new Intent(this, QuramScanActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner instance in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.samsung.android.samsungpay.gear.ui.cardreg.ccr.quram.payment.scannertype", 0);
        startActivityForResult(intent, 100);
        return "true";
    }

    @Override
    public final void onPause() {
        super.onPause();
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onPause");
        urecaLog.sendLogToServer(creditCardInfo.getUserInfo().getUserID(),
                creditCardInfo.getDeviceInfo().getDeviceUID(), creditCardInfo.getDeviceInfo().getMcc(),
                creditCardInfo.getDeviceInfo().getMnc(), creditCardInfo.getDeviceInfo().getCsc(),
                creditCardInfo.getDeviceInfo().getDeviceID());
        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onPause')");
        }
    }

    @Override
    public final String loadPayment() {
        CommonHelpers.logInfo("[CreditCardRegisterActivity] loadPayment");
        // Returns the billing data serialized again, so the page sees the language and
        // AppServiceKey adjustments made in onCreate.
        return CommonUtil.convertObjectToString(creditCardInfo);
    }

    @Override
    public final void onResume() {
        super.onResume();
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onResume");
        if (webView != null && !isFromCustomTab) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onResume')");
        } else if (isFromCustomTab) {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] onResume and finish() with m_customTabUUID" + m_customTabUUID);
            String userId_forTab = creditCardInfo.getUserInfo().getUserID();
            if (userId_forTab != null && !userId_forTab.isEmpty()) {
                loadingBarOn(null);
                CommonHelpers.logInfo("[CreditCardRegisterActivity] get3DS2Ready, userId = " + userId_forTab + "_customTabUUID" + m_customTabUUID);

                Bundle bundle = new Bundle();
                String path = creditCardInfo.getUpServerURL() + "/up-api/payment/checkout/uuids/" + m_customTabUUID;

                bundle.putString("path", path);
                bundle.putStringArray("headerType", new String[]{
                    "Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-osp-country", "x-up-version"});
                int versionCode = CommonUtil.getAppVersionCode(this);
                bundle.putStringArray("headerValue", new String[]{
                    "application/json", "application/json", creditCardInfo.getUserInfo().getAccessToken(), creditCardInfo.getUserInfo().getUserID(),
                    creditCardInfo.getAppServiceID(), creditCardInfo.getUserInfo().getAuthAppID(), creditCardInfo.getCountry(), Integer.toString(versionCode)});
                CardRegisterResultCallback callback = new CardRegisterResultCallback(CreditCardRegisterActivity.this, versionCode, 1);
                RequestRunnable requestRunnable = new RequestRunnable("GET", bundle, callback);
                new Thread(requestRunnable).start();
            } else {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] get3DS2Ready, userId is invalid.");
                try {
                    loadingBarOff();
                    BaseActivity.showErrorDialog(CreditCardRegisterActivity.this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                            getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] get3DS2Ready, IllegalStateException");
                }
            }
        }
        // Reset on every resume, so the checkout query runs only on the first resume after the
        // custom tab returns.
        isFromCustomTab = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onStop");
        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRegisterActivity', 'onStop')");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[CreditCardRegisterActivity] onDestroy");
        progressBarHandler.removeCallbacks(timeOutCardRegisterPage);
        httpRequestHandler.removeCallbacks(loadServiceTimeOut);

        if (webView != null) {
            webView.destroy();
        }
        if (progressBar != null) {
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        if(creditCardInfo != null){
            String caller = creditCardInfo.getCaller();
            if((TextUtils.isEmpty(caller))
                    ||((!caller.equalsIgnoreCase("PAYMENT"))
                    && !caller.equalsIgnoreCase("RetrieveCreditCard"))){
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] remove AppServiceKey  : " + creditCardInfo.getAppServiceKey());
                CommonUtil.removeProperty(creditCardInfo.getAppServiceKey());
            } else {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] AppServiceKey not be cleared - caller : " + caller);
            }
        }

        if (getResources() != null) {
            if (getResources().getConfiguration() != null) {
                // Records the final uiMode for the dark-mode comparison in onConfigurationChanged.
                currentOrientation = getResources().getConfiguration().uiMode;
            }
        }
    }

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
