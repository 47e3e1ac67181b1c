/*
 * Activity that runs one biometric identification, fingerprint or iris as picked by the
 * "authenticator" extra, and hands the caller a result code plus an optional byte array through
 * setResult. onCreate registers a local cancel receiver, finds the iris layout, reads the extras
 * and calls startIdentify, which starts the matching manager with a listener. The listeners map
 * each outcome straight to sendResultToBioManager or to checkRetryOrSendResult. When
 * current_process is 1, that check restarts identification a limited number of times and then may
 * open a password confirmation, whose answer onActivityResult turns into 312 or 313.
 * mAuthenticator is shared by the receiver, the back handler and the retry path so any of them can
 * cancel the running identification.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.samsung.android.authfw.pass.sdk.authenticator.Authenticator;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.util.BillingLogger;

public class SpsAuthActivity extends Activity {

    /**
     * Read from the "authenticator" extra; startIdentify accepts only "Fingerprint" and "Iris",
     * and onResume compares it against "Fingerprint".
     */
    private String mAuthenticationType;
    /**
     * Passed to the iris manager as its display area, so it must be looked up in onCreate before
     * startIdentify runs.
     */
    LinearLayout mLinearLayout;
    /**
     * Set by identifyFingerprint or identifyIris and replaced on each retry; it stays null when
     * the type matched neither, which is why the cancel paths test it.
     */
    private Authenticator mAuthenticator = null;
    /**
     * Value of the "current_process" extra, defaulting to 0; only 1 lets failures be retried.
     */
    private int mCurrentProcess;
    /**
     * Retries made so far; starts at 0 and is not reset while this activity lives.
     */
    private int mRetryCount;

    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingLogger.debug("[SpsAuthActivity] BroadcastReceiver onReceive, intent action = " + intent.getAction());
            // Broadcasts with no action, or arriving once the activity is finishing, are ignored.
            if (isFinishing() || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "com.sec.android.app.billing.unifiedpayment.feature.sps.spass.usercancel":
                    if (mAuthenticator != null) {
                        // The running identification is stopped before the activity finishes.
                        mAuthenticator.cancelIdentify();
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Returns true only when the package named in the lookup is installed with versionCode of at
     * least 200000; versionCode 199999 gives false, and a missing package is logged and also gives
     * false.
     */
    private boolean checkSamsungAccount(Activity activity) {
        BillingLogger.debug("[SpsAuthActivity] checkSamsungAccount");
        boolean isSamsungAccountInstalled = false;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.osp.app.signin", PackageManager.GET_META_DATA);
            int saVersion = info.versionCode;

            if (saVersion >= 200000) {
                isSamsungAccountInstalled = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BillingLogger.debug("NameNotFoundException");
        }

        return isSamsungAccountInstalled;
    }

    private void confirmPassword() {
        BillingLogger.debug("[SpsAuthActivity] confirmPassword");

        final String CLIENT_ID = "YOUR_CLIENT_ID";
        final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

        Intent cpIntent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");

        cpIntent.putExtra("client_id", CLIENT_ID);
        cpIntent.putExtra("client_secret", CLIENT_SECRET);
        cpIntent.putExtra("theme", "light");

        // Request code 1 is sent, but onActivityResult does not read it and maps the popup's
        // outcome to 312 or 313.
        startActivityForResult(cpIntent, 1);
    }

    private void identifyFingerprint() {
        BillingLogger.debug("[SpsAuthActivity] identifyFingerprint");

        // Stored before identification starts so the receiver, the back handler and the retry path
        // can cancel it.
        mAuthenticator = FingerprintManager.getInstance(getApplicationContext());
        mAuthenticator.startIdentify(null, new FingerprintManager.FingerprintAuthenticateListener() {
            // Holds the status from onFinished so onCompleted can pick the result once the scan
            // ends.
            private int fStatusCode;

            @Override
            public void onReady() {
                BillingLogger.debug("[SpsAuthActivity] onReady()");
            }

            @Override
            public void onStarted() {
                BillingLogger.debug("[SpsAuthActivity] onStarted()");
            }

            @Override
            public void onCompleted() {
                BillingLogger.debug("[SpsAuthActivity] onCompleted()");
                // Status 0 finishes with -1 (RESULT_OK), status 8 with 0 (RESULT_CANCELED), and
                // any other status goes through the retry check with 313.
                switch (fStatusCode) {
                    case 0:
                        sendResultToBioManager(-1, null);
                        break;
                    case 8:
                        sendResultToBioManager(0, null);
                        break;
                    default:
                        checkRetryOrSendResult(313, null);
                }
            }

            @Override
            public void onFinished(int statusCode) {
                BillingLogger.d("[SpsAuthActivity] FingerprintAuthenticateListener, onFinished = " + statusCode);
                fStatusCode = statusCode;
            }

        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void identifyIris() {
        BillingLogger.debug("[SpsAuthActivity] identifyIris");

        mAuthenticator = IrisManager.getInstance(getApplicationContext());
        // The layout found in onCreate hosts the iris view; on success the byte array from the
        // manager becomes the wrapped data.
        mAuthenticator.startIdentify(mLinearLayout, new IrisManager.IrisAuthenticateListener() {
            @Override
            public void onAuthenticationSucceeded(byte[] result) {
                BillingLogger.debug("[SpsAuthActivity] IrisAuthenticateListener, onAuthenticationSucceeded");
                sendResultToBioManager(-1, result);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                BillingLogger.d("[SpsAuthActivity] IrisAuthenticateListener, onAuthenticationHelp = " + helpMsgId + ", " + helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                BillingLogger.debug("[SpsAuthActivity] IrisAuthenticateListener, onAuthenticationFailed");
                // A failed attempt takes the same retry path as an unknown fingerprint status.
                checkRetryOrSendResult(313, null);
            }

            @Override
            public void onAuthenticationError(int errorMsgId, CharSequence errString) {
                BillingLogger.debug("[SpsAuthActivity] IrisAuthenticateListener, onAuthenticationError = " + errorMsgId + ", " + errString);
                // Error id 4 finishes with 0 (RESULT_CANCELED); every other error id goes through
                // the retry check.
                switch (errorMsgId) {
                    case 4:
                        sendResultToBioManager(0, null);
                        break;
                    default:
                        checkRetryOrSendResult(313, null);
                }
            }
        });
    }

    private void registerReceiver() {
        BillingLogger.debug("[SpsAuthActivity] registerReceiver");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.usercancel");
        // Local broadcasts stay inside this process; onDestroy removes this registration again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, intentFilter);
    }

    private void sendLocalBroadCast(String action) {
        BillingLogger.debug("[SpsAuthActivity] sendBroadCast action = " + action);

        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendResultToBioManager(int result, byte[] wrappedDataObj) {
        BillingLogger.debug("[SpsAuthActivity] sendResultToBioManager, result = " + String.valueOf(result));
        // Only the first result counts: once finish has been called, later callbacks pass through
        // here without changing the result.
        if (!isFinishing()) {
            Intent intent = new Intent();
            // The extra is put even when the array is null, so the key is always present; only
            // iris success passes bytes.
            intent.putExtra("SpsAuthActivity_wrapped_data", wrappedDataObj);
            setResult(result, intent);
            finish();
        }
    }

    private void startIdentify() {
        BillingLogger.debug("[SpsAuthActivity] startIdentify");
        // Any type other than the two names ends the activity at once with result 313.
        switch (mAuthenticationType) {
            case "Fingerprint":
                identifyFingerprint();
                break;
            case "Iris":
                identifyIris();
                break;
            default:
                sendResultToBioManager(313, null);
        }
    }

    private void unregisterReceiver() {
        BillingLogger.debug("[SpsAuthActivity] unregisterReceiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLogger.debug("[SpsAuthActivity] onActivityResult(), resultCode = " + String.valueOf(resultCode));
        // Because the request code is not checked, any returned activity result maps RESULT_OK to
        // 312 and anything else to 313.
        if (resultCode == RESULT_OK) {
            sendResultToBioManager(312, null);
        } else {
            sendResultToBioManager(313, null);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the identification is then cancelled if
        // one was started.
        super.onBackPressed();
        BillingLogger.debug("[SpsAuthActivity] onBackPressed()");
        if (mAuthenticator != null) {
            mAuthenticator.cancelIdentify();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(48);
        BillingLogger.debug("[SpsAuthActivity] onCreate()");
        setContentView(R.layout.spass_auth_layout);
        // Registered before identification starts so a cancel broadcast can already stop it.
        registerReceiver();
        // Must come before startIdentify, since identifyIris hands this layout to the iris
        // manager.
        mLinearLayout = (LinearLayout) findViewById(R.id.auth_layer);

        Intent intent = getIntent();
        mAuthenticationType = intent.getStringExtra("authenticator");
        mCurrentProcess = intent.getIntExtra("current_process", 0);
        BillingLogger.debug("[SpsAuthActivity] onCreate() mCurrentProcess= " + String.valueOf(mCurrentProcess));

        // The outcome reaches the caller only through sendResultToBioManager, from a listener or
        // from onActivityResult.
        startIdentify();
    }

    /**
     * After a failed attempt, chooses between a restart, a password confirmation and finishing
     * with the given result.
     */
    void checkRetryOrSendResult(int result, byte[] wrappedDataObj) {
        BillingLogger.debug("[SpsAuthActivity] checkRetryOrSendResult");
        boolean response;

        // Only process 1 retries; after too many retries fall back to the account password
        if (mCurrentProcess == 1) {
            // With the > 3 test, failures at counts 0, 1, 2 and 3 each restart, so the fifth
            // failure, seen with mRetryCount 4, takes the fallback.
            if (mRetryCount > 3) {
                // Password confirmation is opened only when the package check passes; otherwise
                // the failure result is returned.
                if (checkSamsungAccount(this)) {
                    confirmPassword();
                } else {
                    sendResultToBioManager(result, wrappedDataObj);
                }
            } else {
                // The retry broadcast goes out and the current identification is cancelled before
                // startIdentify replaces mAuthenticator with a fresh one.
                sendLocalBroadCast("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.retry");
                response = mAuthenticator.cancelIdentify();
                if (!response) {
                    BillingLogger.debug("[SpsAuthActivity] checkRetryOrSendResult, cancelIdentify() == false  ");
                } else {
                    BillingLogger.debug("[SpsAuthActivity] checkRetryOrSendResult, cancelIdentify() == true  ");
                }
                startIdentify();
                mRetryCount++;
                BillingLogger.debug("[SpsAuthActivity] checkRetryOrSendResult, mRetryCount= " + String.valueOf(mRetryCount));
            }
        } else {
            // Outside process 1 a failure is returned at once, with no retry.
            sendResultToBioManager(result, wrappedDataObj);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingLogger.debug("[SpsAuthActivity] onDestroy()");
        // Pairs with the registration in onCreate.
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingLogger.debug("[SpsAuthActivity] onResume()");
        // Sent on every resume, not only the first; this activity's own receiver handles only the
        // user-cancel action.
        if ("Fingerprint".equals(mAuthenticationType)) {
            sendLocalBroadCast("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.startIdentifyFP");
        }
    }
}
