/*
 * Hosts a WebView that shows a remote CVV page for one saved card and returns the outcome to the
 * calling activity as an activity result. onCreate reads the card info, an optional status and the
 * page URL from the intent extras, then loadView configures the WebView and loads that URL. When a
 * page on the same scheme, host and port finishes loading, the card fields are serialized to JSON
 * and passed to the page's setCard function. For status extra reason -102, the server error object
 * is passed along too. Loads of URLs containing "success" or "cancel" end the activity through
 * onSuccess or onFail, which both hide the WebView, set the result and finish.
 */
package com.samsung.android.sps.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.sps.R;
import com.samsung.android.sps.common.cardMgr.SpsServerCardInfo;
import com.samsung.android.sps.sdk.SpsStatus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code SpsCvvWebViewActivity} class is an activity for passing CVV.
 * the UI is a simple WebView wrapper and communicating with backend
 */

public class SpsCvvWebViewActivity extends SpsBaseActivity {
    private static final String TAG = "SpsCvvWebViewActivity";

    /**
     * Integer extra placed on the RESULT_CANCELED intent by onFail.
     */
    public static final String BUNDLE_KEY_ERROR_CODE = "BUNDLE_KEY_ERROR_CODE";

    public static final String BUNDLE_KEY_CARD_INFO = "BUNDLE_KEY_CARD_INFO";

    public static final String BUNDLE_KEY_SPS_STATUS = "BUNDLE_KEY_SPS_STATUS";

    public static final String BUNDLE_KEY_SPS_CVV_URL = "BUNDLE_KEY_SPS_CVV_URL";

    /**
     * Set once in onCreate from the extras; mUrl is also the reference origin used by
     * isSameOrigin.
     */
    private SpsServerCardInfo mServerCardInfo = null;

    private SpsStatus mStatus = null;

    private WebView mWebView = null;

    private String mUrl = null;

