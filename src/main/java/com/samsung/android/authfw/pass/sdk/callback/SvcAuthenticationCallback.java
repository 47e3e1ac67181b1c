/*
 * Receives the outcome of a remote operation through a binder callback and delivers it to an
 * app-supplied listener on the main thread. The constructor registers the object as a death
 * recipient with PassConnector. onResult parses the JSON result and, unless the service asks for a
 * framework update, unregisters and posts a SvcAuthenticationRunner. binderDied either posts
 * ERROR_UNKNOWN or waits for an in-progress framework update through PassFWUpdateListener. The
 * runner picks a handler by operation code, and each handler casts the untyped listener, checks
 * the result and its operation code, then calls that listener's onFinished.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLoginTransactionResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForSimpleLogInListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForTidAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SimpleLogInListener;
import com.samsung.android.authfw.pass.sdk.listener.SimpleLogInTransactionListener;
import com.samsung.android.authfw.pass.sdk.listener.TidAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.WebAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.WebBindListener;
import com.samsung.android.authfw.pass.sdk.listener.WebUnbindListener;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.authfw.pass.sdk.util.AuthFwUpdateChecker;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;
import com.samsung.android.pass.IPassListener;

/**
 * Each instance handles one operation for one app listener. The service calls onResult and the
 * binder framework calls binderDied, both on binder threads, so every path that reaches the app
 * posts a SvcAuthenticationRunner to the main Looper instead of calling the listener directly.
 */
public class SvcAuthenticationCallback extends IPassListener.Stub implements IBinder.DeathRecipient {
    /**
     * Shared with the nested classes, so their log lines also carry the outer class's simple name.
     */
    private static final String TAG = SvcAuthenticationCallback.class.getSimpleName();

    /**
     * Used only for the framework-update check in binderDied and for registering with
     * PassConnector in the constructor.
     */
    private final Context mContext;
    /**
     * Chooses the handler in SvcAuthenticationRunner.run and must also equal the operation code
     * carried inside each result, or the handler reports ERROR_UNKNOWN instead of the service's
     * outcome.
     */
    private final int mOperationCode;

    /**
     * Held untyped; the handler chosen by mOperationCode casts it to one listener interface, for
     * example AuthenticateListener for code 35. A listener of another type, or null, means the
     * result is logged and dropped with no callback at all.
     */
    private final Object mAppListener;

    /**
     * Registration with PassConnector happens inside the constructor, so the object is already a
     * death recipient when it is returned; onResult removes it again, but binderDied and
     * PassFWUpdateListener do not.
     */
    public SvcAuthenticationCallback(
            final Context context,
            final int operationCode,
            final Object appListener) {

        mContext = context;

        // Operation 38 is reported back as operation 35
        mOperationCode = ((38 == operationCode) ?
                35 : operationCode);

        mAppListener = appListener;

        // Passes this object as the IBinder.DeathRecipient, which is what makes binderDied
        // reachable.
        PassConnector.getInstance().addDeathRecipient(context, this);
    }

