/*
 * Runs account sign-in, password confirmation or access-token retrieval, and reports the outcome
 * to its caller through setResult and finish. initContent reads two intent flags, asks
 * AccountSigninHelper which account type applies, and then either launches an account-app activity
 * for a result or loads an account web page into the WebView. Results from launched activities
 * reach onActivityResult, which hands them to handleAccountResult. A token result carried as
 * extras (request 3001) or a Uri (request 1001) becomes an AccountResult routed by handleResult,
 * which stores it on success and otherwise shows an error dialog. The awaitingResult flag ties the
 * web flows to back-button handling.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.install.AccountResult;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.util.AccountUtil;
import account.signin.AccountSigninHelper;
import app.payment.util.PaymentUtil;

public class AccountActivity extends IapBaseActivity {

    /**
     * Same value as Activity.RESULT_CANCELED (0); every cancel reported to the caller uses it.
     */
    public static final int RESULT_CANCELED = 0;

    public WebView webView = null;
    public ProgressBar progressBar = null;
    /**
     * Set from the extra_is_confirm_password extra; true switches both account types from sign-in
     * to password confirmation.
     */
    public boolean isConfirmPassword = false;
    /**
     * Set only by the two web flows; onBackPressed cancels while it is true, and
     * handleAccountResult clears it on any result.
     */
    public boolean awaitingResult = false;
    /**
     * With a signed-in app account, true makes the token request pass the stored context value as
     * uid instead of null.
     */
    public boolean isRefreshAccessToken = false;

    /**
     * Ignores both arguments: any failure is reported to the caller as a plain cancel (0), and the
     * screen closes.
     */
    @Override
    public final void failWithErrorCode(int errorCode, String errorMessage) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * With no intent, both flags stay false, which selects sign-in for the web type and a token
     * request or add-account for the app type.
     */
    @Override
    public final void initContent() {
        setContentView(R.layout.billing_layout);
        Intent intent = getIntent();
        Log.i("AccountActivity", "onReady()");
        if (intent != null) {
            isConfirmPassword = intent.getBooleanExtra("extra_is_confirm_password", false);
            isRefreshAccessToken = intent.getBooleanExtra("extra_refresh_access_token", false);
            Log.i("AccountActivity", "mIsConfirmPassword : " + isConfirmPassword
                    + ", mIsRefreshAccessToken : " + isRefreshAccessToken);
        }
        AccountUtil.AccountType type = AccountSigninHelper.getAccountType(this);
        Log.i("AccountActivity", "accountType = " + type);
        // sign-in through the account app (AIDL) or through the web page
        switch (type) {
            // App type: password confirmation opens the confirm-password popup (request 2000); a
            // signed-in account asks for a token (request 3001); otherwise the add-account screen
            // opens (request 1000).
            case ACCOUNT_AIDL_APP_BASE:
                if (true == isConfirmPassword)
                    verifyAppAccount(true);
                else if (true == AccountSigninHelper.isAccountAvailable(this)) {
                    Log.i("AccountActivity", "Account signed in");
                    // A refresh passes the stored context as uid; a plain token request passes
                    // null.
                    if (isRefreshAccessToken)
                        requestAccessToken2((String) app.iapResult.context);
                    else
                        requestAccessToken2(null);
                } else {
                    Log.i("AccountActivity", "Account not singed in");
                    Log.i("AccountActivity", "doSignInAppBase()");
                    try {
                        Intent addSamsungAccountIntent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
                        addSamsungAccountIntent.putExtra("client_id", "YOUR_CLIENT_ID");
                        addSamsungAccountIntent.putExtra("client_secret", AccountSigninHelper.clientPackageInfoKey);
                        addSamsungAccountIntent.putExtra("mypackage", getPackageName());
                        addSamsungAccountIntent.putExtra("OSP_VER", "OSP_02");
                        addSamsungAccountIntent.putExtra("MODE", "ADD_ACCOUNT");
                        // Request 1000 returns to handleAccountResult, where success sends a
                        // message through f_2 and returns without calling finish.
                        startActivityForResult(addSamsungAccountIntent, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ACCOUNT_WEB_BASE:
                // Web password check: the page gets the stored context value as tokenValue, and
                // the WebView client is built with mode 1.
                if (true == isConfirmPassword) {
                    Log.i("AccountActivity", "doVerifyAccountWebBase()");
                    try {
                        webView = (WebView) findViewById(R.id.webView);
                        webView.setVisibility(View.VISIBLE);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setSupportZoom(true);
                        progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        webView.setWebChromeClient(new ProgressWebChromeClient(this, 0));
                        // The second argument (1 here, 0 in the sign-in branch) is the only
                        // difference between the two web clients.
                        webView.setWebViewClient(new AccountWebViewClient(this, 1));
                        String countryCode = null;
                        try {
                            // The SIM country is optional. If it is null or the lookup throws,
                            // countryCode stays null and is appended to the URL as the text null.
                            String simCountryIso = ((TelephonyManager) getSystemService("phone")).getSimCountryIso();
                            if (simCountryIso != null) {
                                countryCode = simCountryIso;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = "https://account.samsung.com/mobile/account/check.do?actionID=PasswordCheckOAuth2&serviceID=YOUR_CLIENT_ID&countryCode="
                                + countryCode + "&languageCode=" + PaymentUtil.getLanguageCode(this) + "&tokenValue=" + (String) app.iapResult.context;
                        // Set before loading, so a back press while the page is open cancels the
                        // flow.
                        awaitingResult = true;
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("AccountActivity", "doSignInWebBase()");
                    try {
                        webView = (WebView) findViewById(R.id.webView);
                        webView.setVisibility(View.VISIBLE);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setSupportZoom(true);
                        progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        webView.setWebChromeClient(new ProgressWebChromeClient(this, 0));
                        // Sign-in uses client mode 0, and its URL asks for an access token instead
                        // of sending one.
                        webView.setWebViewClient(new AccountWebViewClient(this, 0));
                        String countryCode = null;
                        try {
                            String simCountryIso = ((TelephonyManager) getSystemService("phone")).getSimCountryIso();
                            if (simCountryIso != null) {
                                countryCode = simCountryIso;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = "https://account.samsung.com/mobile/account/check.do?actionID=StartOAuth2&serviceID=YOUR_CLIENT_ID&countryCode="
                                + countryCode + "&languageCode=" + PaymentUtil.getLanguageCode(this) + "&accessToken=Y";
                        awaitingResult = true;
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * true opens the confirm-password popup by action with a light theme; false opens the account
     * app's verify screen by explicit class. Both carry the client id and key and report as
     * request 2000, which handleAccountResult treats as success on RESULT_OK. Launch failures are
     * only printed, so no result arrives.
     */
    public final void verifyAppAccount(boolean isPassword) {
        Log.i("AccountActivity", "doVerifyAccountAppBase()");
        try {
            Intent requestIntent = new Intent();
            if (isPassword) {
                String theme = "light";
                requestIntent.setAction("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
                requestIntent.putExtra("theme", theme);
            } else {
                requestIntent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");
                requestIntent.putExtra("mypackage", getPackageName());
                requestIntent.putExtra("OSP_VER", "OSP_02");
                requestIntent.putExtra("account_mode", "ACCOUNT_VERIFY");
            }
            requestIntent.putExtra("client_id", "YOUR_CLIENT_ID");
            requestIntent.putExtra("client_secret", AccountSigninHelper.clientPackageInfoKey);
            startActivityForResult(requestIntent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the AIDL app type gets a token intent. For any other type nothing starts and no result
     * comes back. Exceptions from building or starting the intent are only printed.
     */
    public final void requestAccessToken2(String uid) {
        AccountUtil.AccountType type = AccountSigninHelper.getAccountType(this);
        Log.i("AccountActivity", "requestAccessToken() type : " + type);
        try {
            if (type == AccountUtil.AccountType.ACCOUNT_AIDL_APP_BASE) {
                Intent intent = AccountSigninHelper.createAccessTokenIntent(this, uid);
                startActivityForResult(intent, 3001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by versionCode. -1 stores the result and returns RESULT_OK. 1, 3 and 999 map to
     * dialog codes 2, 100000 and 100001. Any other code is shown unchanged along with systemId.
     * Only the -1 case finishes the activity here.
     */
    public final void handleResult(AccountResult result) {
        Log.i("AccountActivity", "doReceivedDataProcess() Result Code : " + result.versionCode);
        int rc = result.versionCode;
        String userId = result.systemId;
        switch (rc) {
            case -1:
                // The whole result replaces the stored one, so a later token refresh or password
                // check reads its context.
                app.iapResult = result;
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                showErrorDialog(2, null);
                break;
            case 3:
                showErrorDialog(100000, null);
                break;
            case 999:
                showErrorDialog(100001, null);
                break;
            default:
                showErrorDialog(rc, userId);
                break;
        }
    }

    /**
     * Dispatches on resultCode first, then on requestCode. Example: resultCode 3
     * (RESULT_FIRST_USER + 2) reports 100000 and closes, matching handleResult's mapping of 3; any
     * unlisted resultCode reports 100001.
     */
    public final void handleAccountResult(int requestCode, int resultCode, Intent intent) {
        AccountResult result = null;

        Log.i("AccountActivity", "onAccountResult() requestCode : " + requestCode +" resultCode : " + resultCode);
        // Cleared on every result, so once a result has arrived a back press no longer cancels.
        awaitingResult = false;

        switch(resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                case 1000:
                    // A successful add-account does not finish here; the flow continues through
                    // the message sent on f_2.
                    new androidx.fragment.app.f_2(this, 1).sendEmptyMessage(0);
                    return;
                    // No method here starts request 1001; its data Uri is parsed into an
                    // AccountResult and routed like a token result.
                    case 1001: {
                        Uri uri = intent.getData();
                        result = new AccountResult(uri);
                        handleResult(result);
                    }
                    return;
                    case 3001: {
                        Bundle bundle = intent.getExtras();
                        // A token result without extras is only logged, and the activity stays
                        // open.
                        if (bundle == null)
                            Log.e("AccountActivity", "REQUEST_CODE_ACCESS_TOKEN_APP_BASE Result Code : NULL ");
                        else {
                            result = new AccountResult(bundle);
                            handleResult(result);
                        }
                    }
                    return;
                // Both verification request codes set RESULT_OK and reach the finish below;
                // unknown request codes return without finishing.
                case 2000:
                case 2001:
                    setResult(RESULT_OK);
                    break;
                default:
                    return;
                }
                finish();
            }
            break;
            case Activity.RESULT_CANCELED: {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
            // RESULT_FIRST_USER (1) normally reports code 2, matching handleResult's mapping of 1.
            // Error code SAC_0105 instead retries with the verify screen and leaves the activity
            // open.
            case Activity.RESULT_FIRST_USER: {
                int errorcode = 2;
                if(intent != null) {
                    String errCode = intent.getStringExtra("error_code");
                    if(errCode != null && errCode.equals("SAC_0105")) {
                        verifyAppAccount(false);
                        break;
                    }
                }
                setResult(errorcode);
                finish();
            }
            break;
            case Activity.RESULT_FIRST_USER + 2:
                setResult(100000);
                finish();
                break;
            default:
                setResult(100001);
                finish();
        }
    }

    /**
     * The result is handled before super is called, so every request code passes through
     * handleAccountResult.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("AccountActivity", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        handleAccountResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back only cancels while a web flow is pending; otherwise super is not called and the press
     * has no effect.
     */
    @Override
    public final void onBackPressed() {
        if (awaitingResult) {
            awaitingResult = false;
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}
