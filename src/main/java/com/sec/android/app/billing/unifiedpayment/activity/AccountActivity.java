/*
 * Loads an account check page into this activity's WebView, built from the ACCOUNT_ID and
 * ACCOUNT_TOKEN intent extras plus the device country and language codes. onCreate inflates the
 * billing layout and shows the progress bar. onResume configures the WebView and loads the page,
 * and it does so again on every resume. onActivityResult passes the result of request 2000 on as
 * this activity's own result and closes, and finish hides the progress bar before delegating.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.activity.AccountWebViewClient;
import com.sec.android.app.billing.iap.activity.ProgressWebChromeClient;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import org.slf4j.helpers.CommonHelpers;

public class AccountActivity extends BaseActivity {

    /**
     * Assigned in onCreate; finish checks it for null and visibility before hiding it.
     */
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        setContentView(R.layout.billing_layout);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDestroy() {
        CommonHelpers.logInfo("[AccountActivity] onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        CommonHelpers.logInfo("[AccountActivity] onResume");
        super.onResume();

        // Any exception during setup or loading is printed and swallowed, so the activity stays
        // open instead of crashing.
        try {
            final WebView webView = (WebView) findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);

            webView.setBackgroundColor(Color.TRANSPARENT);

            // Both clients are attached before loadUrl so they see the very first page load.
            webView.setWebChromeClient(new ProgressWebChromeClient(this, 1));
            webView.setWebViewClient(new AccountWebViewClient(this, 2));

            Intent intent = getIntent();
            String accountId = intent.getStringExtra("ACCOUNT_ID");
            // Identifier and token are logged only as a masked placeholder, so their values never
            // reach the log.
            CommonHelpers.logInfo("[AccountActivity] accountId  = *****");

            String accountToken = intent.getStringExtra("ACCOUNT_TOKEN");
            CommonHelpers.logInfo("[AccountActivity] accountToken = *****");

            // Parameters are appended in order actionID, serviceID, countryCode, languageCode,
            // tokenValue, and appendQueryParameter encodes each value; with accountId "abc" the
            // query begins "actionID=PasswordCheckOAuth2&serviceID=abc".
            Uri.Builder uriBuilder = Uri.parse("https://account.example/mobile/account/check.do").buildUpon();
            uriBuilder.appendQueryParameter("actionID", "PasswordCheckOAuth2");
            uriBuilder.appendQueryParameter("serviceID", accountId);
            uriBuilder.appendQueryParameter("countryCode", CommonUtil.getCountryCode(this));
            uriBuilder.appendQueryParameter("languageCode", CommonUtil.getLanguageCode(this));

            uriBuilder.appendQueryParameter("tokenValue", accountToken);

            // String.valueOf calls the builder's toString, which yields the assembled URI text.
            webView.loadUrl(String.valueOf(uriBuilder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        CommonHelpers.logInfo("[AccountActivity] onPause");
        super.onPause();
    }

    @Override
    public final void onStop() {
        CommonHelpers.logInfo("[AccountActivity] onStop");
        super.onStop();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        CommonHelpers.logInfo("[AccountActivity] onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonHelpers.logInfo("[AccountActivity] onActivityResult() : requestCode = " + requestCode + ", resultCode = "
                + resultCode);

        // Only request code 2000 is handled; any other result is logged and the activity stays
        // open.
        if (requestCode == 2000) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public final void finish() {
        CommonHelpers.logInfo("[AccountActivity] finish");

        // isShown is true only when the bar and all its ancestors are visible.
        if ((progressBar != null) && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }

        super.finish();
    }
}