    /**
     * Runs on a binder thread when the service dies while this object is registered. The app is
     * answered either now with ERROR_UNKNOWN or, if an update is running, through
     * PassFWUpdateListener once AuthFwUpdateChecker reports that the update has finished.
     */
    @Override
    public void binderDied() {
        sdkLog.e(TAG, "binderDied");

        // A death during a framework update is handled apart from other deaths: no answer is
        // posted yet, and the app later receives ERROR_NEED_TO_UPDATE_FRAMEWORK rather than
        // ERROR_UNKNOWN.
        if (AuthFwUpdateChecker.isUpdating(mContext)) {
            sdkLog.w(TAG, "in progress of updating samsung pass framework");
            // The update listener is a static nested class, so the operation code and app listener
            // are handed to it directly; it holds no reference to this callback object.
            AuthFwUpdateChecker.registerUpdateListener(new PassFWUpdateListener(mOperationCode, mAppListener));

        } else {

            // The built result carries mOperationCode, so it passes the handler's operation check
            // and the app receives ERROR_UNKNOWN through the same path as an error code sent by
            // the service.
            final ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                    mOperationCode, ErrorCode.ERROR_UNKNOWN).build();

            // To make asynchronous operation
            (new Handler(Looper.getMainLooper())).post(
                    new SvcAuthenticationRunner(mOperationCode, resultDataArgs, mAppListener));
        }
    }

    /**
     * Called by the service on a binder thread with the whole result serialized as JSON; parsing
     * happens here, but the listener is called later on the main thread.
     */
    @Override
    public void onResult(String result) {
        // Remains null if parsing throws; the null is still posted, and every handler whose
        // listener cast succeeds answers a null result with ERROR_UNKNOWN and an empty payload
        // (null, an empty string, or zeros).
        ResultDataArgs resultDataArgs = null;
        // Only IllegalArgumentException and IllegalStateException are caught; any other exception
        // from fromJson leaves onResult before anything is posted or unregistered.
        try {
            resultDataArgs = ResultDataArgs.fromJson(result);
        } catch (IllegalArgumentException e) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson(result="
                    + result + ") occurred IllegalArgumentException.");
        } catch (IllegalStateException e) {
            sdkLog.e(TAG, "ResultDataArgs.fromJson(result="
                    + result + ") occurred IllegalStateException.");
        }

        // The null test keeps a failed parse out of this branch, so it goes on to dispatch. When
        // the service asks for a framework update, nothing is posted and the death recipient stays
        // registered, so binderDied can still answer the app later, for example if the service
        // dies during the update.
        if (resultDataArgs != null && ErrorCode.ERROR_NEED_TO_UPDATE_FRAMEWORK == resultDataArgs.getErrorCode()) {
            sdkLog.w(TAG, "Need to update samsung pass framework!");
        } else {
            // Unregistered before posting; the final result now travels with the runner instead of
            // depending on binderDied.
            PassConnector.getInstance().removeDeathRecipient(this);

            // To make asynchronous operation
            (new Handler(Looper.getMainLooper())).post(
                    new SvcAuthenticationRunner(mOperationCode, resultDataArgs, mAppListener));
        }
    }

    /**
     * Bridges a framework update back to the app: binderDied registers one while an update is in
     * progress, and its onFinished posts ERROR_NEED_TO_UPDATE_FRAMEWORK for the pending operation.
     * Its constructor is private, so only code in this file creates it.
     */
    public static final class PassFWUpdateListener implements AuthFwUpdateChecker.UpdateListener {
        /**
         * Values taken from the outer callback at the moment binderDied ran.
         */
        private final int mOperationCode;
        private final Object mAppListener;

        private PassFWUpdateListener(
                final int operationCode,
                final Object appListener) {
            mOperationCode = operationCode;
            mAppListener = appListener;
        }

        /**
         * Called by AuthFwUpdateChecker when the update completes; posts the result first, then
         * unregisters itself.
         */
        @Override
        public void onFinished() {
            sdkLog.w(TAG, "Samsung pass framework update complete");
            // The result carries ERROR_NEED_TO_UPDATE_FRAMEWORK and an operation code equal to
            // mOperationCode, so it passes the handler's operation check and the handler forwards
            // this code to the app as the outcome of the pending operation.
            ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(
                    mOperationCode, ErrorCode.ERROR_NEED_TO_UPDATE_FRAMEWORK).build();

            // To make asynchronous operation
            (new Handler(Looper.getMainLooper())).post(
                    new SvcAuthenticationRunner(mOperationCode, resultDataArgs, mAppListener));

            // Removal comes after the post; the runner is already queued on the main thread, so
            // unregistering here does not touch its delivery.
            AuthFwUpdateChecker.removeUpdateListener(this);
        }
    }

    /**
     * Main-thread task for one result: run picks a handler from the operation code, and each
     * handler casts the untyped listener, validates the result and calls that listener's
     * onFinished, or makes no call when the cast fails. Created only inside this file, since its
     * constructor is private.
     */
    public static final class SvcAuthenticationRunner implements Runnable {
        private final int mOperationCode;
        /**
         * May be null when onResult could not parse the service's JSON; each handler checks for
         * that before reading it.
         */
        private final ResultDataArgs mResultDataArgs;
        private final Object mAppListener;

        private SvcAuthenticationRunner(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {
            mOperationCode = operationCode;
            mResultDataArgs = resultDataArgs;
            mAppListener = appListener;
        }

        /**
         * Checks run in this order: listener type, null result, operation code, service error
         * code, then parsing of the authenticate-result JSON. The first failing check makes one
         * onFinished call and returns; only a bad listener gets no call.
         */
        private void doReturnAuth(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {
            AuthenticateListener authenticateListener = null;

            // A listener of the wrong type throws ClassCastException and leaves the local null,
            // while a null appListener casts to null without throwing; both end at the next check
            // with just a log line, since there is no listener to call.
            try {
                authenticateListener = (AuthenticateListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == authenticateListener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            // Covers the failed parse in onResult, which posts null; reported as ERROR_UNKNOWN
            // with no AuthenticateResult.
            if( null == resultDataArgs ) {
                authenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            // Read before the operation check but used only after it passes.
            final int errorCode = resultDataArgs.getErrorCode();

            // Example: with mOperationCode 35, a result whose operation code is 38 or 40 is
            // reported as ERROR_UNKNOWN, and the service's own error code is discarded.
            if (operationCode != resultDataArgs.getOperationCode()) {
                authenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // Any non-zero service code reaches the app unchanged with a null AuthenticateResult;
            // only zero goes on to parsing.
            if (0 != errorCode) {
                authenticateListener.onFinished(
                        errorCode,
                        null);
                return;
            }

            AuthenticateResult authenticateResult = null;

            // A parse exception turns a zero error code into ERROR_UNKNOWN with a null result.
            final String authResult = resultDataArgs.getAuthenticateResult();
            try {
                authenticateResult = AuthenticateResult.fromJson(authResult);
            } catch (IllegalArgumentException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalArgumentException.");
                authenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            } catch (IllegalStateException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalStateException.");
                authenticateListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            }

            sdkLog.i(TAG, "sa " + errorCode);

            // errorCode is 0 here, because every non-zero code returned above.
            authenticateListener.onFinished(
                    errorCode,
                    authenticateResult);
        }

        /**
         * Same checks, order and outcomes as doReturnAuth, applied to a BindListener; a successful
         * bind also yields a parsed AuthenticateResult.
         */
        private void doReturnBind(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            BindListener bindListener = null;

            try {
                bindListener = (BindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == bindListener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                bindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            // Example: mOperationCode 39 shares this handler with 33 and 12289, but a result
            // stamped 33 is still rejected here as ERROR_UNKNOWN.
            if (operationCode != resultDataArgs.getOperationCode()) {
                bindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            if (0 != errorCode) {
                bindListener.onFinished(
                        errorCode,
                        null);
                return;
            }

            AuthenticateResult authenticateResult = null;

            final String authResult = resultDataArgs.getAuthenticateResult();
            try {
                // Parse failures here turn success into ERROR_UNKNOWN, as in doReturnAuth.
                authenticateResult = AuthenticateResult.fromJson(authResult);
            } catch (IllegalArgumentException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalArgumentException.");
                bindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            } catch (IllegalStateException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalStateException.");
                bindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            }

            sdkLog.i(TAG, "sb " + errorCode);

            bindListener.onFinished(
                    errorCode,
                    authenticateResult);
        }

        /**
         * Prepare-style handler: after the listener, null-result and operation checks it forwards
         * the service's error code as is, zero or not, and has no payload to parse, so there is no
         * separate error branch. The other prepare handlers follow the same shape with their own
         * listener types.
         */
        private void doReturnPreWebAuthOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareWebAuthListener listener = null;

            try {
                listener = (PrepareWebAuthListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            // Example: with mOperationCode 4103, a result stamped with any other operation code
            // gives ERROR_UNKNOWN.
            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "wbpa " + errorCode);

            // Both zero and non-zero service codes reach the app through this one call.
            listener.onFinished(errorCode);
        }

        /**
         * Same shape as doReturnPreWebAuthOperation for a PrepareWebBindListener, used by code
         * 4101.
         */
        private void doReturnPreWebBindOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareWebBindListener listener = null;

            try {
                listener = (PrepareWebBindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "wbpb " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Same shape again for a PrepareWebUnbindListener, reached from code 4105.
         */
        private void doReturnPreWebUnbindOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareWebUnbindListener listener = null;

            try {
                listener = (PrepareWebUnbindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "wbpu " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Prepare-style handler for a PrepareForAuthenticateListener, shared by codes 34 and
         * 12290; the result must carry whichever of the two was used.
         */
        private void doReturnPrepareForAuth(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareForAuthenticateListener listener = null;

            try {
                listener = (PrepareForAuthenticateListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "spa " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Prepare-style handler for a PrepareForBindListener, shared by codes 32 and 12288.
         */
        private void doReturnPrepareForBind(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareForBindListener listener = null;

            try {
                listener = (PrepareForBindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "spb " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Prepare-style handler for a PrepareForTidAuthListener, reached only from code 8224.
         */
        private void doReturnPrepareForTidAuth(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareForTidAuthListener listener = null;

            try {
                listener = (PrepareForTidAuthListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "pti " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Prepare-style handler for a PrepareForUnbindListener, shared by codes 36 and 12292.
         */
        private void doReturnPrepareForUnbind(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareForUnbindListener unbindListener = null;

            try {
                unbindListener = (PrepareForUnbindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == unbindListener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "spu " + errorCode);
            unbindListener.onFinished(errorCode);
        }

        /**
         * Unlike most handlers, turns the null-result and operation checks into thrown exceptions
         * caught at the end, so each failure inside the try reaches the listener as ERROR_UNKNOWN
         * with 0 and 0L for the expiry and sent-time values.
         */
        private void doReturnPrepareSimpleLoginApp(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            SimpleLogInTransactionListener listener = null;

            try {
                listener = (SimpleLogInTransactionListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            // Everything from here to the catch is guarded by one handler, so thrown checks and
            // parse errors share a single failure path.
            try {
                if( null == resultDataArgs ) {
                    throw new Exception("invalid result");
                }

                if (operationCode != resultDataArgs.getOperationCode()) {
                    throw new Exception("Operation is not matched");
                }

                final int errorCode = resultDataArgs.getErrorCode();
                if (0 == errorCode) {
                    // On success the expiry seconds and sent time come from a
                    // SimpleLoginTransactionResult parsed from the authenticate-result field; if
                    // that parse throws, the catch below reports ERROR_UNKNOWN instead.
                    SimpleLoginTransactionResult resultData = SimpleLoginTransactionResult.fromJson(resultDataArgs.getAuthenticateResult());
                    sdkLog.i(TAG, "mpa " + errorCode);
                    listener.onFinished(errorCode, resultData.getExpireSec(), resultData.getSentTime());
                } else {
                    // A non-zero service code is passed on with 0 and 0L, and logged by name
                    // through ErrorCode.stringValueOf.
                    sdkLog.e(TAG, "Error - " + ErrorCode.stringValueOf(errorCode));
                    listener.onFinished(errorCode, 0, 0L);
                }
            } catch(Exception e) {
                // The exception message, such as the "invalid result" or "Operation is not
                // matched" text thrown above, is logged before the listener gets ERROR_UNKNOWN.
                sdkLog.e(TAG, "Exception - "+e.getMessage());
                listener.onFinished(ErrorCode.ERROR_UNKNOWN, 0, 0L);
            }
        }

        /**
         * Prepare-style handler for a PrepareForSimpleLogInListener, reached from code 4096.
         */
        private void doReturnPrepareSimpleLoginPush(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            PrepareForSimpleLogInListener listener = null;

            try {
                listener = (PrepareForSimpleLogInListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            sdkLog.i(TAG, "wcpa " + errorCode);

            listener.onFinished(errorCode);
        }

        /**
         * Follows the try-and-throw layout of doReturnPrepareSimpleLoginApp but delivers the
         * simple-login auth token string; every failure yields a null token.
         */
        private void doReturnSimpleLoginApp(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            SimpleLogInListener listener = null;

            try {
                listener = (SimpleLogInListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            try {
                // Throwing the null and mismatch cases here routes them to the same catch as any
                // other failure in the block.
                if( null == resultDataArgs ) {
                    throw new Exception("invalid result");
                }

                if (operationCode != resultDataArgs.getOperationCode()) {
                    throw new Exception("Operation is not matched");
                }

                final int errorCode = resultDataArgs.getErrorCode();
                if (0 == errorCode) {
                    // The token is read only after a zero error code; a non-zero code reaches the
                    // app with null.
                    final String simpleLoginAuthToken = resultDataArgs.getSimpleLoginAuthToken();
                    sdkLog.i(TAG, "ma " + errorCode);
                    listener.onFinished(errorCode, simpleLoginAuthToken);
                } else {
                    sdkLog.e(TAG, "Error - " + ErrorCode.stringValueOf(errorCode));
                    listener.onFinished(errorCode, null);
                }
            } catch(Exception e) {
                sdkLog.e(TAG, "Exception - "+e.getMessage());
                listener.onFinished(ErrorCode.ERROR_UNKNOWN, null);
            }
        }

        /**
         * Uses the same SimpleLogInListener type as doReturnSimpleLoginApp with early returns
         * instead of a try block; for each path, null result, operation mismatch, service error
         * and success, the listener receives the same arguments as there.
         */
        private void doReturnSimpleLoginPush(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            SimpleLogInListener listener = null;

            try {
                listener = (SimpleLogInListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            if (0 != errorCode) {
                listener.onFinished(
                        errorCode,
                        null);
                return;
            }

            final String simpleLoginAuthToken = resultDataArgs.getSimpleLoginAuthToken();

            sdkLog.i(TAG, "wca " + errorCode);

            listener.onFinished(errorCode, simpleLoginAuthToken);
        }

        /**
         * Full handler for a TidAuthListener, reached from code 8225; null results and operation
         * mismatches give ERROR_UNKNOWN with null, as elsewhere.
         */
        private void doReturnTidAuth(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            TidAuthListener listener = null;

            try {
                listener = (TidAuthListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // The only handler that attaches data to a non-zero service code: the error is
            // delivered with the result's additional data instead of null.
            if (0 != errorCode) {
                listener.onFinished(
                        errorCode,
                        resultDataArgs.getAdditionalData());
                return;
            }

            // Success delivers the callback URL response string, not a parsed AuthenticateResult.
            final String callbackUrlResponse = resultDataArgs.getCallbackUrlResponse();

            sdkLog.i(TAG, "ti " + errorCode);

            listener.onFinished(errorCode, callbackUrlResponse);
        }

        /**
         * Same checks, order and outcomes as doReturnAuth for an UnbindListener, including the
         * parsed AuthenticateResult on success; shared by codes 37, 41 and 12293.
         */
        private void doReturnUnbind(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            UnbindListener unbindListener = null;

            try {
                unbindListener = (UnbindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == unbindListener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            if (0 != errorCode) {
                unbindListener.onFinished(
                        errorCode,
                        null);
                return;
            }

            AuthenticateResult authenticateResult = null;

            final String authResult = resultDataArgs.getAuthenticateResult();
            try {
                // A parse exception turns success into ERROR_UNKNOWN with a null result.
                authenticateResult = AuthenticateResult.fromJson(authResult);
            } catch (IllegalArgumentException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalArgumentException.");
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            } catch (IllegalStateException e) {
                sdkLog.e(TAG, "AuthenticateResult.fromJson(authResult=" + authResult
                        + ") occurred IllegalStateException.");
                unbindListener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        null);
                return;
            }

            sdkLog.i(TAG, "su " + errorCode);

            unbindListener.onFinished(
                    errorCode,
                    authenticateResult);
        }

        /**
         * Web-style handler: every failure path passes an empty string rather than null as the
         * token. On success the token is read from the simple-login token field.
         */
        private void doReturnWebAuthOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            WebAuthListener listener = null;

            try {
                listener = (WebAuthListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            // A non-zero service code also gets the empty string, so the token is read only on
            // success.
            if (0 != errorCode) {
                listener.onFinished(
                        errorCode,
                        "");
                return;
            }

            // The same getter feeds the simple-login, web bind and web unbind handlers.
            final String webAuthToken = resultDataArgs.getSimpleLoginAuthToken();

            sdkLog.i(TAG, "wba " + errorCode);

            listener.onFinished(
                    errorCode,
                    webAuthToken);
        }

        /**
         * Same shape as doReturnWebAuthOperation for a WebBindListener, reached from code 4102.
         */
        private void doReturnWebBindOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            WebBindListener listener = null;

            try {
                listener = (WebBindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            if (0 != errorCode) {
                listener.onFinished(
                        errorCode,
                        "");
                return;
            }

            final String webToken = resultDataArgs.getSimpleLoginAuthToken();

            sdkLog.i(TAG, "wbb " + errorCode);

            listener.onFinished(
                    errorCode,
                    webToken);
        }

        /**
         * Same shape again for a WebUnbindListener, reached from code 4112.
         */
        private void doReturnWebUnbindOperation(
                final int operationCode,
                final ResultDataArgs resultDataArgs,
                final Object appListener) {

            WebUnbindListener listener = null;

            try {
                listener = (WebUnbindListener) appListener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (null == listener) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if( null == resultDataArgs ) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int errorCode = resultDataArgs.getErrorCode();

            if (operationCode != resultDataArgs.getOperationCode()) {
                listener.onFinished(
                        ErrorCode.ERROR_UNKNOWN,
                        "");

                sdkLog.e(TAG, "Operation is not matched");
                return;
            }

            if (0 != errorCode) {
                listener.onFinished(
                        errorCode,
                        "");
                return;
            }

            final String webUnbindToken = resultDataArgs.getSimpleLoginAuthToken();

            sdkLog.i(TAG, "wbu " + errorCode);

            listener.onFinished(
                    errorCode,
                    webUnbindToken);
        }

        /**
         * Several codes share one handler; for example 35, 40 and 12291 all go to doReturnAuth.
         * The code itself is passed along and compared with the result's operation code, so a
         * shared handler still rejects a result stamped with another code from its group.
         */
        @Override
        public void run() {
            switch (mOperationCode) {
                case 34:
                case 12290:
                    doReturnPrepareForAuth(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 35:
                case 40:
                case 12291:
                    doReturnAuth(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 32:
                case 12288:
                    doReturnPrepareForBind(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 33:
                case 39:
                case 12289:
                    doReturnBind(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 36:
                case 12292:
                    doReturnPrepareForUnbind(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 37:
                case 41:
                case 12293:
                    doReturnUnbind(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                // From here on each code has its own handler.
                case 4096:
                    doReturnPrepareSimpleLoginPush(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4097:
                    doReturnSimpleLoginPush(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 8225:
                    doReturnTidAuth(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4098:
                    doReturnPrepareSimpleLoginApp(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4099:
                    doReturnSimpleLoginApp(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 8224:
                    doReturnPrepareForTidAuth(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4103:
                    doReturnPreWebAuthOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4104:
                    doReturnWebAuthOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4101:
                    doReturnPreWebBindOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4102:
                    doReturnWebBindOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4105:
                    doReturnPreWebUnbindOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                case 4112:
                    doReturnWebUnbindOperation(mOperationCode, mResultDataArgs, mAppListener);
                    break;
                // An unrecognised code is only logged: the listener is never called, not even with
                // an error.
                default:
                    sdkLog.e(TAG, "op Code is invalid");
                    break;
            }
        }
    }
}
