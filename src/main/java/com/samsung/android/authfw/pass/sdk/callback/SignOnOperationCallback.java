/*
 * Delivers the result of a remote sign-up, sign-in or PIN confirmation to the app's listener on
 * the main thread, in the same shape as FidoOperationCallback. An instance is an IPassListener
 * binder stub that registers itself as a death recipient on construction. onResult parses the JSON
 * result into ResultDataArgs and posts a SignOnOperationRunner to the main looper. A service death
 * always reports PassSignInErrorCode.ERROR_UNKNOWN, with no check for a framework update. For
 * sign-up and PIN confirmation, code zero counts as success only when it comes with a non-empty
 * secret key decoded from Base64url; otherwise the listener gets an error and a null key.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.PassSignInErrorCode;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.sdk.listener.ConfirmPinListener;
import com.samsung.android.authfw.pass.sdk.listener.SignInListener;
import com.samsung.android.authfw.pass.sdk.listener.SignUpListener;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;
import com.samsung.android.pass.IPassListener;

import java.lang.ref.WeakReference;

/**
 * The Class SignOnOperationCallback.
 *
 */
public class SignOnOperationCallback extends IPassListener.Stub implements IBinder.DeathRecipient {

    /** The Constant TAG. */
    private static final String TAG = "SignOnOperationCallback";

    /** The m context. */
    private final WeakReference<Context> mContext;

    /** The m operation code. */
    private final int mOperationCode;

    /** The m app listener. */
    private final Object mAppListener;

    /**
     * Instantiates a new pass callback : android os IBinder.
     *
     * @param context the context
     * @param operationCode the operation code
     * @param appListener the app listener
     */
    public SignOnOperationCallback(final Context context, final int operationCode, final Object appListener) {
        // Only a weak reference to the context is kept, so a pending callback does not keep the
        // context from being garbage collected.
        this.mContext = new WeakReference<>(context);
        this.mOperationCode = operationCode;
        this.mAppListener = appListener;
        // Registered at construction so that a service death before onResult still produces a
        // report through binderDied.
        PassConnector.getInstance().addDeathRecipient(context, this);
    }

    /* (non-Javadoc)
     * @see android.os.IBinder.DeathRecipient#binderDied()
     */
    @Override
    public void binderDied() {
        sdkLog.e(TAG, "binderDied");
        // The result is tagged with this callback's operation code, which the runner compares
        // against its own, and carries no secret key.
        ResultDataArgs dataArgs = ResultDataArgs.newBuilder(mOperationCode, PassSignInErrorCode.ERROR_UNKNOWN).build();
        // The post moves the listener call from the binder thread to the main thread.
        new Handler(Looper.getMainLooper()).post(new SignOnOperationRunner(mOperationCode, dataArgs, mAppListener));
    }

