/*
 * Hosts the payment page in a WebView and answers the page's calls. onCreate parses and checks the
 * request, then setupWebView shows a cached copy of the page or fetches it on a background thread,
 * and onJspDownloaded displays it. The page then calls the bridge methods, which run native flows
 * and send results back by calling window.android functions through runJs. Results of screens
 * started from here arrive in onActivityResult and go to the page the same way. The activity ends
 * through finishWith, which sets the result and finishes on the UI thread.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.WebScreenHandler;

import app.payment.jsbridge.UnifiedPaymentJsHandler;
import app.payment2.ClipboardBridge;
import app.payment2.NoTouchListener;
import app.payment2.PaymentActionTask;
import app.samsungpay.MoMoPaymentLauncher;
import app.samsungpay.SamsungPayCustomInApp;
import app.samsungpay.SamsungPayInApp;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.PermissionHelper;
import com.sec.android.app.billing.unifiedpayment.info.CheckRequestInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;
import com.sec.android.app.billing.unifiedpayment.info.UnifiedPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.info.UrecaLogInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.IPaymentBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.PaymentAuthRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

import java.io.ByteArrayOutputStream;

import payment.webview.PaymentWebViewClient;

/**
 * The payment screen. A caller starts it with PACKAGE_NAME and the payment request as JSON in
 * BILLING_DATA (UnifiedPaymentInfo, checked by CheckRequestInfo); it posts the request to the
 * payment server's payment page ({up}/up-web/v5/{mobile|tablet}/payment.do) and shows the page,
 * which drives the payment through this bridge (UnifiedPaymentJsHandler). Results: 1 paid
 * (PAYMENT_RECEITE, SIGNATURE), 2 cancelled, 3 failed (ERROR_ID, ERROR_MESSAGE), 4 pending.
 * Requests: 1 and 2 password confirmation (account app, own account page; 7 and 8 with the confirm-password
 * mode on), 5 payment gateway, 10 the AirPay wallet's bridge (AirPayInApp): PaymentActionTask starts them;
 * 101 card registration and 102 card list, whose results reload the page (reInit).
 */
