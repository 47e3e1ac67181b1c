/*
 * Runs one biometric pass operation (payment authentication, bind or unbind) as a short-lived
 * activity and returns its outcome to the caller through setResult and finish. onCreate reads the
 * process id, authenticator type and payment info from the intent, then spsRunProcess builds the
 * prepare info and calls prepareForAuthenticate, bind or unbind on the pass object from
 * SpsBillingOperationManager. For authentication, a successful prepare launches SpsAuthActivity;
 * its result feeds authenticate, and the auth token is then signed and sent to authorizePayment.
 * For bind and unbind, the SDK result goes straight into a POST request on a new thread. Every
 * branch ends in spsSendResultToSpsActivity, and the shared isRunning flag, cleared by back press
 * or onDestroy, makes late callbacks do nothing.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

import java.security.SignatureException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance handles exactly one operation: the process and authenticator are fixed by the
 * launching intent, and the activity finishes as soon as any result is reported.
 */
public class SpsBioManager extends AppCompatActivity {
    /**
     * Process ids are passed in KEY_CURRENT_PROCESS; any other value, including the -1 default
     * used when the extra is missing, falls into a default branch that reports RESULT_FAIL_RETRY.
     */
    public static final int SPS_PROCESS_AUTH = 1;
    public static final int SPS_PROCESS_BIND_SYSTEM_UI = 2;
    public static final int SPS_PROCESS_UNBIND_SYSTEM_UI = 3;
    /**
     * Custom result codes set on this activity. RESULT_CVV_CONFIRM_PASSWORD is passed through from
     * SpsAuthActivity, and RESULT_FAIL_SPS_SERVER is reported only when an authentication request
     * gets a non-200 response.
     */
    public static final int RESULT_CVV_CONFIRM_PASSWORD = 312;
    public static final int RESULT_FAIL_RETRY = 313;
    public static final int RESULT_FAIL_SPS_SERVER = 314;

    /**
     * Keys of the Bundle handed to authorizePayment; the payment info key is also the intent extra
     * read in onCreate.
     */
    public static final String KEY_PAYMENT_AUTH_SPSPAYMENTINFO = "payment_spspaymentinfo";
    public static final String KEY_PAYMENT_AUTH_RESULTINFO = "payment_spsauthresultinfo";
    /**
     * Holds VALUE_PAYMENT_FP_SPASS_TOKEN when the authenticator type is "Fingerprint" and
     * VALUE_PAYMENT_IRIS_SPASS_TOKEN for any other type.
     */
    public static final String KEY_PAYMENT_AUTHENTICATION = "payment_authentication";
    public static final String VALUE_PAYMENT_IRIS_SPASS_TOKEN = "IRIS_SPASS_TOKEN";
    public static final String VALUE_PAYMENT_FP_SPASS_TOKEN = "FP_SPASS_TOKEN";
    public static final String VALUE_PAYMENT_SA_PASSWORD_CVV = "SA_PASSWORD_CVV";

    /**
     * Read from the launching intent in onCreate and forwarded unchanged to SpsAuthActivity.
     */
    public static final String KEY_CURRENT_PROCESS = "current_process";
    public static final String KEY_AUTHENTICATOR = "authenticator";

    /**
     * Extra of the RESULT_OK intent; it carries the raw response string from the server request.
     */
    public static final String KEY_REQUESTRUNNABLE_RESPONSE = "requestrunnable_response";

    /**
     * Extra read from SpsAuthActivity's RESULT_OK data and passed to authenticate as wrapped data.
     */
    public static final String KEY_WRAPPED_DATA = "SpsAuthActivity_wrapped_data";

    /**
     * Key for the helper's event id and stored binding; it also picks the payment authentication
     * value by comparison with "Fingerprint".
     */
    private String mCurAuthenticatorType;
    /**
     * Selects the branch at every step, including which progress indicator is used.
     */
    private int mCurProcess;

