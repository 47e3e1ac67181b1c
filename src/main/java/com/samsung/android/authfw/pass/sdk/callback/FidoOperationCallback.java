/*
 * Delivers the result of a remote FIDO operation to the app's listener on the main thread. An
 * instance is the IPassListener binder stub handed to the service, and it registers itself with
 * PassConnector as a death recipient when built. A normal result arrives in onResult as a JSON
 * string and is parsed into ResultDataArgs. If the service dies instead, binderDied either parks a
 * PassFWUpdateListener while the auth framework is updating, or builds an ERROR_UNKNOWN result
 * straight away. Each of these paths posts a FidoOperationRunner to the main looper. The runner
 * picks a listener type from the operation code, casts the untyped listener to it and calls its
 * onFinished with an error code and message.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.sdk.listener.FidoAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoDeregisterListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoPrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoPrepareForRegisterListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoRegisterListener;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.authfw.pass.sdk.util.AuthFwUpdateChecker;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;
import com.samsung.android.pass.IPassListener;

/**
 * The Class FidoOperationCallback.
 */
public class FidoOperationCallback extends IPassListener.Stub implements IBinder.DeathRecipient {

    /** The Constant TAG. */
    private static final String TAG = "FidoOperationCallback";

    /** The m context. */
    private final Context mContext;

    /** The m operation code. */
    private final int mOperationCode;

    /** The m app listener. */
    private final Object mAppListener;

    /**
     * Instantiates a new pass auth callback : android os IBinder.
     *
     * @param context the context
     * @param operationCode the operation code
     * @param appListener the app listener
     */
    public FidoOperationCallback(final Context context, final int operationCode, final Object appListener) {
        // The operation code set here is used twice: to pick the listener type in the runner and
        // to check the code carried inside the returned result.
        this.mContext = context;
        this.mOperationCode = operationCode;
        this.mAppListener = appListener;
        // Registered at construction so that a service death before any result arrives still
        // reaches the app through binderDied. onResult removes the registration once a result is
        // in.
        PassConnector.getInstance().addDeathRecipient(context, this);
    }

    /* (non-Javadoc)
     * @see android.os.IBinder.DeathRecipient#binderDied()
     */
    @Override
    public void binderDied() {
        // The binder death path never calls removeDeathRecipient, so the registration made in the
        // constructor stays in place here.
        sdkLog.e(TAG, "binderDied");
        // During a framework update the service death is expected, so nothing is reported yet. The
        // parked listener reports ERROR_NEED_TO_UPDATE_FRAMEWORK once AuthFwUpdateChecker signals
        // that the update has finished.
        if (AuthFwUpdateChecker.isUpdating(mContext)) {
            sdkLog.w(TAG, "update auth framework");
            PassFWUpdateListener listener = new PassFWUpdateListener(mOperationCode, mAppListener);
            AuthFwUpdateChecker.registerUpdateListener(listener);
        } else {
            // Outside an update the operation is reported as ERROR_UNKNOWN. The result is tagged
            // with this callback's own operation code, which the runner compares against its own
            // code.
            ResultDataArgs dataArgs =
                    ResultDataArgs.newBuilder(mOperationCode, ErrorCode.ERROR_UNKNOWN).build();
            // Binder callbacks run off the main thread, so the listener call is posted to the main
            // looper and the app's onFinished runs on the UI thread.
            new Handler(Looper.getMainLooper())
                    .post(new FidoOperationRunner(mOperationCode, dataArgs, mAppListener));
        }
    }

