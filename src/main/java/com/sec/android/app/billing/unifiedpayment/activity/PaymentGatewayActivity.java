/*
 * Opens a payment gateway page in a WebView from the PG_* intent extras. onCreate copies the
 * extras into fields and requires a request type. If one is present it configures the WebView and
 * loads the page; otherwise it returns error 1002 through sendErrorMessage. A "post" request turns
 * the PG_PARAM JSON into a body encoded with PG_ENCODING and posts it to PG_URL, while "loadUrl"
 * loads PG_URL, adding JSON headers when PG_EXTRA is "kcb". While the progress bar is visible,
 * back and leaving only show a toast; otherwise back asks for confirmation.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.WebScreenHandler;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import app.payment.jsbridge.BaseJsPromptHandler;
import app.payment2.ClipboardBridge;
import app.payment2.DialogClickListener;
import app.payment2.GatewayBackDialogListener;
import webview.CheckoutBridge;
import payment.webview.PaymentWebViewClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public class PaymentGatewayActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set when PG_PARAM contains both marker strings tested in getPaymentGatewayIntent. The
     * WebView then stays transparent, is handed to the client as its overlay, and is not made
     * visible by callPaymentGatewayPage.
     */
    public boolean samsungPayCall = false;
    public String serverUrl;
    public String requestType;
    public String requestParam;
    public String url;
    public String encoding;
    public String extra;
    public final WebScreenHandler pageCallback = new WebScreenHandler(this);

    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        CommonHelpers.logInfo("[PaymentGatewayActivity] onCreate");

        // Order matters: getPaymentGatewayIntent fills the fields that the validation, WebView
        // setup and page load read afterwards.
        Intent intent = getPaymentGatewayIntent();
        if (getPaymentGatewayParameters(intent)) {
            setPaymentGatewayWebView();
            callPaymentGatewayPage();
        } else {
            sendErrorMessage(this, "1002", "Invalid Parameter Error");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[PaymentGatewayActivity] onDestroy");

        // Null when setup never ran, as after error 1002; destroy releases the WebView's
        // resources.
        if (webView != null) {
            webView.destroy();
        }

        if(progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        CommonHelpers.logInfo("[PaymentGatewayActivity] onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        CommonHelpers.logInfo("[PaymentGatewayActivity] onStop");
    }

    @Override
    public final void onResume() {
        super.onResume();
        CommonHelpers.logInfo("[PaymentGatewayActivity] onResume");
    }

    @Override
    public final void onUserLeaveHint() {
        CommonHelpers.logInfo("[PaymentGatewayActivity] onUserLeaveHint");
        // The toast only informs the user; nothing here stops them from leaving the activity.
        if((progressBar != null) && progressBar.getVisibility() == View.VISIBLE){
            CommonHelpers.logInfo("[PaymentGatewayActivity] onUserLeaveHint, on progress");
            Toast.makeText(this,
                    getString(R.string.mids_ph_tpop_window_will_close_automatically_when_payment_process_complete),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        CommonHelpers.logInfo("[PaymentGatewayActivity] onBackPressed");
        // super.onBackPressed is not called in either branch, so the back key alone never closes
        // this activity; closing is left to the dialog's OK listener.
        if((progressBar != null) && progressBar.getVisibility() == View.VISIBLE){
            CommonHelpers.logInfo("[PaymentGatewayActivity] onBackPressed, on progress");
            Toast.makeText(this,
                    getString(R.string.mids_ph_tpop_window_will_close_automatically_when_payment_process_complete),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            boolean isDarkMode = CommonUtil.isDarkMode(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, isDarkMode ?
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            dialog.setMessage(R.string.mids_ph_pop_this_payment_page_will_be_closed);
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.mids_ph_button_cancel, new GatewayBackDialogListener());
            dialog.setPositiveButton(R.string.mids_ph_button_ok, new DialogClickListener(this, 1));
            dialog.show();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonHelpers.logInfo("[PaymentGatewayActivity] onConfigurationChanged, orientation = " + newConfig.orientation);
    }

    private Intent getPaymentGatewayIntent() {
        CommonHelpers.logInfo("[PaymentGatewayActivity] getPaymentGatewayIntent ");
        Intent intent = getIntent();

        serverUrl = intent.getStringExtra("PG_SERVER");
        requestType = intent.getStringExtra("PG_REQUEST_TYPE");
        url = intent.getStringExtra("PG_URL");
        requestParam = intent.getStringExtra("PG_PARAM");
        encoding = intent.getStringExtra("PG_ENCODING");
        extra = intent.getStringExtra("PG_EXTRA");

        CommonHelpers.logInfo("[PaymentGatewayActivity] getPaymentGatewayIntent" +
                ", mServerUrl = " + serverUrl +
                ", mType = " + requestType +
                ", mUrl = " + url +
                ", mParam = " + requestParam +
                ", mEncoding = " + encoding +
                ", mExtra = " + extra);

        // isEmpty guards against a null PG_PARAM before contains is called; both substrings must
        // appear, in any position.
        if (!TextUtils.isEmpty(requestParam) &&
                requestParam.contains("SAMSUNGPAY") && requestParam.contains("KSPU")) {
            samsungPayCall = true;
            CommonHelpers.logInfo("[PaymentGatewayActivity] getPaymentGatewayIntent, isSamsungPayCall_ko = " + samsungPayCall);
        }

        return intent;
    }

    /**
     * Valid exactly when PG_REQUEST_TYPE was supplied; the URL, parameter and encoding may still
     * be null at this point.
     */
    private boolean getPaymentGatewayParameters(Intent intent) {
        boolean ret = true;
        if (requestType == null) {
            ret = false;
        }

        return ret;
    }

    private final void setPaymentGatewayWebView() {
        CommonHelpers.logInfo("[PaymentGatewayActivity] setPaymentGatewayWebView");

        // The layout is inflated only here, after validation, so the error path never builds the
        // WebView.
        setContentView(R.layout.billing_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.webView);
        PaymentWebViewClient webViewClient = new PaymentWebViewClient(this, pageCallback, progressBar);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new BaseJsPromptHandler());
        // Interfaces added here become visible to page scripts from the first load, which
        // callPaymentGatewayPage starts after this method returns.
        webView.addJavascriptInterface(new CheckoutBridge(this), "SamsungCheckout");

        if (samsungPayCall){
            CommonHelpers.logInfo("[PaymentGatewayResponse] setWebview ");
            webViewClient.overlay = webView;

            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Pages without the overlay case get an opaque light grey background instead of a
            // transparent one.
            webView.setBackgroundColor(Color.parseColor("#e6e6e6"));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ClipboardBridge(this), "NativeAndroid");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSaveFormData(false);
        // A text zoom of 100 keeps page text at 100% regardless of the system font size.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        CommonUtil.disableAutofill(webView);

        setWebViewDebugMode();

        // setAcceptThirdPartyCookies and setMixedContentMode exist only from API 21, hence the
        // guard; compatibility mode lets an HTTPS page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void callPaymentGatewayPage() {
        CommonHelpers.logInfo("[PaymentGatewayActivity] callPaymentGatewayPage");
        if (samsungPayCall != true){
            webView.setVisibility(View.VISIBLE);
        }

        // requestType is non-null here because onCreate only calls this after validation. A value
        // other than "post" or "loadUrl" matches no case and loads nothing.
        switch (requestType) {
            case "post":
                try {
                    JSONObject obj = new JSONObject(requestParam);
                    String postParam = CommonUtil.convertJSONObjectToUrl(obj);
                    // An unknown charset name makes getBytes throw UnsupportedEncodingException.
                    // That case, like malformed JSON, ends in error 0002 and closes the activity.
                    byte[] postData = postParam.getBytes(encoding);
                    webView.postUrl(url, postData);

                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    CommonHelpers.logInfo("[PaymentGatewayActivity] callPaymentGatewayPage, UnsupportedEncodingException | JSONException");
                    sendErrorMessage(this, "0002", "UP Client Error");
                }
                break;
            case "loadUrl":
                // The JSON content headers and the fixed client version header are sent only for
                // this extra value; other values load the URL plainly.
                if (extra != null && "kcb".equals(extra)) {
                    CommonHelpers.logInfo("[PaymentGatewayActivity] callPaymentGatewayPage, KCB");
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Content-Type", "application/json");
                    extraHeaders.put("Accept", "application/json");
                    extraHeaders.put("ClientVersion", "56843");
                    webView.loadUrl(url, extraHeaders);
                } else {
                    webView.loadUrl(url);
                }
                break;
        }
    }
}
