/*
 * Routes WebView callbacks for three account web pages, chosen by kind: 0 and 1 belong to the IAP
 * AccountActivity, and any other value belongs to the unified-payment AccountActivity. Each URL
 * the page tries to load is parsed for query parameters such as close and closedAction. When they
 * signal an outcome, the client passes a request code (1001 for sign-in, 2001 or 2000 for the
 * password check), a result code and an Intent to the activity, then finishes it. Load errors
 * become an error dialog for kinds 0 and 1 and a short toast otherwise. The activity passed in
 * must be the class its kind expects, since each branch casts it.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.slf4j.helpers.CommonHelpers;

// 공통 WebViewClient
public final class AccountWebViewClient extends WebViewClient {

    /**
     * Selects the branch in both callbacks and is fixed at construction, so one instance serves
     * one page type.
     */
    public final int kind;
    /**
     * Each branch casts this to the activity class its kind implies, so a mismatched activity
     * throws ClassCastException on the first callback.
     */
    public final Activity activity;

    public AccountWebViewClient(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Kinds 0 and 1 share the dialog path because both cast to the IAP AccountActivity.
        switch(kind) {
            case 0:
            case 1:
                Log.i("AccountActivity", "onReceivedError errorCode = " + errorCode + ", description = " + description);
                ((AccountActivity) activity).showErrorDialog(errorCode, description);
                break;

            default:
                CommonHelpers.logInfo("[AccountActivity] confirmPasswordForWeb() : onReceivedError : errorCode : " + errorCode + ", description : " + description + ", failingUrl = " + failingUrl);
                Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
                break;
        }

        // The superclass call runs after either branch, so the default WebView error handling
        // still happens after the dialog or toast.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Activity activity = this.activity;
        switch(kind) {
            // Sign-in page: only a URL whose last path segment is signInSuccessOAuth2.do is
            // examined, and any other URL falls through to default loading.
            case 0: {
                AccountActivity accoutActivity = (AccountActivity) activity;
                Uri uri = Uri.parse(url.trim());

                String s = uri.getLastPathSegment();
                if (true == "signInSuccessOAuth2.do".equals(s)) {
                    String closedAction = null;
                    String accessToken = null;
                    String errCode = null;
                    String errDesc = null;
                    String err = null;

                    Intent intent = new Intent();

                    Log.i("AccountActivity", "shouldOverrideUrlLoading +++++++++++");
                    // getQueryParameter throws UnsupportedOperationException for a
                    // non-hierarchical URI, and that case is reported as a failed sign-in with
                    // RESULT_FIRST_USER.
                    try {
                        errCode = uri.getQueryParameter("error_code");
                        errDesc = uri.getQueryParameter("error_description");
                        err = uri.getQueryParameter("error");
                        // An error is reported only when all three error parameters are present; a
                        // partial set is ignored, and the close checks below still run.
                        if (errCode != null && errDesc != null && err != null) {
                            Log.i("AccountActivity", "error!! " + errCode + "/" + errDesc + "/" + err);
                            accoutActivity.handleAccountResult(1001, Activity.RESULT_FIRST_USER, intent);
                            accoutActivity.finish();
                        }
                        // s is reused here, so from this point it holds the close parameter rather
                        // than the path segment.
                        s = uri.getQueryParameter("close");
                        closedAction = uri.getQueryParameter("closedAction");
                        accessToken = uri.getQueryParameter("access_token");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                        accoutActivity.handleAccountResult(1001, Activity.RESULT_FIRST_USER, intent);
                        accoutActivity.finish();
                    }

                    // Success comes first: closedAction must equal signInSuccess, ignoring case,
                    // and access_token must be present, and only then is the URI attached so the
                    // activity can read the token from it. Otherwise close=true is reported as
                    // RESULT_FIRST_USER. With neither, nothing is reported and the page keeps
                    // loading.
                    if (closedAction != null && closedAction.equalsIgnoreCase("signInSuccess") && accessToken != null) {
                        Log.i("AccountActivity", "success!!! signin!! +++++++++++++++++");
                        intent.setData(uri);
                        accoutActivity.handleAccountResult(1001, Activity.RESULT_OK, intent);
                        accoutActivity.finish();
                    } else if (s != null && s.equalsIgnoreCase("true")) {
                        Log.i("AccountActivity", "failed!!! signin!! +++++++++++++++++");
                        accoutActivity.handleAccountResult(1001, Activity.RESULT_FIRST_USER, intent);
                        accoutActivity.finish();
                    }
                }
                break;
            }

            // Password check for the IAP activity, reported under request code 2001: there is no
            // path filter, so the close and closedAction parameters of every URL are checked.
            case 1: {
                AccountActivity accoutActivity = (AccountActivity) activity;
                Uri uri = Uri.parse(url.trim());

                Intent passwordIntent = new Intent();

                String preValue = null;
                String savedValue = null;
                try {
                    preValue = uri.getQueryParameter("close");
                    savedValue = uri.getQueryParameter("closedAction");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    accoutActivity.handleAccountResult(2001, Activity.RESULT_FIRST_USER, passwordIntent);
                    accoutActivity.finish();
                }

                // closedAction=passwordCheckSuccess takes precedence over close, so
                // close=true&closedAction=passwordCheckSuccess reports RESULT_OK with the URI
                // attached.
                if (savedValue != null && savedValue.equalsIgnoreCase("passwordCheckSuccess")) {
                    passwordIntent.setData(uri);
                    accoutActivity.handleAccountResult(2001, Activity.RESULT_OK, passwordIntent);
                    accoutActivity.finish();
                } else if (preValue != null && preValue.equalsIgnoreCase("true")) {
                    accoutActivity.handleAccountResult(2001, Activity.RESULT_FIRST_USER, passwordIntent);
                    accoutActivity.finish();
                }
                break;
            }

            // Unified-payment password check: close=true is required before closedAction is read,
            // and the result goes straight to the activity's onActivityResult with request code
            // 2000.
            default: {
                com.sec.android.app.billing.unifiedpayment.activity.AccountActivity accountActivity = (com.sec.android.app.billing.unifiedpayment.activity.AccountActivity) activity;
                Uri uri = Uri.parse(url.trim());
                CommonHelpers.logInfo("[AccountActivity] confirmPasswordForWeb() : shouldOverrideUrlLoading : close 1 = " + uri);

                String passwordcheckData;
                passwordcheckData = uri.getQueryParameter("close");
                CommonHelpers.logInfo("[AccountActivity] confirmPasswordForWeb() : shouldOverrideUrlLoading : close 2 = " + passwordcheckData);
                // An absent or empty close, or any value other than exactly "true" (case-sensitive
                // here), leaves the activity open and reports nothing.
                if (!TextUtils.isEmpty(passwordcheckData)) {
                    if ("true".equals(passwordcheckData)) {
                        Intent passwordcheckResult = new Intent();
                        try {
                            passwordcheckResult.setData(uri);
                            String closedAction = uri.getQueryParameter("closedAction");
                            CommonHelpers.logInfo("[AccountActivity] confirmPasswordForWeb() : shouldOverrideUrlLoading : closedAction = " + closedAction);
                            if ("passwordCheckSuccess".equals(closedAction)) {
                                accountActivity.onActivityResult(2000, Activity.RESULT_OK, passwordcheckResult);
                            } else {
                                accountActivity.onActivityResult(2000, Activity.RESULT_CANCELED, passwordcheckResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountActivity.onActivityResult(2000, Activity.RESULT_CANCELED, passwordcheckResult);
                        } finally {
                            accountActivity.finish();
                        }
                    }
                }
                break;
            }
        }

        // Every branch returns the superclass result, so URL handling keeps its default even after
        // a result was reported.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