    /* (non-Javadoc)
     * @see com.samsung.android.pass.IPassListener#onResult(java.lang.String)
     */
    @Override
    public void onResult(final String returnData) {
        ResultDataArgs dataArgs;

        try {
            // A string that fromJson rejects with either exception becomes a null dataArgs. The
            // runner reports a null result to the app as ERROR_UNKNOWN instead of throwing back
            // across the binder.
            dataArgs = ResultDataArgs.fromJson(returnData);
        } catch (IllegalArgumentException ie) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson(result=" + returnData + ") occurred IllegalArgumentException.");
            dataArgs = null;
        } catch (IllegalStateException e) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson(result=" + returnData + ") occurred IllegalStateException.");
            dataArgs = null;
        }

        // The result is in, so the death registration is dropped. Without this, a later service
        // death would deliver a second ERROR_UNKNOWN result to the same listener.
        PassConnector.getInstance().removeDeathRecipient(this);

        // Even an unparsable result is posted, so the app listener always gets exactly one
        // onFinished from this path, as long as its type matches the operation code.
        new Handler(Looper.getMainLooper())
                .post(new FidoOperationRunner(mOperationCode, dataArgs, mAppListener));
    }

    /**
     * Update listener that, once the auth framework update has finished,
     * returns a re-request result to the app listener.
     */
    public static final class PassFWUpdateListener implements AuthFwUpdateChecker.UpdateListener {

        /** The m operation code. */
        private final int mOperationCode;

        /** The m app listener. */
        private final Object mAppListener;

        /**
         * Instantiates a new pass FW update listener.
         *
         * @param operationCode the operation code
         * @param listener the listener
         */
        private PassFWUpdateListener(final int operationCode, final Object listener) {
            // Only the operation code and listener are kept, because the result built in
            // onFinished depends on nothing else.
            this.mOperationCode = operationCode;
            this.mAppListener = listener;
        }

        /* (non-Javadoc)
         * @see com.samsung.android.authfw.pass.sdk.util.AuthFwUpdateChecker.UpdateListener#onFinished()
         */
        @Override
        public void onFinished() {
            sdkLog.w(TAG, "framework update complete");
            // The request was in flight when the old framework died, so its real result is never
            // received. The app is told ERROR_NEED_TO_UPDATE_FRAMEWORK instead, under the original
            // operation code.
            ResultDataArgs dataArgs =
                    ResultDataArgs.newBuilder(mOperationCode, ErrorCode.ERROR_NEED_TO_UPDATE_FRAMEWORK).build();
            new Handler(Looper.getMainLooper())
                    .post(new FidoOperationRunner(mOperationCode, dataArgs, mAppListener));
            // Unregistering after posting makes this a one-shot listener, so a later update finish
            // does not report again to the same app listener.
            AuthFwUpdateChecker.removeUpdateListener(this);
        }
    }

    /**
     * The Class FidoOperationRunner.
     * Runnable task to return result of Fido operation
     */
    public static final class FidoOperationRunner implements Runnable {

        /** The m operation code. */
        private final int mOperationCode;

        /** The m result data args. */
        private final ResultDataArgs mResultDataArgs;

        /** The m app listener. */
        private final Object mAppListener;

        /**
         * Instantiates a new runs the fido operation.
         *
         * @param operation the operation
         * @param args the args
         * @param listener the listener
         */
        private FidoOperationRunner(final int operation, final ResultDataArgs args, final Object listener) {
            // The args may be null when onResult could not parse the service's JSON; each doReturn
            // method checks for that case.
            this.mOperationCode = operation;
            this.mResultDataArgs = args;
            this.mAppListener = listener;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Operation codes 16 to 20 select the listener type. For example, a callback built
            // with 17 casts the listener to FidoRegisterListener. Any other code is only logged,
            // and the app listener is never called.
            switch (mOperationCode) {
                case 16:
                    doReturnPrepareForRegister(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 17:
                    doReturnRegister(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 18:
                    doReturnPrepareForAuthenticate(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 19:
                    doReturnAuthenticate(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 20:
                    doReturnDeregister(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                default:
                    sdkLog.e(TAG, "op Code is invalid");
                    break;
            }
        }

        /**
         * Do return prepare for register.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnPrepareForRegister(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {

            FidoPrepareForRegisterListener fidoPrepareForRegisterListener;

            // A listener of another type throws ClassCastException here and is turned into null. A
            // null listener casts without error. In both cases the null check below returns
            // without calling anyone.
            try {
                fidoPrepareForRegisterListener = (FidoPrepareForRegisterListener) listener;
            } catch (ClassCastException e) {
                fidoPrepareForRegisterListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (fidoPrepareForRegisterListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            // A null args comes from a JSON parse failure in onResult, so it is reported as
            // ERROR_UNKNOWN.
            if (args == null) {
                fidoPrepareForRegisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            // A result carrying a different operation code than this runner was built with is
            // reported as ERROR_UNKNOWN instead of being passed on.
            if (args.getOperationCode() != operationCode) {
                fidoPrepareForRegisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // For a matched result, the service's own code is passed through unchanged together
            // with its text from ErrorCode.stringValueOf. No code is singled out as success in
            // this method.
            final int errCode= args.getErrorCode();
            final String errMsg = ErrorCode.stringValueOf(errCode);

            sdkLog.i(TAG, "fpr " + errCode);

            fidoPrepareForRegisterListener.onFinished(errCode, errMsg);
        }

        /**
         * Do return register.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnRegister(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            // Same order of checks as doReturnPrepareForRegister, applied to FidoRegisterListener:
            // a wrong type or null listener gets nothing, a null or mismatched result gets
            // ERROR_UNKNOWN, and otherwise the service's code is passed on.
            FidoRegisterListener fidoRegisterListener;

            try {
                fidoRegisterListener = (FidoRegisterListener) listener;
            } catch (ClassCastException e) {
                fidoRegisterListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (fidoRegisterListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                fidoRegisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            // The mismatch check guards against handing a result for some other operation to this
            // register listener.
            if (args.getOperationCode() != operationCode) {
                fidoRegisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            final int errCode= args.getErrorCode();
            final String errMsg = ErrorCode.stringValueOf(errCode);

            sdkLog.i(TAG, "fr " + errCode);

            fidoRegisterListener.onFinished(errCode, errMsg);
        }

        /**
         * Do return prepare for authenticate.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnPrepareForAuthenticate(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            // Same order of checks as the other FIDO returns, applied to
            // FidoPrepareForAuthenticateListener.
            FidoPrepareForAuthenticateListener fidoPrepareForAuthenticateListener;

            try {
                fidoPrepareForAuthenticateListener = (FidoPrepareForAuthenticateListener) listener;
            } catch (ClassCastException e) {
                fidoPrepareForAuthenticateListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (fidoPrepareForAuthenticateListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                fidoPrepareForAuthenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            if (args.getOperationCode() != operationCode) {
                fidoPrepareForAuthenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // The matched code is passed on as is, whether it is a success or a failure.
            final int errCode = args.getErrorCode();
            final String errMsg = ErrorCode.stringValueOf(errCode);

            sdkLog.i(TAG, "fpa " + errCode);

            fidoPrepareForAuthenticateListener.onFinished(errCode, errMsg);
        }

        /**
         * Do return authenticate.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnAuthenticate(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            // Same order of checks as the other FIDO returns, applied to FidoAuthenticateListener.
            FidoAuthenticateListener fidoAuthenticateListener;

            try {
                fidoAuthenticateListener = (FidoAuthenticateListener) listener;
            } catch (ClassCastException e) {
                fidoAuthenticateListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (fidoAuthenticateListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                fidoAuthenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            if (args.getOperationCode() != operationCode) {
                fidoAuthenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // The matched code is passed on as is, with only its message added from ErrorCode.
            final int errCode = args.getErrorCode();
            final String errMsg = ErrorCode.stringValueOf(errCode);

            sdkLog.i(TAG, "fa " + errCode);

            fidoAuthenticateListener.onFinished(errCode, errMsg);
        }

        /**
         * Do return deregister.
         *
         * @param operationCode the operation code
         * @param args the args
         * @param listener the listener
         */
        private void doReturnDeregister(
                final int operationCode,
                final ResultDataArgs args,
                final Object listener) {
            // Same order of checks as the other FIDO returns, applied to FidoDeregisterListener.
            FidoDeregisterListener fidoDeregisterListener;

            try {
                fidoDeregisterListener = (FidoDeregisterListener) listener;
            } catch (ClassCastException e) {
                fidoDeregisterListener = null;
                sdkLog.e(TAG, "getting listener failed");
            }

            if (fidoDeregisterListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (args == null) {
                fidoDeregisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "invalid result");
                return;
            }

            if (args.getOperationCode() != operationCode) {
                fidoDeregisterListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        ErrorCode.stringValueOf(ErrorCode.ERROR_UNKNOWN));
                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // The matched code is passed on as is. The five doReturn methods differ only in
            // listener type and log prefix, so a change to one usually belongs in all five.
            final int errCode = args.getErrorCode();
            final String errMsg = ErrorCode.stringValueOf(errCode);

            sdkLog.i(TAG, "fd " + errCode);

            fidoDeregisterListener.onFinished(errCode, errMsg);
        }
    }
}