    /* (non-Javadoc)
     * @see com.samsung.android.pass.IPassListener#onResult(java.lang.String)
     */
    @Override
    public void onResult(final String returnData) {
        // The registration is removed before parsing rather than after, unlike the FIDO callback.
        // A service death during parsing therefore cannot post a second result.
        PassConnector.getInstance().removeDeathRecipient(this);

        ResultDataArgs dataArgs;

        // The raw result may carry the secret key, so it is not logged.
        try {
            // A string rejected by fromJson with either exception becomes null, which the runner
            // reports as ERROR_UNKNOWN.
            dataArgs = ResultDataArgs.fromJson(returnData);
        } catch (IllegalArgumentException ie) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson() occurred IllegalArgumentException.");
            dataArgs = null;
        } catch (IllegalStateException e) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson() occurred IllegalStateException.");
            dataArgs = null;
        }

        // The parsed args, or null, always reach the runner, so one onFinished is delivered per
        // result.
        new Handler(Looper.getMainLooper()).post(new SignOnOperationRunner(mOperationCode, dataArgs, mAppListener));
    }

    /**
     * The Class SignOnOperationRunner.
     */
    public static final class SignOnOperationRunner implements Runnable {

        /** The m operation code. */
        private final int mOperationCode;

        /** The m result data args. */
        private final ResultDataArgs mResultDataArgs;

        /** The m app listener. */
        private final Object mAppListener;

        /**
         * Instantiates a new sign on operation runner.
         *
         * @param operation the operation
         * @param args the args
         * @param listener the listener
         */
        private SignOnOperationRunner(final int operation, final ResultDataArgs args, final Object listener) {
            this.mOperationCode = operation;
            this.mResultDataArgs = args;
            this.mAppListener = listener;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Codes 1, 2 and 3 map to sign-up, sign-in and PIN confirmation. Any other code is
            // only logged and the listener is not called.
            switch (mOperationCode) {
                case 1:
                    doReturnSignUpResult(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 2:
                    doReturnSignInResult(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 3:
                    doReturnConfirmPinResult(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                default:
                    sdkLog.e(TAG, "op Code is invalid");
                    break;
            }
        }

        /**
         * Do return sign up result.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnSignUpResult(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            SignUpListener signUpListener;

            // A listener of the wrong type throws ClassCastException and becomes null. A null
            // listener casts cleanly. Either way the null check returns without a report.
            try {
                signUpListener = (SignUpListener) listener;
            } catch (ClassCastException e) {
                signUpListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (signUpListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            // A null args comes from a parse failure and is reported as ERROR_UNKNOWN with no key.
            if (args == null) {
                signUpListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);
                sdkLog.e(TAG, "invalid result");
                return;
            }

            // A result for a different operation is never passed on, so it can never hand a key to
            // this listener.
            if (args.getOperationCode() != operationCode) {
                signUpListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            final int errorCode = args.getErrorCode();
            final String errorMessage = PassSignInErrorCode.stringValueOf(errorCode);

            // Any nonzero code is a failure and goes out with a null key. Zero counts as success
            // only if a key follows.
            if (errorCode != 0) {
                signUpListener.onFinished(errorCode, errorMessage, null);
                sdkLog.e(TAG, "SignUp failed " + errorMessage);
                return;
            }

            // The key arrives as Base64url text inside the result and is decoded to raw bytes for
            // the listener.
            byte[] saDataSecretKey = Encoding.Base64Url.decode(args.getSaDataSecretKey());

            // A success without a usable key, null or zero-length after decoding, is reported as
            // ERROR_UNKNOWN. As a result, a listener is never told code 0 together with a null
            // key.
            if (saDataSecretKey != null && saDataSecretKey.length > 0) {
                signUpListener.onFinished(errorCode, errorMessage, saDataSecretKey);
            } else {
                signUpListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);

                sdkLog.e(TAG, "SignUp failed null");
            }
        }

        /**
         * Do return sign in result.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnSignInResult(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            SignInListener signInListener;

            try {
                // The sign-in listener takes only a code and a message, so none of its error paths
                // involve a key.
                signInListener = (SignInListener) listener;
            } catch (ClassCastException e) {
                signInListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (signInListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                signInListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            if (args.getOperationCode() != operationCode) {
                signInListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            final int errorCode = args.getErrorCode();
            final String errorMessage = PassSignInErrorCode.stringValueOf(errorCode);

            // Sign-in passes the service's code on as is, success or not. The failure log comes
            // after the listener call and does not change what the listener receives.
            signInListener.onFinished(errorCode, errorMessage);

            if (errorCode != 0) {
                sdkLog.e(TAG, "SignIn failed " + errorMessage);
            }
        }

        /**
         * Do return confirm pin result.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnConfirmPinResult(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            ConfirmPinListener confirmPinListener;

            try {
                // PIN confirmation follows the same rules as sign-up, including the requirement
                // that a success carries a non-empty key.
                confirmPinListener = (ConfirmPinListener) listener;
            } catch (ClassCastException e) {
                confirmPinListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (confirmPinListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                confirmPinListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);
                sdkLog.e(TAG, "invalid result");
                return;
            }

            if (args.getOperationCode() != operationCode) {
                confirmPinListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            final int errCode = args.getErrorCode();
            final String errMsg = PassSignInErrorCode.stringValueOf(errCode);

            // A nonzero code is passed on with its message and a null key.
            if (errCode != 0) {
                confirmPinListener.onFinished(errCode, errMsg, null);
                sdkLog.e(TAG, "ConfirmPin failed " + errMsg);
                return;
            }

            // Decoded the same way as in sign-up, from Base64url text into raw bytes.
            byte[] saDataSecretKey = Encoding.Base64Url.decode(args.getSaDataSecretKey());

            // Code zero with a missing or empty key is turned into ERROR_UNKNOWN rather than a
            // success without a key.
            if (saDataSecretKey != null && saDataSecretKey.length > 0) {
                confirmPinListener.onFinished(errCode, errMsg, saDataSecretKey);
            } else {
                confirmPinListener.onFinished(
                        PassSignInErrorCode.ERROR_UNKNOWN,
                        PassSignInErrorCode.stringValueOf(PassSignInErrorCode.ERROR_UNKNOWN),
                        null);

                sdkLog.e(TAG, "ConfirmPin failed null");
            }
        }
    }
}