    private CvvWebViewClient mWebviewClient = new CvvWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each URL is loaded in this same WebView, and returning true keeps the system from
            // handing it elsewhere, so every navigation passes through onPageStarted and
            // onPageFinished again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageStarted may already have ended the activity through onSuccess or onFail, so
            // card data is not injected then.
            if (isFinishing()) {
                return;
            }
            // Card data is only sent to a page sharing the origin of mUrl, so a redirect to
            // another host does not receive it.
            if (!isSameOrigin(url)) {
                Log.w(TAG, "Page origin differs from the CVV page, card data not set");
                return;
            }
            JSONArray assets = null;
            // A parse failure leaves assets null, and putOpt then omits the key instead of
            // failing.
            try {
                assets = new JSONArray(mServerCardInfo.getAssets());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "Failed to parse card arts.");
            }

            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();

            JSONObject json = new JSONObject();
            try {
                // putOpt skips null values, so card fields that are absent simply do not appear in
                // the JSON.
                json.putOpt("deviceLocale", lang);
                json.putOpt("id", mServerCardInfo.getId());
                json.putOpt("lastActivity", mServerCardInfo.getLastActivity());
                json.putOpt("created", mServerCardInfo.getCreated());
                json.putOpt("network", mServerCardInfo.getNetwork());
                json.putOpt("last4", mServerCardInfo.getLast4());
                json.putOpt("assets", assets);
                json.putOpt("pgId", mServerCardInfo.getPgId());
                json.putOpt("txnCvvRequired", mServerCardInfo.isTxnCvvRequired());
                json.putOpt("state", mServerCardInfo.getState());
                json.putOpt("expiryMonth", mServerCardInfo.getExpiryMonth());
                json.putOpt("expiryYear", mServerCardInfo.getExpiryYear());
            } catch (JSONException e) {
                Log.e(TAG, "Fail to construct setCard Json parameters");
                onFail(-102);
                return;
            }

            // A missing status or status 0 means no error; a nonzero status with extra reason -102
            // is forwarded to the page as "error", while any other extra reason ends the activity
            // with that reason as the error code.
            if (mStatus != null && mStatus.getStatus() != 0) {
                if (mStatus.getExtraReason() == -102) {
                    // Attach error parameter to Javascript
                    if (mStatus.getData() != null) {
                        // The "data" entry must hold a JSON object string with a "code" key;
                        // otherwise the activity fails with -102.
                        String errorStr = mStatus.getData().getString("data");
                        try {
                            JSONObject errorObj = new JSONObject(errorStr);
                            if (!errorObj.has("code")) {
                                Log.e(TAG, "getStatusFromResultObjStr: no mStatus code");
                                onFail(-102);
                                return;
                            }
                            errorObj.remove("status");
                            json.putOpt("error", errorObj);
                        } catch (JSONException e) {
                            Log.e(TAG, "getStatusFromResultObjStr: JSONException on opt code");
                            onFail(-102);
                            return;
                        }
                    }
                } else {
                    Log.e(TAG, "Status: " + mStatus.getStatus() + " ExtraReason: " +
                            mStatus.getExtraReason());
                    onFail(mStatus.getExtraReason());
                    return;
                }
            }

            String webViewCall = "javascript: setCard(" + toJsStringLiteral(json.toString()) + ")";
            // Card details are not written to the log
            Log.d(TAG, "javascript: setCard");
            view.loadUrl(webViewCall);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: " + url);
            // The check is a substring match on the whole URL, including the query. "success" is
            // tested first, so a URL containing both words counts as success.
            if (url.contains("success")) {
                onSuccess();
            } else if (url.contains("cancel")) {
                onFail(1);
            }
        }
    };

    private boolean isSameOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(mUrl);
        return TextUtils.equals(target.getScheme(), origin.getScheme())
                && TextUtils.equals(target.getHost(), origin.getHost())
                && target.getPort() == origin.getPort();
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void loadView() {
        mWebView.setWebViewClient(mWebviewClient);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is needed for the setCard, triggerLeftBtn and triggerRightBtn calls made from
        // this class.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        mWebView.loadUrl(mUrl);
    }

    /**
     * Error codes used are 1 for cancel, back or missing extras, -102 for JSON problems, or the
     * status extra reason.
     */
    private void onFail(int errorCode) {
        mWebView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_CODE, errorCode);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void onSuccess() {
        mWebView.setVisibility(View.INVISIBLE);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        // Runs on the WebView's thread. The script calls the page's triggerLeftBtn and yields true
        // when that function exists, letting the page handle back itself. Any other result, such
        // as "false", closes the activity with error code 1.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(
                        "(typeof triggerLeftBtn === 'function') ? (triggerLeftBtn(), true) : false",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (!"true".equals(value)) {
                                    onFail(1);
                                }
                            }
                        });
            }
        });
    }


    /**
     * Base of mWebviewClient. An Enter key release that the page did not consume is forwarded to
     * the page's triggerRightBtn.
     */
    private class CvvWebViewClient extends WebViewClient {
        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(TAG, "Trigger right button action.");
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript: triggerRightBtn()");
                    }
                });
            }
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sps_webview);
        mWebView = (WebView) findViewById(R.id.cvv_webview);
        Intent intent = getIntent();
        mServerCardInfo = intent.getParcelableExtra(BUNDLE_KEY_CARD_INFO);
        mStatus = intent.getParcelableExtra(BUNDLE_KEY_SPS_STATUS);
        mUrl = intent.getStringExtra(BUNDLE_KEY_SPS_CVV_URL);
        // The status extra may be null; only the card info and the URL are required.
        if (mServerCardInfo == null || TextUtils.isEmpty(mUrl)) {
            Log.e(TAG, "Missing argument");
            onFail(1);
            return;
        }

        setTitle(R.string.spc_cvv_webview_title);

        loadView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;

        switch (item.getItemId()) {
            // The Up button goes through onBackPressed, so the page gets the same first chance to
            // handle it.
            case android.R.id.home:
                onBackPressed();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }
}
