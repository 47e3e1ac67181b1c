/*
 * Shows the saved-card list as a server-supplied web page in a WebView and answers the page's
 * JavaScript calls through the bridge interface. On create it gets the card request either from a
 * static service map keyed by package name plus request code or from JSON in the intent, validates
 * it, then loads the page from an in-memory cache or downloads it on a background thread under a
 * 60-second timeout. onJspDownloaded renders the page, caches fresh copies and prefetches the
 * register page. Adding a card launches CreditCardRegisterActivity for request code 4, and its
 * result is relayed back to the page. Removing a vault card walks a chain of token and key lookups
 * before binding the card-manage service.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AccessTokenRequest;
import androidx.appcompat.app.CardErrorRunnable;
import androidx.appcompat.app.WebScreenHandler;
import androidx.appcompat.app.StringHelpers;
import androidx.fragment.app.f_2;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.service.ServiceConnectionDispatcher;
import com.sec.android.app.billing.unifiedpayment.info.CheckRequestInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardVaultInfo;
import com.sec.android.app.billing.unifiedpayment.info.UrecaLogInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.ICreditCardRetrieveBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;
import com.sec.android.app.billing.unifiedpayment.service.BillingService;
import com.sec.android.app.billing.unifiedpayment.service.BillingVO;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.InstallUpdateUtil;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import app.payment.CallbackHelper;
import app.payment.jsbridge.UnifiedPaymentJsHandler;
import app.payment.util.PaymentUtil;

import app.payment2.AccountAuthCallback;
import app.payment2.CardRetrieveTimeoutTask;
import app.payment2.ClipboardBridge;
import app.payment2.NoTouchListener;

import payment.webview.PaymentWebViewClient;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.helpers.CommonHelpers;

public class CreditCardRetrieveActivity extends BaseActivity implements ICreditCardRetrieveBridge, IResponseCallback {
    /**
     * Assigned in onCreate only when the request data is valid, so it stays null after a parameter
     * error; most lifecycle callbacks check it before sending page events.
     */
    public WebView webView = null;
    public ProgressBar progressBar;

    /**
     * Request data built in onCreate. It stays null when parameters are invalid. It is serialized
     * for the page by loadPayment and passed on to the register activity.
     */
    public CreditCardInfo creditCardInfo = null;
    /**
     * Filled by removeCreditCardVaultInfo with the ids of the card to remove.
     */
    public CreditCardVaultInfo vaultInfo = null;
    public String currentCountry = null;
    public String packageName = null;
    /**
     * Starts at 1001 and is set to 1003 when a vault removal begins.
     */
    public int requestType = 1001;

    /**
     * These four values are read again from the JspCacheManager memory cache on every
     * removeCreditCardVaultInfo call, so the cache, not these fields, carries them between calls.
     */
    public String publicKey = "";
    public String hmacKey = "";
    public String saAccessToken = "";
    public String dataEncryptKey = "";

    /**
     * Built in onCreate from this activity and 4, and passed as the callback of both vault key
     * requests.
     */
    public f_2 requestCallback = null;
    /** Set once the vault request was sent to the card-manage service. */
    public boolean ready = false;

    /**
     * Plain Handler used only to schedule bindTimeoutTask; page and load work go through uiHandler
     * instead.
     */
    public Handler handler = null;
    public Context appContext = null;

    public UrecaLogInfo urecaLog = null;
    /**
     * Last seen configuration uiMode, so onConfigurationChanged reapplies dark mode only when this
     * value really changes.
     */
    public int uiMode = 0;
    public boolean flag = false;
    /**
     * Created in onJspDownloaded; onDestroy dismisses its dialogs if it exists.
     */
    public InstallUpdateUtil installUpdateUtil = null;

    /**
     * Holds the helper for the latest access-token request started by removeCreditCardVaultInfo.
     */
    public CallbackHelper callbackHelper = null;
    /**
     * Set when the register activity is launched and cleared by the next onResume, so that resume
     * sends no onResume event to the page.
     */
    public boolean skipResumeCall = false;

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every orientation request is dropped, including the portrait lock at the end
        // of onCreate; other versions pass it through.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public final String loadPayment() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] loadPayment");
        // The page reads the request data through this call; it serializes whatever creditCardInfo
        // holds, which is null after a parameter error.
        return CommonUtil.convertObjectToString(creditCardInfo);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onCreate");
        setContentView(R.layout.billing_layout);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // These helpers are created before the request is parsed, so later steps and callbacks can
        // rely on them.
        requestCallback = new f_2(this, 4);
        handler = new Handler();
        appContext = getApplicationContext();

        urecaLog = UrecaLogInfo.getInstance();

        boolean isNewSDK;
        int requestCode;

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo");

        // NEW_SDK selects the source of the request: false reads the static BillingService map,
        // true parses the BILLING_DATA JSON extra.
        isNewSDK = getIntent().getBooleanExtra("NEW_SDK", false);
        packageName = getIntent().getStringExtra("PACKAGE_NAME");

        StringHelpers.appendAndLogInfo(new StringBuilder("[CreditCardRetrieveActivity] getCreditCardInfo, new sdk = ").append(isNewSDK)
                .append(", packageName = "), packageName);

        if ("com.samsung.android.billingtest".equals(packageName)) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo, test apk");
            // Only the listed test package sets this static flag; it stays set for the rest of the
            // process.
            PaymentUtil.supportChecked = true;
        }

        if (!isNewSDK) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo, CreditCardInfo from service");
            requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);

            new BillingService();
            // The map key is the package name with the request code appended, for example package
            // "a.b" and REQUEST_CODE 7 give "a.b7"; a missing extra gives code 0.
            String billingKey = packageName + requestCode;

            CommonHelpers.logInfo("[BillingService] getBillingVO");
            HashMap billingVoHashMap = BillingService.requestMap;
            BillingVO billingVO;
            if (billingVoHashMap == null) {
                CommonHelpers.logInfo("[BillingService] getBillingVO, mBillingVoHashMap is null");
                billingVO = null;
            } else {
                billingVO = (BillingVO) billingVoHashMap.get(billingKey);
            }

            // A null map, a missing entry or an entry with no card info are all reported as error
            // 1002.
            if ((billingVO == null) || (billingVO.creditCardInfo == null)) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo, invalid CreditCardInfo");
                sendErrorMessage(this, "1002", "Invalid Parameter Error");
            } else {
                creditCardInfo = billingVO.creditCardInfo;
                // check may return null, and that null replaces creditCardInfo, so the country is
                // read only when validation passes.
                if ((creditCardInfo = CheckRequestInfo.check(this, creditCardInfo)) != null) {
                    currentCountry = creditCardInfo.getCountry();
                    StringHelpers.appendAndLogInfo(new StringBuilder("[CreditCardRetrieveActivity] getCreditCardInfo, mCurrentCountry = "),
                            currentCountry);
                }
            }
        } else {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo, CreditCardInfo from activity");
            String dataString = getIntent().getStringExtra("BILLING_DATA");

            // Missing or empty JSON, or a missing or empty package name, ends with error 1002
            // without parsing.
            if ((dataString == null) || ("".equals(dataString)) || (packageName == null) || ("".equals(packageName))) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] getCreditCardInfo, invalid CreditCardInfo");
                sendErrorMessage(this, "1002", "Invalid Parameter Error");
            } else {
                ObjectMapper mapper = new ObjectMapper();

                try {
                    creditCardInfo = mapper.readValue(dataString, CreditCardInfo.class);
                    creditCardInfo = CheckRequestInfo.check(this, creditCardInfo);
                } catch (IOException ex) {
                    ex.printStackTrace();

                    CommonHelpers.logError("[CreditCardRetrieveActivity] getCreditCardInfo, IOException");
                    sendErrorMessage(this, "1002", "Invalid Parameter Error");
                }
            }
        }

        if (creditCardInfo != null) {
            String language = CommonUtil.getLanguage(this);
            String language2 = creditCardInfo.getLanguage();
            // The device language replaces the request language when they differ, ignoring case; a
            // null device language keeps the request's value.
            if (language != null && language.compareToIgnoreCase(language2) != 0) {
                creditCardInfo.setLanguage(language);
            }

            if (TextUtils.isEmpty(creditCardInfo.getAppServiceKey())) {
                // A missing service key is made from the service id, "_" and randomKey(10), e.g.
                // id "svc" gives "svc_" plus ten generated characters. This key scopes getProperty
                // and setProperty.
                creditCardInfo.setAppServiceKey(creditCardInfo.getAppServiceID() + "_" + CommonHelpers.randomKey(10));
            }

            CommonHelpers.logInfo("[CreditCardRetrieveActivity] AppServiceKey  = " + creditCardInfo.getAppServiceKey());

            CommonHelpers.logInfo("[CreditCardRetrieveActivity] setCreditCardRetrieveWebView");
            // Null height shows the bar without moving it.
            loadingBarOn(null);
            creditCardInfo.getUpServerURL();
            // The client gets uiHandler, the same handler that receives download results and
            // timeouts.
            PaymentWebViewClient paymentWebViewClient = new PaymentWebViewClient(this, uiHandler);

            CommonHelpers.logInfo("[PaymentGatewayResponse] setPGResponseInfo, country = " + currentCountry);

            webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(paymentWebViewClient);
            webView.setWebChromeClient(new UnifiedPaymentJsHandler(this));
            webView.setBackgroundColor(0);
            webView.getSettings().setJavaScriptEnabled(true);
            // The page reaches ClipboardBridge under the JavaScript name "NativeAndroid".
            webView.addJavascriptInterface(new ClipboardBridge(this), "NativeAndroid");
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            CommonUtil.disableAutofill(webView);

            BaseActivity.setWebViewDebugMode();

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setOnTouchListener(new NoTouchListener(1));

            CommonHelpers.logInfo("[CreditCardRetrieveActivity] callCreditCardRetrievePage");

            String pageName = "RetrieveCreditCard";

            webView.setVisibility(View.VISIBLE);

            String pageUrl;
            // Display type "T" selects the tablet page path; any other value, including null,
            // selects the mobile one.
            if ("T".equals(creditCardInfo.getDeviceInfo().getDisplayType())) {
                StringBuilder sb = new StringBuilder();
                sb.append(creditCardInfo.getUpServerURL());
                sb.append("/up-web/v5/tablet/creditcard.do");
                pageUrl = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(creditCardInfo.getUpServerURL());
                sb2.append("/up-web/v5/mobile/creditcard.do");
                pageUrl = sb2.toString();
            }

            JspCacheManager jspCacheManager = JspCacheManager.getInstance();
            // Same key format as getCacheKey: country, service id, language, server URL and page
            // name joined with no separator, e.g. "US", "svc", "en", the URL, then
            // "RetrieveCreditCard".
            StringBuilder sb3 = new StringBuilder();
            sb3.append(creditCardInfo.getCountry());
            sb3.append(creditCardInfo.getAppServiceID());
            sb3.append(creditCardInfo.getLanguage());
            sb3.append(creditCardInfo.getUpServerURL());
            sb3.append(pageName);

            String cachedPage = jspCacheManager.getMemoryCachedPage(sb3.toString());
            String caller = creditCardInfo.getCaller();

            // The cached page is used only when the caller is "payment", ignoring case; every
            // other caller downloads fresh even when a copy is cached.
            if ((TextUtils.isEmpty(cachedPage)) || (TextUtils.isEmpty(caller)) || (!"payment".equalsIgnoreCase(caller))) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] cached_jsp == null, or caller == " + caller);

                Bundle data = new Bundle();
                data.putString("path", pageUrl);
                data.putStringArray("headerType", new String[] {"Content-Type", "Accept"});
                data.putStringArray("headerValue", new String[] {"application/json", "application/json"});
                data.putString("billingVoInfo", CommonUtil.convertObjectToString(creditCardInfo));

                // The download runs on a new thread and reports to uiHandler with code 4.
                RequestRunnable requestRunnable = new RequestRunnable(uiHandler, 4, data);

                new Thread(requestRunnable).start();
                // If loadComplete does not remove this task within 60000 ms it fires on uiHandler;
                // onDestroy also removes it.
                uiHandler.postDelayed(loadTimeoutTask, 60000);
            } else {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] cached_jsp != null, will use cached JSP.");
                // A cached page is rendered at once with version -1 and fromCache true, so it is
                // not stored again and no load timeout is set.
                onJspDownloaded(cachedPage, -1, true);
            }
        } else {
            sendErrorMessage(this, "1002", "Invalid Parameter Error");
        }

        int i;

        // The starting uiMode is recorded so later configuration changes can be compared to it.
        if (getResources() != null && getResources().getConfiguration() != null) {
            i = getResources().getConfiguration().uiMode;
            uiMode = i;
        }

        if (!CommonUtil.isTabletMode(this)) {
            // Phones are locked to portrait; tablets keep free rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onSelfUpdateResult(boolean result) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onSelfUpdateResult, result = " + result);

        // A failed self-update ends the screen with error 0001.
        if (!result) {
            sendErrorMessage(this, "0001", "UP Server Error");
        }
    }

    @Override
    public final void registerCreditCard() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] registerCreditCard");
        Intent intent = new Intent(this, CreditCardRegisterActivity.class);

        // The default caller is written into creditCardInfo itself, so it stays set for later
        // calls and for onDestroy's caller check.
        if (TextUtils.isEmpty(creditCardInfo.getCaller())) {
            creditCardInfo.setCaller("RetrieveCreditCard");
        }

        intent.putExtra("BILLING_DATA", CommonUtil.convertObjectToString(creditCardInfo));
        // The register activity is told this billing app's own package name, not the original
        // caller's.
        intent.putExtra("PACKAGE_NAME", "com.sec.android.app.billing");
        // The result decides whether the onResume that follows returning from the register screen
        // sends a page event.
        skipResumeCall = PaymentUtil.isCountrySupported(this, creditCardInfo.getCountry(), null);
        // Request code 4 is the only one onActivityResult handles.
        startActivityForResult(intent, 4);
    }

    @Override
    public final void registerCreditCardWidthVault(String vaultData) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] registerCreditCard");
        Intent intent = new Intent(this, CreditCardRegisterActivity.class);

        if (TextUtils.isEmpty(creditCardInfo.getCaller())) {
            creditCardInfo.setCaller("RetrieveCreditCard");
        }

        intent.putExtra("BILLING_DATA", CommonUtil.convertObjectToString(creditCardInfo));
        intent.putExtra("PACKAGE_NAME", "com.sec.android.app.billing");
        intent.putExtra("vaultCardId", vaultData);
        // Same as registerCreditCard, except the vault card id goes both into the intent and into
        // the country check.
        skipResumeCall = PaymentUtil.isCountrySupported(this, creditCardInfo.getCountry(), vaultData);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void removeCreditCardVaultInfo(String requestId, String vaultCardId, String billingCardId, String extraCreditCardInfo) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] removeCreditCardVaultInfo");

        String appServiceID = creditCardInfo.getAppServiceID();

        JspCacheManager jspCacheManager = JspCacheManager.getInstance();
        // The token's cache key is shared by all services, while the three keys are prefixed with
        // the service id, e.g. "svc" + "VAULT_CACHE_PUBLIC_KEY".
        saAccessToken = jspCacheManager.getMemoryCachedPage("VAULT_CACHE_SA_TOKEN");
        publicKey = jspCacheManager.getMemoryCachedPage(appServiceID + "VAULT_CACHE_PUBLIC_KEY");
        hmacKey = jspCacheManager.getMemoryCachedPage(appServiceID + "VAULT_CACHE_HMAC_KEY");
        dataEncryptKey = jspCacheManager.getMemoryCachedPage(appServiceID + "VAULT_CACHE_DATA_ENCRYT_KEY");
        // The request type and vaultInfo are set before any branch, so every path sees the same
        // removal request.
        requestType = 1003;
        vaultInfo = new CreditCardVaultInfo();
        vaultInfo.setRequestId(requestId);
        vaultInfo.setVaultCardId(vaultCardId);
        vaultInfo.setBillingCardId(billingCardId);
        vaultInfo.setExtraCreditCardInfo(extraCreditCardInfo);

        if (TextUtils.isEmpty(saAccessToken)) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] vault mAccess_token is null so request SA token");
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] requestSAtoken");

            AccountAuthCallback callback = new AccountAuthCallback(this, 1);
            // The helper is kept in a field; the request reports back through AccountAuthCallback.
            callbackHelper = new CallbackHelper(appContext, callback);
            AccessTokenRequest saRequest = new AccessTokenRequest(appContext, callbackHelper);
            saRequest.request();
        } else if (TextUtils.isEmpty(publicKey)) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] vault publicKey is null so request publicKey");

            CommonHelpers.requestVaultPublicKey(
                    creditCardInfo.getUpServerURL(),
                    creditCardInfo.getUserInfo().getUserID(),
                    creditCardInfo.getAppServiceID(),
                    creditCardInfo.getCountry(),
                    saAccessToken,
                    vaultInfo.getRequestId(),
                    creditCardInfo.getLanguage(),
                    requestCallback
            );
        } else if (!TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(dataEncryptKey)) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] process have vault SA token, Public, Hmac so bind vault service");

            Intent cardIntent = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE");
            cardIntent.setPackage(getPackageName());
            // Flag 1 is Context.BIND_AUTO_CREATE, and the intent is limited to this package so
            // only its own service can answer.
            getApplicationContext().bindService(cardIntent, serviceConnection, 1);
            // bindTimeoutTask fires after 5000 ms unless removed; onDestroy removes it.
            handler.postDelayed(bindTimeoutTask, 5000);
        } else {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] vault hmacKey is null so request hmacKey");

            // A fresh 43-character data key is cached before the HMAC request is sent, so the next
            // call reads the same key the server got.
            String n_key = CommonHelpers.randomKey(43);
            dataEncryptKey = n_key;
            JspCacheManager.getInstance().putCachedPage(creditCardInfo.getAppServiceID() + "VAULT_CACHE_DATA_ENCRYT_KEY", n_key);

            CommonHelpers.requestVaultHmacKey(
                    creditCardInfo.getUpServerURL(),
                    publicKey,
                    n_key,
                    creditCardInfo.getUserInfo().getUserID(),
                    creditCardInfo.getAppServiceID(),
                    creditCardInfo.getCountry(),
                    saAccessToken,
                    vaultInfo.getRequestId(),
                    creditCardInfo.getLanguage(),
                    requestCallback
            );
        }
    }

    @Override
    public final void putUrecaLog(String jsonString) {
        // Both overloads add to the shared UrecaLogInfo instance, which onPause sends to the
        // server.
        urecaLog.putJson(jsonString);

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] putUrecaLog(jsonString: " + jsonString + ")");
    }

    @Override
    public final void putUrecaLog(String key, String value) {
        urecaLog.putValue(key, value);

        StringHelpers.appendAndLogInfo(new StringBuilder("[CreditCardRetrieveActivity] putUrecaLog(jsonString: ").append(value), ")");
    }

    @Override
    public final void callBrowser(final String url) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] callBrowser, url = " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the type to text/html together with the URI limits which apps can handle the
        // view intent.
        intent.setDataAndType(Uri.parse(url), "text/html");
        startActivity(intent);
    }


    @Override
    public final void cancelPayment() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] cancelPayment");

        // Cancellation runs as a CardRetrieveTimeoutTask posted to uiHandler, since bridge calls
        // arrive on a WebView background thread, not the main thread.
        uiHandler.post(new CardRetrieveTimeoutTask(this, 1));
    }


    @Override
    public final void deletePaymentInfo(String fileName) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] deletePaymentInfo");
        CommonUtil.deletePaymentInfo(getApplicationContext(), fileName);
    }


    @Override
    public final String getProperty(String key) {
        // Properties are scoped by the app service key, which onDestroy clears unless the caller
        // is PAYMENT.
        return CommonUtil.getProperty(creditCardInfo.getAppServiceKey(), key);
    }


    @Override
    public final String isDarkThemeOn() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] isDarkThemeOn");
        // The page gets the strings "true" or "false", not a boolean.
        return CommonUtil.isDarkMode(this) ? "true" : "false";
    }


    @Override
    public final void loadComplete() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] loadComplete");

        // Cancels the 60-second load timeout scheduled in onCreate; without this call it fires.
        uiHandler.removeCallbacks(loadTimeoutTask);
    }


    @Override
    public final void loadingBarOff() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] loadingBarOff");

        if (progressBar == null) {
            return;
        }
        // The log text says loadingBarOn, though this hides the bar.
        progressBar.setVisibility(View.GONE);

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] loadingBarOn setVisibility : false");
    }


    @Override
    public final void loadingBarOn(String height) {
        StringHelpers.logInfo("[CreditCardRetrieveActivity] loadingBarOn setY : ", height);

        if (progressBar == null) {
            return;
        }

        // Height is in dp from the bottom. For "40" at density 2, y is 80 px; with display height
        // 2000 and bar height 100 the top becomes 2000 - (100 + 40) = 1860.
        if ((height != null) && (!TextUtils.isEmpty(height))) {
            try {
                int bottom = Integer.valueOf(height);
                final int y = CommonUtil.dpToPx(this, bottom);
                progressBar.setY((float) (CommonUtil.getDisplayHeight(this) - (progressBar.getHeight() + (y / 2))));
                progressBar.requestLayout();
            } catch (Exception e) {
                StringHelpers.appendMessageAndLogError(e, new StringBuilder("[CreditCardRetrieveActivity] loadingBarOn convert error : "));
            }
        }

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] loadingBarOn setVisibility : true");
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Results that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] onActivityResult, isFinishing");
            return;
        }

        webView.setVisibility(View.VISIBLE);

        if (requestCode == 4) {
            // Results 1 and 2 tell the page to refresh through its onResume event, and 3 ends with
            // an error; other codes only make the web view visible again.
            if ((resultCode == 1) || (resultCode == 2)) {
                webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRetrieveActivity', 'onResume')");
            } else if (resultCode == 3) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] onActivityResult, register Credit Card failure");

                String errorID = "0001";
                String errorMsg = "UP Server Error";

                // With result data present, its extras replace both defaults, even when an extra
                // is missing.
                if (data != null) {
                    errorID = data.getStringExtra("ERROR_ID");
                    errorMsg = data.getStringExtra("ERROR_MESSAGE");
                }

                sendErrorMessage(this, errorID, errorMsg);
            }
        }
    }


    @Override
    public final void onBackPressed() {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] try onBackPressed");

        // Back is sent to the page only when the progress bar is hidden; while loading it is
        // ignored. super.onBackPressed is never called, so the page decides whether to close.
        if ((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE)) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] onBackPressed");
            webView.loadUrl("javascript:window.android.onBackPressed()");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onDestroy");
        // Pending timeouts are removed so they cannot fire against a destroyed activity.
        uiHandler.removeCallbacks(loadTimeoutTask);
        handler.removeCallbacks(bindTimeoutTask);

        if (webView != null) {
            webView.destroy();
        }

        if ((progressBar != null) && (progressBar.isShown())) {
            progressBar.setVisibility(View.GONE);
        }

        if (creditCardInfo != null) {
            String caller = creditCardInfo.getCaller();
            // Properties under the app service key are removed unless the caller is PAYMENT,
            // ignoring case, matching the payment-only cache rule in onCreate.
            if ((TextUtils.isEmpty(caller)) || (!caller.equalsIgnoreCase("PAYMENT"))) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] remove AppServiceKey  : " + creditCardInfo.getAppServiceKey());
                CommonUtil.removeProperty(creditCardInfo.getAppServiceKey());
            } else {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] AppServiceKey not be cleared caller : " + caller);
            }
        }

        if (installUpdateUtil != null) {
            installUpdateUtil.dismissDialogs();
        }
    }


    @Override
    public final void onPause() {
        super.onPause();

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onPause");

        if (creditCardInfo != null) {
            String uid = creditCardInfo.getUserInfo().getUserID();
            String dui = creditCardInfo.getDeviceInfo().getDeviceUID();
            String mcc = creditCardInfo.getDeviceInfo().getMcc();
            String mnc = creditCardInfo.getDeviceInfo().getMnc();
            String csc = creditCardInfo.getDeviceInfo().getCsc();
            String did = creditCardInfo.getDeviceInfo().getDeviceID();

            // The collected log is sent with user and device ids on every pause that has request
            // data.
            urecaLog.sendLogToServer(uid, dui, mcc, mnc, csc, did);
        }

        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRetrieveActivity', 'onPause')");
        }
    }


    @Override
    public final void onResume() {
        super.onResume();

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onResume");

        if ((webView != null) && (!skipResumeCall)) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRetrieveActivity', 'onResume')");
        }

        // Cleared after every resume, so at most one resume event is skipped per register launch.
        skipResumeCall = false;
    }


    @Override
    public final void onStop() {
        super.onStop();

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onStop");

        if (webView != null) {
            webView.loadUrl("javascript:window.android.jsAndroidEvent('CreditCardRetrieveActivity', 'onStop')");
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonHelpers.logInfo("[CreditCardRetrieveActivity] onConfigurationChanged");

        if (newConfig != null) {
            // Only a uiMode change reapplies dark mode; an orientation change alone is just
            // logged.
            if (uiMode != newConfig.uiMode) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] onConfigurationChanged, orientation = " + newConfig.orientation);

                uiMode = newConfig.uiMode;
                CommonUtil.setDarkModeStatus(this, getWindow(), webView);
            }
        }
    }


    @Override
    public final void onCardCaptureResult(final boolean result) {

    }

    @Override
    public final void showToast(String msg) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] showToast, message = " + msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void receivePaymentResultError(final String errorID, final String errorMessage) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] receivePaymentResultError, errorId = " + errorID + ", errorMessage = " + errorMessage);

        // The error is handled by CardErrorRunnable posted to uiHandler, off the bridge thread.
        uiHandler.post(new CardErrorRunnable(2, this, errorID, errorMessage));
    }

    @Override
    public final void onPengtaiResult(boolean result, String message) {

    }

    @Override
    public final void onSamsungPayResult(boolean result, String message) {

    }

    @Override
    public final void setProperty(String key, String value) {
        CommonUtil.setProperty(creditCardInfo.getAppServiceKey(), key, value);
    }

    /**
     * These handlers and tasks are made when the activity is constructed, before onCreate, and
     * each holds this activity.
     */
    public final CardRetrieveTimeoutTask loadTimeoutTask = new CardRetrieveTimeoutTask(this, 0);

    public final WebScreenHandler uiHandler = new WebScreenHandler(this);

    public final ServiceConnectionDispatcher serviceConnection = new ServiceConnectionDispatcher(this, 2);

    /**
     * Scheduled on handler after a bind request and removed in onDestroy.
     */
    public final CardRetrieveTimeoutTask bindTimeoutTask = new CardRetrieveTimeoutTask(this, 2);


    /**
     * Must match the inline key built in onCreate, or cached pages would be missed.
     */
    public final String getCacheKey(String pageName) {
        StringBuilder sb = new StringBuilder();
        sb.append(creditCardInfo.getCountry());
        sb.append(creditCardInfo.getAppServiceID());
        sb.append(creditCardInfo.getLanguage());
        sb.append(creditCardInfo.getUpServerURL());
        sb.append(pageName);

        return sb.toString();
    }

    public final void onJspDownloaded(Object jsp, int version, boolean fromCache) {
        CommonHelpers.logInfo("[CreditCardRetrieveActivity] downloadJSPComplete");

        // A null or empty page shows a network error dialog and stops there; no caching or
        // prefetch follows.
        if ((jsp == null) || ("".equals(jsp))) {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] downloadJSPComplete, JSP is null/empty");
            BaseActivity.showErrorDialog(this, getString(R.string.dream_ph_pheader_cant_connect_to_network),
                    getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), null);
        } else {
            String data = String.valueOf(jsp);

            installUpdateUtil = new InstallUpdateUtil(creditCardInfo.getCountry());

            // The update check runs only when isSelfUpdate holds for this package and service; a
            // failed update reaches onSelfUpdateResult.
            if (InstallUpdateUtil.isSelfUpdate(packageName, creditCardInfo.getAppServiceID())) {
                installUpdateUtil.checkSelfUpdate(this, this, creditCardInfo.getDeviceInfo(), creditCardInfo.getLibraryVersion());
            }

            urecaLog.selectLogServer(creditCardInfo.getUpServerURL());
            // Cached pages are always recorded as version -1; fresh ones record the version passed
            // in.
            urecaLog.setVersionInfo(fromCache ? (-1) : version);

            // The base URL makes the page's relative links resolve under the server's /up-web/
            // path.
            webView.loadDataWithBaseURL(creditCardInfo.getUpServerURL() + "/up-web/", data, "text/html", "UTF-8", null);

            // Only fresh downloads are stored, so a cached page is never written back.
            if (!fromCache) {
                JspCacheManager.getInstance().putCachedPage(getCacheKey("RetrieveCreditCard"), data);
            }

            // prefetch the register page when it is not cached yet
            String cachedPage = JspCacheManager.getInstance().getMemoryCachedPage(getCacheKey("RegisterCreditCard"));

            if (!TextUtils.isEmpty(cachedPage)) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] callCreditCardRegisterPage : Page exist");
            } else {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] callCreditCardRegisterPage");
                String registerPageUrl;
                if ("T".equals(creditCardInfo.getDeviceInfo().getDisplayType())) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(creditCardInfo.getUpServerURL());
                    sb2.append("/up-web/v5/tablet/register_creditcard.do");
                    registerPageUrl = sb2.toString();
                } else {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(creditCardInfo.getUpServerURL());
                    sb3.append("/up-web/v5/mobile/register_creditcard.do");
                    registerPageUrl = sb3.toString();
                }

                Bundle data2 = new Bundle();
                data2.putString("path", registerPageUrl);
                data2.putStringArray("headerType", new String[] {"Content-Type", "Accept"});
                data2.putStringArray("headerValue", new String[] {"application/json", "application/json"});
                data2.putString("billingVoInfo", CommonUtil.convertObjectToString(creditCardInfo));

                // The prefetch reports to uiHandler with code 12, has no timeout, and runs at
                // thread priority 1, Thread.MIN_PRIORITY, so it yields to other work.
                RequestRunnable requestRunnable = new RequestRunnable(uiHandler, 12, data2);
                Thread thread = new Thread(requestRunnable);
                thread.setPriority(1);
                thread.start();
            }
        }
    }
}
