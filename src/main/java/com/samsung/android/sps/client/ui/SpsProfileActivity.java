/*
 * Shows a card list web page in a WebView and reports how the screen ends to the SDK callback that
 * the operation manager holds. onCreate picks the page address from the operation manager's debug
 * level and loads it, and onResume loads it again each time the screen returns. The listener given
 * to the web client reacts to navigation. An add-card address opens the enrollment activity. A
 * specific error code, any load error, or leaving the screen each send a status bundle through the
 * callback, detach the web client, release the common helper and finish. Each finished load of the
 * list page pushes wallet data into it through the page's setWallet function.
 */
package com.samsung.android.sps.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.controller.common.SpsCommonHelper;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.card.enrollment.SpsAddCardActivity;
import com.samsung.android.sps.client.ui.webview.CardInfo;
import com.samsung.android.sps.client.ui.webview.SpsWebViewListener;
import com.samsung.android.sps.client.ui.webview.SpsWebviewClient;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SpsProfileActivity extends Activity {
    private final String TAG = "SpsBaseProfileActivity";
    private WebView mWebView;
    /**
     * Set only in onCreate, and only for the STG or PRD debug level. It is the reload target and
     * the address that the back handling and onPageFinished compare against.
     */
    private String mUrl;
    /**
     * Fetched once in onCreate and released on every closing path, after the callback report.
     */
    private SpsCommonHelper mCommonHelper;

    @Override
    public void onBackPressed() {
        // Back steps through the page history, except when there is no history or the current page
        // is the list address with a wallet query appended. For example, mUrl followed by
        // "?wallet=..." closes and reports instead of going back.
        if(mWebView != null && mWebView.canGoBack() && !(mWebView.getUrl()).contains(mUrl + "?wallet=")) {
            mWebView.goBack();
        } else {
            closeAndReport();
        }
    };

    /**
     * super.onBackPressed() lets the framework close the screen first. The report carries status
     * flag 0, extra reason 0. The finally block does the cleanup whether or not onComplete throws.
     */
    private void closeAndReport() {
        super.onBackPressed();
        final ClientInfoRequest clientRequest = SpsSDKManager.getSpsOperationManager().getClientRequest();
        final ISpsCallback callback = SpsSDKManager.getSpsOperationManager().getCallback();
        SpsStatus spsStatus = new SpsStatus.Builder().setStatsFlag(0).setExtraReason(0).build();
        Bundle args = new Bundle();
        args.setClassLoader(SpsStatus.class.getClassLoader());
        args.putParcelable("spsstatus", spsStatus);
        try {
            // Every report path in this file passes result code 7; only the SpsStatus inside the
            // bundle differs.
            callback.onComplete(clientRequest, 7, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // With the custom client removed, the listener gets no more page events while the
            // activity is torn down.
            mWebView.setWebViewClient(null);
            mCommonHelper.release();
            finish();
        }
    }

    /**
     * Three of the handlers act on page events; the pin, token and key handlers are empty.
     */
    private SpsWebViewListener mWebViewListener = new SpsWebViewListener() {
        @Override
        public void onPageStarted(String urlString) {
            // The match uses contains, so the internal address with any query still counts. The
            // list page is reloaded so the WebView leaves the internal address. The enrollment
            // screen is started with the client's SDK version.
            if (urlString.contains("https://internal/mywallet/add-card")) {
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), SpsAddCardActivity.class.getName());
                intent.putExtra("sdkVersion", SpsSDKManager.getSpsOperationManager().getClientRequest().getSdkVersion());
                startActivity(intent);
                mWebView.loadUrl(mUrl);
            } else if (urlString.contains("https://internal/mywallet/error")) {
                Uri uri = Uri.parse(urlString);
                try {
                    // the error details arrive as URL-safe Base64 encoded JSON
                    JSONObject error = new JSONObject(new String(Base64.decode(uri.getQueryParameter("message"), Base64.URL_SAFE)));
                    String errorCode = error.getString("code");
                    Log.d(TAG, "error code = " + errorCode);
                    // Only this code closes the screen, with status flag 2 and extra reason -202.
                    // Any other code is only logged, and the page stays open.
                    if (errorCode.equals("401.1001")) {
                        final ClientInfoRequest clientRequest = SpsSDKManager.getSpsOperationManager().getClientRequest();
                        final ISpsCallback callback = SpsSDKManager.getSpsOperationManager().getCallback();
                        SpsStatus spsStatus = new SpsStatus.Builder().setStatsFlag(2).setExtraReason(-202).build();
                        Bundle args = new Bundle();
                        args.setClassLoader(SpsStatus.class.getClassLoader());
                        args.putParcelable("spsstatus", spsStatus);
                        try {
                            callback.onComplete(clientRequest, 7, args);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            mWebView.setWebViewClient(null);
                            mCommonHelper.release();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String urlString) {
            // This is an exact match, so a list address carrying a query, or any other page, gets
            // no setWallet call. The call repeats after every full load of the list page,
            // including reloads from onResume and after add-card.
            if(urlString.equals(mUrl)) {
                // The wallet object goes in as one JSON string argument. It holds an authorization
                // value, a device cache id, two version fields and an array of saved addresses.
                view.loadUrl("javascript: setWallet('{\"authorization\":\"YOUR_AUTHORIZATION_TOKEN\",\"deviceCacheId\":\"1234\",\"spsSdkVersion\":\"1.0\",\"billingVersion\":\"1.1\",\"savedAddresses\":[" +
                        "{\"address1\":\"123 ABC Street\",\"address2\":\"....\",\"city\":\"Los Angeles\",\"state\":\"CA\",\"zip\":\"90003\",\"country\":\"US\"}]}')");
            }
        }

        @Override
        public void onReceivedError(String url, int errorCode) {
            final ClientInfoRequest clientRequest = SpsSDKManager.getSpsOperationManager().getClientRequest();
            final ISpsCallback callback = SpsSDKManager.getSpsOperationManager().getCallback();
            SpsStatus spsStatus = new SpsStatus.Builder().setStatsFlag(2).setExtraReason(-201).build();
            Bundle args = new Bundle();
            args.setClassLoader(SpsStatus.class.getClassLoader());
            args.putParcelable("spsstatus", spsStatus);
            try {
                callback.onComplete(clientRequest, 7, args);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                mWebView.setWebViewClient(null);
                mCommonHelper.release();
                finish();
            }
        }

        @Override
        public void onPinningPrevented(String url) {}

        @Override
        public void onTokenReady(CardInfo cardInfo) {}

        @Override
        public void onKeyEvent(KeyEvent event) {}

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sps_payment_settings);

        if (mCommonHelper == null) {
            mCommonHelper = SpsSDKManager.getInstance(this).getCommonHelper();
        }

        mWebView = (WebView) findViewById(R.id.sps_cardlist_webview);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for the setWallet call made in onPageFinished to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        try {
            // If building the client throws, the WebView keeps its default client, and none of the
            // listener's handlers will fire.
            mWebView.setWebViewClient(new SpsWebviewClient(SpsProfileActivity.this,mWebViewListener, null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "STG" and "PRD" each select their own address. Any other level leaves mUrl null, which
        // the isEmpty check in onResume skips.
        if(SpsSDKManager.getSpsOperationManager().getDebugLevel().equals("STG")) {
            mUrl = "https://api.stg.billing.example/webview/mywallet/v1/cards";
        } else if(SpsSDKManager.getSpsOperationManager().getDebugLevel().equals("PRD")) {
            mUrl = "https://api.billing.example/webview/mywallet/v1/cards";
        }

        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sps_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls the framework back handling directly. That skips the page-history step in
        // onBackPressed(), but the screen still reports to the callback as it closes.
        if (item.getItemId() == R.id.action_settings) {
            // The settings screen is whatever Intent the operation manager supplies.
            startActivity(SpsSDKManager.getSpsOperationManager().getSettingsActivity());
        } else if (item.getItemId() == android.R.id.home) {
            closeAndReport();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // Loading on every resume means that coming back from the add-card or settings screen
        // shows a freshly loaded list, which also triggers setWallet again.
        if(!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }
}