    private SpsBillingOperationManager mSpsBillingOperationManager;
    /**
     * Fixed language code copied into every auth, bind and unbind result info.
     */
    private String mLanguage = "en_US";
    private SpsPaymentInfo mSpsPaymentInfo;
    /**
     * Built once per run in spsRunProcess and read when the AuthenticateArgs are assembled and
     * when authenticate is called.
     */
    private SpsPrepareInfo mSpsAuthMetaInfo;
    /**
     * Set in processRunResult only on a zero error code; setBindInfo and the bind branch of the
     * server callback read it later, so it must be set before those run.
     */
    AuthenticateResult mAuthenticateResult;
    private ProgressBar mProgressBar;

    /**
     * Starts true and is cleared at most once, by back press or onDestroy; every step checks it,
     * so SDK or network callbacks that arrive after cancellation change nothing.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(true);

    /**
     * Registered in onCreate and unregistered in onDestroy; a user-cancel broadcast finishes the
     * activity without calling setResult.
     */
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingLogger.debug("[SpsBioManager] BroadcastReceiver onReceive, intent action = " + intent.getAction());

            // Skips the finish when a result has already started finishing the activity.
            if (!SpsBioManager.this.isFinishing()) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "com.sec.android.app.billing.unifiedpayment.feature.sps.spass.usercancel":
                            SpsBioManager.this.finish();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Shared callback for authorizePayment (authentication) and RequestRunnable (bind and unbind);
     * it turns the response code and body into this activity's result.
     */
    IRunnableCallback mProcessRequestRunnableResult = new IRunnableCallback() {
        @Override
        public void onResult(String result, int responseCode) {
            BillingLogger.debug("[SpsBioManager] mProcessRequestRunnableResult, responseCode = " + String.valueOf(responseCode));
            BillingLogger.debug("[SpsBioManager] mProcessRequestRunnableResult, result = " + result);
            if (isRunning.get()) {
                switch (responseCode) {
                    case 200:
                        // Bind and unbind must check the body's result code; for authentication
                        // any 200 is passed through as RESULT_OK and the caller interprets the
                        // body.
                        if (mCurProcess != SPS_PROCESS_AUTH) {
                            // Only the first element of the parsed result is checked: a null array
                            // or a first element other than "0000" gives RESULT_FAIL_RETRY.
                            String[] resultCode = com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.parseResult(result);
                            if (resultCode != null && resultCode[0].equals("0000")) {
                                // The server accepted the request; the local bind state must be updated as well
                                if (mCurProcess == SPS_PROCESS_BIND_SYSTEM_UI) {
                                    // Stores the token, bind assertion and both certificates from
                                    // mAuthenticateResult; if storing fails, the caller gets a
                                    // retry even though the server accepted the bind.
                                    if (!com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.saveBinding(SpsBioManager.this, mCurAuthenticatorType, mAuthenticateResult.getSvcAuthToken(),
                                            mAuthenticateResult.getBindAssertion(), mAuthenticateResult.getDeviceRootKeyCert(),
                                            mAuthenticateResult.getAccountKeyCert())) {
                                        spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                                        return;
                                    }
                                } else if (mCurProcess == SPS_PROCESS_UNBIND_SYSTEM_UI) {
                                    // Unbind likewise succeeds only if the stored binding for this
                                    // authenticator is removed.
                                    if (!com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.removeBinding(SpsBioManager.this, mCurAuthenticatorType)) {
                                        spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                                        return;
                                    }
                                }
                                Intent intent = new Intent();
                                intent.putExtra(KEY_REQUESTRUNNABLE_RESPONSE, result);
                                spsSendResultToSpsActivity(Activity.RESULT_OK, intent);
                            } else {
                                spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(KEY_REQUESTRUNNABLE_RESPONSE, result);
                            spsSendResultToSpsActivity(Activity.RESULT_OK, intent);
                        }
                        break;
                    // Non-200 codes are split by process: a 500 during authentication gives
                    // RESULT_FAIL_SPS_SERVER (314), while the same code during bind gives
                    // RESULT_FAIL_RETRY (313).
                    default:
                        if (mCurProcess == SPS_PROCESS_AUTH) {
                            spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_SPS_SERVER, null);
                        } else {
                            spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Assembles AuthenticateArgs from the static app id and version plus the user id, event id,
     * biz code and authenticator type prepared in spsRunProcess.
     */
    private void processPrepareOrRunWithSystemUi() {
        BillingLogger.debug("[SpsBioManager] processPrepareOrRunWithSystemUi");
        if (isRunning.get()) {
            spsShowProgressBar();
            String appId = SpsPrepareInfo.getAppId();
            String appVersion = SpsPrepareInfo.getAppVersion();
            String userId = mSpsAuthMetaInfo.getSvcUserID();
            String eventId = mSpsAuthMetaInfo.getSvcEventID();
            String bizCode = mSpsAuthMetaInfo.getBizCode();
            String authenticatorType = mSpsAuthMetaInfo.getAuthenticatorType();
            String additionalData = mSpsAuthMetaInfo.getAdditionalData();
            AuthenticateArgs authenticateArgs = AuthenticateArgs.newBuilder(appId, appVersion, userId, eventId,
                    bizCode, authenticatorType).setAdditionalData(additionalData).build();

            // Authentication only prepares here, because the authenticate call waits for
            // SpsAuthActivity; bind and unbind run their full SDK step now and report to
            // processRunResult.
            switch (mCurProcess) {
                case SPS_PROCESS_AUTH:
                    mSpsBillingOperationManager.getPass().prepareForAuthenticate(authenticateArgs, getPrepareForAuthenticateListener());
                    break;
                case SPS_PROCESS_BIND_SYSTEM_UI:
                    mSpsBillingOperationManager.getPass().bind(authenticateArgs, getBindListener());
                    break;
                case SPS_PROCESS_UNBIND_SYSTEM_UI:
                    mSpsBillingOperationManager.getPass().unbind(authenticateArgs, getUnbindListener());
                    break;
                default:
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                    break;
            }
        }
    }

    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        return new PrepareForAuthenticateListener() {
            @Override
            public void onFinished(int errorCode) {
                BillingLogger.debug("[SpsBioManager] PrepareForAuthenticateListener, onFinished");
                SpsBioManager.this.processPrepareResult(errorCode);
            }
        };
    }

    /**
     * A non-zero prepare code ends with RESULT_FAIL_RETRY. On zero, SpsAuthActivity is started
     * through runOnUiThread, so the launch runs on the main thread whatever thread the listener
     * uses.
     */
    private void processPrepareResult(int errorCode) {
        BillingLogger.debug("[SpsBioManager] processPrepareResult");
        if (isRunning.get()) {
            BillingLogger.debug("[SpsBioManager] processPrepareResult, errorCode = " + String.valueOf(errorCode) +
                    " , errorString = " + ErrorCode.stringValueOf(errorCode) + " , mCurAuthenticatorType = " + mCurAuthenticatorType +
                    " , Process = " + String.valueOf(mCurProcess));
            if (errorCode != 0) {
                spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spsStartIdentify(mCurAuthenticatorType);
                    }
                });
            }
        }
    }

    /**
     * The authenticate, bind and unbind listeners all forward to processRunResult, which branches
     * on mCurProcess rather than on the listener.
     */
    private AuthenticateListener getAuthenticateListener() {
        return new AuthenticateListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult authenticateResult) {
                BillingLogger.debug("[SpsBioManager] getAuthenticateListener onFinished");
                processRunResult(errorCode, authenticateResult);
            }
        };
    }

    /**
     * Called once SpsAuthActivity returns RESULT_OK. A null wrapped_data is only logged and still
     * passed to authenticate; any process other than authentication reports a retry.
     */
    private void processRun(byte[] wrapped_data) {
        if (isRunning.get()) {
            spsShowProgressBar();
            BillingLogger.debug("[SpsBioManager] processRun");
            if (wrapped_data != null) {
                BillingLogger.debug("[SpsBioManager] processRun, mWrappedData length = " + wrapped_data.length);
            } else {
                BillingLogger.debug("[SpsBioManager] processRun, mWrappedData is null");
            }

            switch (mCurProcess) {
                case SPS_PROCESS_AUTH:
                    mSpsBillingOperationManager.getPass().authenticate(mSpsAuthMetaInfo.getAuthenticatorType(), getAuthenticateListener(), wrapped_data);
                    break;
                default:
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                    break;
            }
        }
    }

    private BindListener getBindListener() {
        return new BindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult authenticateResult) {
                BillingLogger.debug("[SpsBioManager] BindListener onFinished");
                processRunResult(errorCode, authenticateResult);
            }
        };
    }

    /**
     * Turns an SDK outcome into the server step: a non-zero code ends with RESULT_FAIL_RETRY,
     * while zero with a non-null auth token moves on to the request that matches mCurProcess.
     */
    private void processRunResult(int errorCode, AuthenticateResult authenticateResult) {
        if (isRunning.get()) {
            // The indicator is shown again because spsStartIdentify closed it before
            // SpsAuthActivity opened.
            spsShowProgressBar();
            BillingLogger.debug("[SpsBioManager] processRunResult, errorCode = " + String.valueOf(errorCode) +
                    " , errorString = " + ErrorCode.stringValueOf(errorCode) + " , mCurAuthenticatorType = " + mCurAuthenticatorType +
                    " , Process = " + String.valueOf(mCurProcess));

            if (errorCode != 0) {
                switch (mCurProcess) {
                    case SPS_PROCESS_AUTH:
                        // During authentication, error codes 32 and 34 also drop the stored
                        // binding for this authenticator before the retry result; other codes
                        // leave it in place.
                        switch (errorCode) {
                            case 32:
                            case 34:
                                com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.removeBinding(SpsBioManager.this, mCurAuthenticatorType);
                                break;
                        }
                        spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                        break;
                    case SPS_PROCESS_BIND_SYSTEM_UI:
                        spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                        break;
                    default:
                        spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                        break;
                }
            } else {
                // Stored even when it turns out null, so later steps read the latest SDK result; a
                // missing result or token ends with RESULT_FAIL_RETRY.
                mAuthenticateResult = authenticateResult;
                if (mAuthenticateResult != null && mAuthenticateResult.getSvcAuthToken() != null) {
                    switch (mCurProcess) {
                        case SPS_PROCESS_AUTH:
                            // Posts an authentication-status analytics event with zero codes and
                            // an empty message before the payment request is sent.
                            com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.postAuthEvent(this, SpsAnalyticEvent.Type.SPS_EVENT_AUTH_STATUS, 0,
                                    0, "", mSpsBillingOperationManager.getClientRequest(), mSpsPaymentInfo, mCurAuthenticatorType);
                            spsRequestAuthToSPS(mAuthenticateResult.getSvcAuthToken());
                            break;
                        case SPS_PROCESS_BIND_SYSTEM_UI:
                            spsRequestBindToUP();
                            break;
                        case SPS_PROCESS_UNBIND_SYSTEM_UI:
                            spsRequestUnBindToUP();
                            break;
                        default:
                            spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                            break;
                    }
                } else {
                    BillingLogger.e("[SpsBioManager] processRunResult, AuthToken is null!");
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                }
            }
        }
    }

    private UnbindListener getUnbindListener() {
        return new UnbindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult authenticateResult) {
                BillingLogger.debug("[SpsBioManager] getUnbindListener, onFinished");
                processRunResult(errorCode, authenticateResult);
            }
        };
    }

    private void registerReceiver() {
        BillingLogger.debug("[SpsBioManager] registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.usercancel");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        BillingLogger.debug("[SpsBioManager] unregisterReceiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    /**
     * The helper builds the result info from the authenticator type, token and signature; language
     * and request id (the helper's event id) are added here.
     */
    private SpsAuthResultInfo setAuthenticateInfo(String svcAuthToken, byte[] signature) {
        BillingLogger.debug("[SpsBioManager] setAuthenticateInfo");

        SpsAuthResultInfo mSpsAuthResultInfo = com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.authResultInfo(this, mCurAuthenticatorType, svcAuthToken, signature);

        mSpsAuthResultInfo.setLanguageCode(mLanguage);
        mSpsAuthResultInfo.setRequestID(com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.eventId(this, mCurAuthenticatorType));

        return mSpsAuthResultInfo;
    }

    /**
     * The same event id is used twice: raw as the request id and, as Base64 of its default-charset
     * bytes, as the SPass event id. Reached only after processRunResult stored a non-null
     * mAuthenticateResult.
     */
    private SpsBindResultInfo setBindInfo() {
        BillingLogger.debug("[SpsBioManager] setBindInfo");
        String event_id = com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.eventId(this, mCurAuthenticatorType);

        SpsBindResultInfo mSpsBindResultInfo = new SpsBindResultInfo();
        mSpsBindResultInfo.setSPassEventId(com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.toBase64(event_id.getBytes()));
        mSpsBindResultInfo.setSPassAccountKeyCert(mAuthenticateResult.getAccountKeyCert());
        mSpsBindResultInfo.setSPassAuthToken(mAuthenticateResult.getSvcAuthToken());
        mSpsBindResultInfo.setSPassBindAssertion(mAuthenticateResult.getBindAssertion());
        mSpsBindResultInfo.setSPassDeviceRootKeyCert(mAuthenticateResult.getDeviceRootKeyCert());
        mSpsBindResultInfo.setLanguageCode(mLanguage);
        mSpsBindResultInfo.setRequestID(event_id);
        return mSpsBindResultInfo;
    }

    /**
     * Unbind carries only the event id fields and language, with no token or certificates.
     */
    private SpsUnBindResultInfo setUnBindInfo() {
        BillingLogger.debug("[SpsBioManager] setUnBindInfo");
        String event_id = com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.eventId(this, mCurAuthenticatorType);

        SpsUnBindResultInfo mSpsUnBindResultInfo = new SpsUnBindResultInfo();
        mSpsUnBindResultInfo.setLanguageCode(mLanguage);
        mSpsUnBindResultInfo.setRequestID(event_id);
        mSpsUnBindResultInfo.setsPassEventId(com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.toBase64(event_id.getBytes()));
        return mSpsUnBindResultInfo;
    }

    /**
     * Receives SpsAuthActivity's result without checking the request code: RESULT_OK continues to
     * authenticate with the wrapped data, cancel and CVV-password codes are passed to the caller,
     * and any other code becomes RESULT_FAIL_RETRY.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLogger.debug("[SpsBioManager] onActivityResult(), resultCode = " + String.valueOf(resultCode));
        if (isRunning.get()) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    byte[] wrapped_data = data.getByteArrayExtra(KEY_WRAPPED_DATA);
                    processRun(wrapped_data);
                    break;
                case Activity.RESULT_CANCELED:
                    spsSendResultToSpsActivity(Activity.RESULT_CANCELED, null);
                    break;
                case SpsBioManager.RESULT_CVV_CONFIRM_PASSWORD:
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_CVV_CONFIRM_PASSWORD, null);
                    break;
                default:
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                    break;
            }
        }
    }

    /**
     * Clearing isRunning first makes in-flight callbacks ignore their results; super is not
     * called, so the finish comes from spsSendResultToSpsActivity with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        BillingLogger.debug("[SpsBioManager] onBackPressed");
        if (isRunning.compareAndSet(true, false)) {
            BillingLogger.debug("[SpsBioManager] onBackPressed, User pressed BackKey and stopped the work.");
        }
        spsSendResultToSpsActivity(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingLogger.debug("[SpsBioManager] onCreate");
        // FLAG_NOT_TOUCHABLE stops this window receiving touch events, and FLAG_NOT_TOUCH_MODAL
        // lets pointer events outside it reach windows behind.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The shared manager supplies the pass object, user id, access token, production flag and
        // payment request used throughout.
        mSpsBillingOperationManager = SpsBillingOperationManager.getInstance(null);
        setContentView(R.layout.sps_biomanager);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        registerReceiver();

        // A missing process extra gives -1, which every switch sends to its retry branch.
        mCurProcess = getIntent().getIntExtra(KEY_CURRENT_PROCESS, -1);
        mCurAuthenticatorType = getIntent().getStringExtra(KEY_AUTHENTICATOR);
        mSpsPaymentInfo = getIntent().getParcelableExtra(KEY_PAYMENT_AUTH_SPSPAYMENTINFO);
        // The whole flow starts from onCreate; nothing is restarted in onResume, so a recreated
        // activity runs the process again.
        spsRunProcess(mCurProcess, mCurAuthenticatorType);
    }


    /**
     * Clears isRunning before unregistering, so callbacks that arrive after destruction do
     * nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingLogger.debug("[SpsBioManager] onDestroy");
        if (isRunning.compareAndSet(true, false)) {
            BillingLogger.debug("[SpsBioManager] onDestroy stopped the work.");
        }
        unregisterReceiver();
    }

    /**
     * On SignatureException or IllegalArgumentException the empty array is returned, so the caller
     * gets a zero-length signature instead of an exception.
     */
    protected byte[] spsSign(byte[] data) {
        BillingLogger.debug("[SpsBioManager] spsSign()");
        byte[] result = new byte[0];
        try {
            result = mSpsBillingOperationManager.getPass().sign(data);
        } catch (SignatureException | IllegalArgumentException e) {
            BillingLogger.debug("[SpsBioManager] spsSign, SignatureException = " + e.getMessage());
            e.printStackTrace();
        }

        if (result == null) {
            BillingLogger.debug("[SpsBioManager] spsSign, result is null");
        } else {
            BillingLogger.debug("[SpsBioManager] spsSign, length is = " + result.length);
        }

        return result;
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process.
     */
    void sendLocalBroadCast(String action) {
        BillingLogger.debug("[SpsBioManager] sendBroadCast action = " + action);
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * For authentication the indicator is owned by whatever receives the close broadcast; for the
     * other processes this activity's own bar is hidden, and only when visible.
     */
    protected void spsCloseProgressBar() {
        BillingLogger.debug("[SpsBioManager] spsCloseProgressBar");
        if (mCurProcess == SPS_PROCESS_AUTH) {
            sendLocalBroadCast("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.closeprogressbar");
        } else {
            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirrors spsCloseProgressBar: a broadcast for authentication, otherwise the local bar is
     * shown only if it is currently invisible.
     */
    protected void spsShowProgressBar() {
        BillingLogger.debug("[SpsBioManager] spsShowProgressBar");
        if (mCurProcess == SPS_PROCESS_AUTH) {
            sendLocalBroadCast("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.showprogessbar");
        } else {
            if (mProgressBar != null && mProgressBar.getVisibility() == View.INVISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The indicator is closed before SpsAuthActivity opens; request code 123 is not checked when
     * the result comes back.
     */
    void spsStartIdentify(String authenticator_type) {
        spsCloseProgressBar();
        BillingLogger.debug("[SpsBioManager] spsStartIdentify()");
        Intent intent = new Intent(SpsBioManager.this, SpsAuthActivity.class);
        intent.putExtra(KEY_AUTHENTICATOR, authenticator_type);
        intent.putExtra(KEY_CURRENT_PROCESS, mCurProcess);
        startActivityForResult(intent, 123);
    }

    /**
     * Signs the helper's event id for this authenticator as the custom challenge, wraps it with
     * the token into auth result info, and sends it with the payment info to authorizePayment.
     * Missing payment info ends with RESULT_FAIL_RETRY.
     */
    void spsRequestAuthToSPS(String svcAuthToken) {
        BillingLogger.debug("[SpsBioManager] spsRequestAuthToSPS");
        if (mSpsPaymentInfo == null) {
            BillingLogger.debug("[SpsBioManager] spsRequestAuthToSPS, mSpsPaymentInfo = null ");
            spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
        } else {
            byte[] customChallenge = spsSign(com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.eventId(this, mCurAuthenticatorType).getBytes());
            BillingLogger.debug("[SpsBioManager] spsRequestAuthToSPS, signature.length = " + String.valueOf(customChallenge.length));
            SpsAuthResultInfo mSpsAuthResultInfo = setAuthenticateInfo(svcAuthToken, customChallenge);

            Bundle data = new Bundle();
            data.putParcelable(KEY_PAYMENT_AUTH_SPSPAYMENTINFO, mSpsPaymentInfo);
            data.putParcelable(KEY_PAYMENT_AUTH_RESULTINFO, mSpsAuthResultInfo);
            data.putString(KEY_PAYMENT_AUTHENTICATION,
                    mCurAuthenticatorType.equals("Fingerprint") ? VALUE_PAYMENT_FP_SPASS_TOKEN : VALUE_PAYMENT_IRIS_SPASS_TOKEN);
            mSpsBillingOperationManager.authorizePayment(data, mProcessRequestRunnableResult);
        }
    }

    /**
     * Builds the Bundle that RequestRunnable reads: path, paired header names and values, and the
     * bind info serialized into the request body.
     */
    void spsRequestBindToUP() {
        BillingLogger.debug("[SpsBioManager] spsRequestBindToUP");
        Bundle bundle = new Bundle();

        bundle.putString("path", upServer(
                mSpsBillingOperationManager.isProductionServer() ? "https://billing.example/up-api/payment/auth/getSpassCertificate" :
                        "https://billing-stg.example/up-api/payment/auth/getSpassCertificate"));
        // headerType and headerValue are matched by index, so both arrays must keep the same
        // length and order.
        bundle.putStringArray("headerType",
                new String[]{"Content-Type",
                        "x-osp-authToken",
                        "x-osp-userId",
                        "x-osp-authAppId",
                        "Accept",
                        "x-osp-country"});
        bundle.putStringArray("headerValue",
                new String[]{"application/json",
                        mSpsBillingOperationManager.getAccessToken(),
                        mSpsBillingOperationManager.getUserId(),
                        "YOUR_AUTH_APP_ID",
                        "application/json",
                        "USA"});
        bundle.putString("billingVoInfo", CommonUtil.convertObjectToString(setBindInfo()));
        BillingLogger.debug("[SpsBioManager] spsRequestBindToUP, Call RequestRunnable");
        // The request runs on its own thread and reports through mProcessRequestRunnableResult.
        spsRequestRunnable(new RequestRunnable("POST", bundle, mProcessRequestRunnableResult));
    }

    /**
     * Same request shape as spsRequestBindToUP, with the delete-binding path and unbind info as
     * the body.
     */
    void spsRequestUnBindToUP() {
        BillingLogger.debug("[SpsBioManager] spsRequestUnBindToUP");
        Bundle bundle = new Bundle();

        bundle.putString("path", upServer(
                mSpsBillingOperationManager.isProductionServer() ? "https://billing.example/up-api/payment/auth/setDeleteBindInformation" :
                        "https://billing-stg.example/up-api/payment/auth/setDeleteBindInformation"));
        bundle.putStringArray("headerType",
                new String[]{"Content-Type",
                        "x-osp-authToken",
                        "x-osp-userId",
                        "x-osp-authAppId",
                        "Accept",
                        "x-osp-country"});
        bundle.putStringArray("headerValue",
                new String[]{"application/json",
                        mSpsBillingOperationManager.getAccessToken(),
                        mSpsBillingOperationManager.getUserId(),
                        "YOUR_AUTH_APP_ID",
                        "application/json",
                        "USA"});
        bundle.putString("billingVoInfo", CommonUtil.convertObjectToString(setUnBindInfo()));
        BillingLogger.debug("[SpsBioManager] spsRequestUnBindToUP, Call RequestRunnable");
        spsRequestRunnable(new RequestRunnable("POST", bundle, mProcessRequestRunnableResult));
    }

    /**
     * The system property up.server.url, when set, names another payment API server (a server on
     * this machine) in place of the URL's scheme and host.
     */
    private static String upServer(String url) {
        String server = System.getProperty("up.server.url");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https://[^/]+", server);
    }

    /**
     * Each request gets a new plain thread; the isRunning check in the callback is what discards
     * results after cancellation.
     */
    private void spsRequestRunnable(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Single exit point for every outcome. setResult runs right away and the finish is posted to
     * the main thread, so it can be called from any thread; once finishing, further calls are
     * ignored.
     */
    private void spsSendResultToSpsActivity(int result, Intent data) {
        BillingLogger.debug("[SpsBioManager] spsSendResultToSpsActivity");
        if (!isFinishing()) {
            setResult(result, data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    spsCloseProgressBar();
                    SpsBioManager.this.finish();
                    SpsBioManager.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    /**
     * Builds the prepare info: manager user id, helper event id for this authenticator, the fixed
     * biz code and the authenticator type.
     */
    private SpsPrepareInfo spsSetSpsAuthMetaInfo(String authenticatorType) {
        BillingLogger.debug("[SpsBioManager] spsSetSpsAuthMetaInfo()");
        SpsPrepareInfo mSpsAuthMetaInfo = new SpsPrepareInfo();
        String event_id = com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsBioHelper.eventId(this, authenticatorType);
        BillingLogger.debug("[SpsBioManager] spsSetSpsAuthMetaInfo() event_id= " + event_id);
        mSpsAuthMetaInfo.setSvcUserID(mSpsBillingOperationManager.getUserId());
        mSpsAuthMetaInfo.setSvcEventID(event_id);
        mSpsAuthMetaInfo.setBizCode("698");
        mSpsAuthMetaInfo.setAuthenticatorType(authenticatorType);
        return mSpsAuthMetaInfo;
    }

    /**
     * Stores the process and authenticator, builds the prepare info and, only when the account
     * check passes, starts the SDK step; otherwise it reports RESULT_FAIL_RETRY.
     */
    protected void spsRunProcess(int process_id, String authenticator_type) {
        BillingLogger.debug("[SpsBioManager] spsRunProcess");
        if (isRunning.get()) {
            mCurProcess = process_id;
            mCurAuthenticatorType = authenticator_type;
            mSpsAuthMetaInfo = spsSetSpsAuthMetaInfo(mCurAuthenticatorType);
            if (mSpsAuthMetaInfo == null) {
                spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
            } else {
                if (spsHasSamsungAccount()) {
                    processPrepareOrRunWithSystemUi();
                } else {
                    spsSendResultToSpsActivity(SpsBioManager.RESULT_FAIL_RETRY, null);
                }
            }
        }
    }

    /**
     * An account counts as present only when both the user id and the access token from the
     * manager are non-empty; either one missing gives false.
     */
    private boolean spsHasSamsungAccount() {
        BillingLogger.debug("[SpsBioManager] spsHasSamsungAccount");
        return !TextUtils.isEmpty(mSpsBillingOperationManager.getUserId())
                && !TextUtils.isEmpty(mSpsBillingOperationManager.getAccessToken());
    }
}