public class PaymentActivity extends BaseActivity implements IPaymentBridge, IResponseCallback {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set only once onCreate has parsed and checked BILLING_DATA. Bridge methods read it directly;
     * this holds because the page is loaded only after that point.
     */
    public UnifiedPaymentInfo unifiedPaymentInfo;
    public String upServerUrl = "";
    public String currentCountry = "";
    /**
     * Starts from the request's confirmPasswordYN ("Y" gives true; "N" or null gives false) and is
     * replaced by the page's choice in confirmPassword.
     */
    public boolean confirmPasswordFlag = false;
    public SamsungPayInApp samsungPayInApp;
    public SamsungPayCustomInApp paymentCardRequest;
    public UrecaLogInfo urecaLog;
    /**
     * Names the page's JS function waiting for a permission answer. checkPermission sets it and
     * onRequestPermissionsResult clears it once answered.
     */
    public String permissionCallback;
    /**
     * Passed to the WebView client, to RequestRunnable for the page download and to the gateway
     * runnables that the androidAuth methods post.
     */
    public final WebScreenHandler handler = new WebScreenHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonHelpers.logInfo("[PaymentActivity] onCreate");
        setContentView(R.layout.billing_layout);
        progressBar = findViewById(R.id.progressBar);
        urecaLog = UrecaLogInfo.getInstance();
        String packageName = getIntent().getStringExtra("PACKAGE_NAME");
        String billingData = getIntent().getStringExtra("BILLING_DATA");
        // Both extras are required. A missing one ends with error 1002 before any request state is
        // set, so the WebView is never set up.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(billingData)) {
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error");
            return;
        }
        // A Jackson parse error is only logged. unifiedPaymentInfo then stays null, as it does
        // when CheckRequestInfo.check returns null, and the check below sends the same 1002 error.
        try {
            unifiedPaymentInfo = CheckRequestInfo.check(this, new ObjectMapper().readValue(billingData, UnifiedPaymentInfo.class));
        } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] BILLING_DATA : " + e.getMessage());
        }
        if (unifiedPaymentInfo == null) {
            BaseActivity.sendErrorMessage(this, "1002", "Invalid Parameter Error");
            return;
        }
        upServerUrl = unifiedPaymentInfo.getBillingServerInfo().getUpServerURL();
        currentCountry = unifiedPaymentInfo.getServiceStoreInfo().getCountry();
        confirmPasswordFlag = "Y".equals(unifiedPaymentInfo.getPaymentInfo().getConfirmPasswordYN());
        setupWebView();
    }

    /**
     * The cache key joins country, service id, language and server URL with no separator, then
     * appends "Payment". For example, country KR, service abc, language ko and server s give
     * "KRabckosPayment". A change in any part reads and writes a different cache entry.
     */
    public final String getCacheKey() {
        return currentCountry + unifiedPaymentInfo.getAppServiceID() + unifiedPaymentInfo.getDeviceInfo().getLanguage()
                + upServerUrl + "Payment";
    }

    public final void setupWebView() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new PaymentWebViewClient(this, handler));
        webView.setWebChromeClient(new UnifiedPaymentJsHandler(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes ClipboardBridge to the page as window.NativeAndroid.
        webView.addJavascriptInterface(new ClipboardBridge(this), "NativeAndroid");
        // Fixes text zoom at 100% so the system font size does not rescale the page.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        CommonUtil.disableAutofill(webView);
        BaseActivity.setWebViewDebugMode();
        webView.setOnTouchListener(new NoTouchListener(3));
        // When a page is cached under the same key, it is shown at once and the network fetch is
        // skipped; version -1 marks it as coming from the cache.
        String cached = JspCacheManager.getInstance().getCachedPage(this, getCacheKey());
        if (!TextUtils.isEmpty(cached)) {
            onJspDownloaded(cached, -1, true);
            return;
        }
        // Display type "T" picks the tablet page; any other value, null included, picks the mobile
        // one.
        String page = "T".equals(unifiedPaymentInfo.getDeviceInfo().getDisplayType()) ? "/up-web/v5/tablet/payment.do"
                : "/up-web/v5/mobile/payment.do";
        Bundle bundle = new Bundle();
        bundle.putString("path", upServerUrl + page);
        bundle.putStringArray("headerType", new String[]{"Content-Type", "ClientVersion"});
        // The ClientVersion header carries this app's version code, or an empty string when the
        // request has no device info.
        bundle.putStringArray("headerValue", new String[]{"application/json", unifiedPaymentInfo.getDeviceInfo() == null
                ? "" : String.valueOf(CommonUtil.getAppVersionCode(this))});
        // The serialized request goes with the path and headers. The fetch runs on its own thread,
        // and the progress bar shown next is hidden in onJspDownloaded.
        bundle.putString("billingVoInfo", CommonUtil.convertObjectToString(unifiedPaymentInfo));
        loadingBarOn("");
        new Thread(new RequestRunnable(handler, 4, bundle)).start();
    }

    /** The payment page arrived (or came from the cache): show it, and cache a fresh one. */
    public final void onJspDownloaded(Object page, int version, boolean fromCache) {
        loadingBarOff();
        // A null or empty page shows the network error dialog and leaves the WebView blank. A
        // cached page never arrives here empty, because setupWebView checks it before calling.
        if (page == null || "".equals(page)) {
            BaseActivity.showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                    getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
            return;
        }
        urecaLog.selectLogServer(upServerUrl);
        // The log gets -1 for a cached page, so a server version is recorded only for a fresh
        // download.
        urecaLog.setVersionInfo(fromCache ? -1 : version);
        // The base URL {up}/up-web/ makes the page's relative links and scripts resolve against
        // the payment server.
        webView.loadDataWithBaseURL(upServerUrl + "/up-web/", String.valueOf(page), "text/html", "UTF-8", null);
        // Only a fresh download is written to the cache, so showing a cached page does not rewrite
        // it.
        if (!fromCache) {
            JspCacheManager.getInstance().setCachedPage(this, getCacheKey(), String.valueOf(page));
        }
    }

    /**
     * Calls window.android.<call> in the page. Posting to the WebView runs the call on its UI
     * thread, so callers on any thread can use this. It does nothing before setupWebView has set
     * webView.
     */
    private void runJs(String call) {
        if (webView != null) {
            webView.post(() -> webView.loadUrl("javascript:window.android." + call));
        }
    }

    /**
     * Turns a value into a JavaScript string literal for use as an argument, with null sent as "".
     * For example, a"b becomes "a\"b".
     */
    private static String quote(String value) {
        return JSONObject.quote(value == null ? "" : value);
    }

    /**
     * Sets the result and finishes together on the UI thread, in that order, so bridge methods
     * called from other threads can end the screen.
     */
    private void finishWith(int resultCode, Intent data) {
        runOnUiThread(() -> {
            setResult(resultCode, data);
            finish();
        });
    }

    /**
     * Counts a package as installed when the package manager finds it by that name;
     * NameNotFoundException means it is not installed.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The carrier, GPS, KCB and PG methods each post a gateway runnable to handler. Carrier and
     * KCB pass the page's data as what to load, GPS posts data to url, and PG passes all of the
     * page's arguments through.
     */
    @Override
    public void androidAuthCarrier(String data) {
        CommonHelpers.logInfo("[PaymentActivity] androidAuthCarrier");
        handler.post(CommonHelpers.gatewayRunnable(this, upServerUrl, "loadUrl", data, "", "UTF-8", "carrier"));
    }

    @Override
    public void androidAuthGPS(String url, String data) {
        CommonHelpers.logInfo("[PaymentActivity] androidAuthGPS, url = " + url);
        handler.post(CommonHelpers.gatewayRunnable(this, upServerUrl, "post", url, data, "UTF-8", "gps"));
    }

    @Override
    public void androidAuthKCB(String data) {
        CommonHelpers.logInfo("[PaymentActivity] androidAuthKCB");
        handler.post(CommonHelpers.gatewayRunnable(this, upServerUrl, "loadUrl", data, "", "UTF-8", "kcb"));
    }

    @Override
    public void androidAuthPG(String pgName, String authUrl, String authData, String returnUrl, String extra) {
        CommonHelpers.logInfo("[PaymentActivity] androidAuthPG, pg = " + pgName + ", url = " + authUrl);
        handler.post(CommonHelpers.gatewayRunnable(this, upServerUrl, pgName, authUrl, authData, returnUrl, extra));
    }

    @Override
    public void androidStartAirPay(String data, String callback) {
        // Starts PaymentActionTask in mode 3 on the UI thread; the callback argument is not passed
        // on.
        runOnUiThread(new PaymentActionTask(this, data, 3));
    }

    @Override
    public void androidStartMomoPay(String data) {
        try {
            // Malformed JSON from the page is only logged, and nothing is sent back to the page.
            MoMoPaymentLauncher.launchMoMoPayment(this, new JSONObject(data));
        } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] androidStartMomoPay : " + e.getMessage());
        }
    }

    @Override
    public void androidStartPengtai(String data, String callback) {
        runOnUiThread(new PaymentActionTask(this, data, callback));
    }

    @Override
    public void androidStartSamsungPay(String merchantId, String orderId, String amount, String currency, String productName, String callback) {
        CommonHelpers.logInfo("[PaymentActivity] androidStartSamsungPay, order = " + orderId);
        // PaymentAuthRunnable takes its arguments in its own order: orderId before merchantId, and
        // currency before amount, then the service id.
        handler.post(new PaymentAuthRunnable(this, upServerUrl, orderId, merchantId, currency, amount,
                unifiedPaymentInfo.getAppServiceID(), 1));
    }

    @Override
    public void callBrowser(String url) {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setDataAndType(Uri.parse(url), "text/html");
        startActivity(browser);
    }

    @Override
    public void cancelPayment() {
        CommonHelpers.logInfo("[PaymentActivity] cancelPayment");
        finishWith(2, null);
    }

    @Override
    public void cancelPaymentForFamilyRequest() {
        CommonHelpers.logInfo("[PaymentActivity] cancelPaymentForFamilyRequest");
        // FAMILY_REQUEST lets the caller tell this cancel apart from a plain one; the result code
        // is still 2.
        Intent data = new Intent();
        data.putExtra("FAMILY_REQUEST", true);
        finishWith(2, data);
    }

    @Override
    public void checkPermission(String permission, String callback) {
        // If the permission is already granted, the callback gets 'true' at once. Otherwise the
        // callback waits in permissionCallback for the system's answer.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            runJs(callback + "('true')");
            return;
        }
        permissionCallback = callback;
        PermissionHelper.requestPaymentPermissions(this, new String[]{permission});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 with a waiting callback is answered. The first grant result decides,
        // and an empty result (an interrupted request) counts as not granted.
        if (requestCode == 3 && permissionCallback != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            runJs(permissionCallback + "('" + granted + "')");
            // Cleared so that a later permission result cannot call the same function a second
            // time.
            permissionCallback = null;
        }
    }

    @Override
    public String checkSession() {
        // Returns "true" when the request holds a non-empty access token and "false" otherwise;
        // updateTokenResult can change the answer later.
        return String.valueOf(!TextUtils.isEmpty(unifiedPaymentInfo.getUserInfo().getAccessToken()));
    }

    @Override
    public void confirmPassword(String data, boolean checked) {
        CommonHelpers.logInfo("[PaymentActivity] confirmPassword");
        // The page's checkbox replaces the flag taken from the request before PaymentActionTask in
        // mode 0 starts the confirmation. Its outcome returns through onActivityResult.
        confirmPasswordFlag = checked;
        runOnUiThread(new PaymentActionTask(this, data, 0));
    }

    @Override
    public void deletePaymentInfo(String paymentInfo) {
        CommonUtil.deletePaymentInfo(getApplicationContext(), paymentInfo);
    }

    @Override
    public String getClientInformation(String key) {
        try {
            // Any device-info field can be read by its JSON key. An unknown key or a failed
            // conversion gives "".
            return CommonUtil.convertObjectToJSONObject(unifiedPaymentInfo.getDeviceInfo()).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only when there is an active network and it uses the given transport. A missing
     * ConnectivityManager or no active network gives false.
     */
    private boolean transportActive(int transport) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(transport);
    }

    @Override
    public String getMobileData() {
        // Answers "Y" only when the active network is cellular, so while Wi-Fi is the active
        // network this is "N" even with mobile data on.
        return transportActive(NetworkCapabilities.TRANSPORT_CELLULAR) ? "Y" : "N";
    }

    @Override
    public String getMobileNetWorkStatus() {
        return CommonUtil.getNetworkStatus(this);
    }

    @Override
    public String getWIFIStatus() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
        return wifi != null && wifi.isWifiEnabled() ? "Y" : "N";
    }

    @Override
    public void setDeviceWIFI(String enabled) {
        // Opens the system Wi-Fi panel only when the wanted state differs from the current one;
        // the user switches it there. For example, "Y" with Wi-Fi off opens the panel, while "Y"
        // with Wi-Fi on does nothing.
        if ("Y".equals(enabled) != "Y".equals(getWIFIStatus())) {
            startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        }
    }

    @Override
    public String getPaymentMethodNumber(String key) {
        return CommonHelpers.getStringPreference(this, "PAYMENT_METHOD_NUMBER", key);
    }

    @Override
    public void setPaymentMethodNumber(String key, String value) {
        CommonHelpers.setStringPreference(this, "PAYMENT_METHOD_NUMBER", key, value);
    }

    @Override
    public void getProductImage() {
        // The caller's PRODUCT_ICON goes to the page as a Base64 PNG with no line breaks. Without
        // an icon, the page gets an empty string.
        Bitmap icon = getIntent().getParcelableExtra("PRODUCT_ICON");
        String image = "";
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        runJs("setProductImage(" + quote(image) + ")");
    }

    @Override
    public String getProperty(String key) {
        // Properties are stored per service id, so pages of different services do not share them.
        return CommonUtil.getProperty(unifiedPaymentInfo.getAppServiceID(), key);
    }

    @Override
    public void setProperty(String key, String value) {
        CommonUtil.setProperty(unifiedPaymentInfo.getAppServiceID(), key, value);
    }

    @Override
    public String getSamsungPayCardInfo() {
        JSONObject info = new JSONObject();
        try {
            // Sets "installed" to whether the wallet package named here is found on the device.
            info.put("installed", isInstalled("com.samsung.android.spay"));
            info.put("country", currentCountry);
        } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] getSamsungPayCardInfo : " + e.getMessage());
        }
        return info.toString();
    }

    @Override
    public String isDarkThemeOn() {
        return CommonUtil.isDarkMode(this) ? "true" : "false";
    }

    @Override
    public void loadComplete() {
        CommonHelpers.logInfo("[PaymentActivity] loadComplete");
        // Hides the progress bar that setupWebView showed for the fetch.
        loadingBarOff();
    }

    @Override
    public String loadPayment() {
        // Gives the page the current request as JSON, including any access token that
        // updateTokenResult has stored.
        return CommonUtil.convertObjectToString(unifiedPaymentInfo);
    }

    @Override
    public void loadingBarOff() {
        // Runs on the UI thread. The null check covers calls made before onCreate has found the
        // bar.
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadingBarOn(String message) {
        // Only the bar's visibility changes and message is not shown. While the bar is visible,
        // onBackPressed ignores back.
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void putUrecaLog(String log) {
        urecaLog.putJson(log);
    }

    @Override
    public void putUrecaLog(String eventId, String log) {
        urecaLog.putValue(eventId, log);
    }

    @Override
    public void receivePaymentResult(String resultCode, String resultMessage, String paymentId, String data) {
        CommonHelpers.logInfo("[PaymentActivity] receivePaymentResult, resultCode = " + resultCode);
        Intent intent = new Intent();
        // Returns resultMessage as the receipt and paymentId as the signature, under the extra
        // names the caller reads, with result 1.
        intent.putExtra("PAYMENT_RECEITE", resultMessage);
        intent.putExtra("SIGNATURE", paymentId);
        finishWith(1, intent);
    }

    @Override
    public void receivePaymentResultError(String errorCode, String errorMessage) {
        CommonHelpers.logInfo("[PaymentActivity] receivePaymentResultError, errorId = " + errorCode);
        // Error codes from the page go out unchanged through sendErrorMessage, on the UI thread.
        runOnUiThread(() -> BaseActivity.sendErrorMessage(this, errorCode, errorMessage));
    }

    @Override
    public void receivePaymentResultPending() {
        finishWith(4, new Intent());
    }

    @Override
    public void recentPaymentInfo(String paymentMethod, String cardId, String data) {
        // Writes two RECENT_PAYMENT preferences: the method under the user id, and the data under
        // the key RECENT_PAYMENT_INFO, which all users share.
        String userId = unifiedPaymentInfo.getUserInfo().getUserID();
        CommonHelpers.setStringPreference(this, "RECENT_PAYMENT", userId, paymentMethod);
        CommonHelpers.setStringPreference(this, "RECENT_PAYMENT", "RECENT_PAYMENT_INFO", data);
    }

    @Override
    public void registerCreditCard() {
        // An empty vaultId makes registration use the vaultCardId extra that this screen received.
        registerCreditCardWidthVault("");
    }

    /**
     * The request the card screens read (CreditCardInfo), from the payment's: its service, country,
     * server, device, user and language, with the "PAYMENT" caller (cached page, and the page's
     * properties, kept under the service id, stay when the card screen ends).
     */
    private String creditCardRequest() {
        CreditCardInfo info = new CreditCardInfo();
        info.setCaller("PAYMENT");
        info.setAppServiceID(unifiedPaymentInfo.getAppServiceID());
        info.setAppServiceKey(unifiedPaymentInfo.getAppServiceID());
        info.setCountry(currentCountry);
        info.setUpServerURL(upServerUrl);
        info.setDeviceInfo(unifiedPaymentInfo.getDeviceInfo());
        info.setUserInfo(unifiedPaymentInfo.getUserInfo());
        info.setLanguage(unifiedPaymentInfo.getDeviceInfo().getLanguage());
        return CommonUtil.convertObjectToString(info);
    }

    /**
     * The guest screen's card (vaultCardId, when the page names none) and its custom tab's uuid
     * (CUSTOMTAB_UUID) go on to the card registration screen, which reads them under these names.
     */
    @Override
    public void registerCreditCardWidthVault(String vaultId) {
        Intent intent = new Intent(this, CreditCardRegisterActivity.class);
        intent.putExtra("PACKAGE_NAME", getPackageName());
        intent.putExtra("BILLING_DATA", creditCardRequest());
        intent.putExtra("vaultCardId", TextUtils.isEmpty(vaultId) ? getIntent().getStringExtra("vaultCardId") : vaultId);
        intent.putExtra("CUSTOMTAB_UUID", getIntent().getStringExtra("CUSTOMTAB_UUID"));
        startActivityForResult(intent, 101);
    }

    @Override
    public void retrieveCreditCard() {
        Intent intent = new Intent(this, CreditCardRetrieveActivity.class);
        intent.putExtra("NEW_SDK", true);
        intent.putExtra("PACKAGE_NAME", getPackageName());
        intent.putExtra("BILLING_DATA", creditCardRequest());
        // The outcome of request 102 takes the default branch of onActivityResult and reloads the
        // page.
        startActivityForResult(intent, 102);
    }

    @Override
    public void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void updateTokenResult(String result) {
        CommonHelpers.logInfo("[PaymentActivity] updateTokenResult : " + result);
        try {
            // Only a non-empty accessToken replaces the stored one. A missing key or bad JSON
            // leaves the token as it was, so checkSession keeps its answer.
            String token = new JSONObject(result).optString("accessToken", null);
            if (!TextUtils.isEmpty(token)) {
                unifiedPaymentInfo.getUserInfo().setAccessToken(token);
            }
        } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] updateTokenResult : " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonHelpers.logInfo("[PaymentActivity] onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Requests 1, 2, 7 and 8 all report the confirmation as 'true' only for RESULT_OK (-1);
        // any other result code sends 'false'.
        switch (requestCode) {
            case 1:
            case 2:
            case 7:
            case 8:
                runJs("CreditCardConfirmPasswordResult('" + (resultCode == RESULT_OK) + "')");
                return;
            case 5:
                // For the payment gateway, result 1 with data passes PG_COMPLETE to the page and 2
                // reloads the page. Anything else reloads it in its failed-payment state,
                // including 1 with no intent.
                if (resultCode == 1 && data != null) {
                    runJs("jsAuthPGResult(" + quote(data.getStringExtra("PG_COMPLETE")) + ")");
                } else {
                    runJs(resultCode == 2 ? "reInit()" : "reInitOnFailPayment()");
                }
                return;
            case 10:
                onAirPayResult(requestCode, resultCode, data);
                return;
            default:
                // Requests 101, 102 and any other code reload the page.
                runJs("reInit()");
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the page's own onBackPressed and is dropped while the progress bar is
        // visible. super is not called, so back does not close the activity here.
        if (webView != null && (progressBar == null || progressBar.getVisibility() != View.VISIBLE)) {
            webView.loadUrl("javascript:window.android.onBackPressed()");
        }
    }

    @Override
    public void onCardCaptureResult(boolean success) {
        // The capture outcome reaches the page as the string 'true' or 'false'.
        runJs("cardCaptureResult('" + success + "')");
    }

    @Override
    public void onPengtaiResult(boolean success, String result) {
        if (success) {
            // On success the page gets 5. On failure the page reloads in its failed-payment state
            // and the result text is shown as a toast.
            runJs("jsPengtaiResult(5)");
        } else {
            runJs("reInitOnFailPayment()");
            showToast(result);
        }
    }

    @Override
    public void onSamsungPayResult(boolean success, String result) {
        if (success) {
            // Passes the result as a quoted string; a failure reloads the page after logging.
            runJs("jsSamsungPayResult(" + quote(result) + ")");
        } else {
            CommonHelpers.logInfo("[PaymentActivity] onSamsungPayResult failed : " + result);
            runJs("reInit()");
        }
    }

    /** A partner wallet's result (request 10): its resultCode extra goes to the page. */
    public void onAirPayResult(int requestCode, int resultCode, Intent data) {
        // A missing intent or a missing resultCode extra sends 0 to the page.
        int code = data == null ? 0 : data.getIntExtra("resultCode", 0);
        runJs("jsAirPayResult(" + code + ")");
    }

    @Override
    public void onSelfUpdateResult(boolean success) {
        // A failed self update cancels the payment with result 2; success leaves the screen as it
        // is.
        if (!success) {
            finishWith(2, null);
        }
    }
}
