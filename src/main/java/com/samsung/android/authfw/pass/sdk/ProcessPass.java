/*
 * Forwards app requests to a remote authentication service reached through PassConnector, and
 * converts certificates, arguments and results between app-side objects and the encoded bytes or
 * JSON strings the service interface uses. Every public static method of the outer class first
 * asks AuthFwUpdateChecker whether an update is in progress. Synchronous calls then return a
 * failure value at once. Most callback-style calls instead register a one-shot update listener
 * that re-runs the same call with the same arguments once the update finishes. Many calls also
 * require PassStatus.isActivated(getState(context)) before contacting the service. Ticket results
 * come back through TicketServiceListener, which hands them to TicketResultRunner on the main
 * thread.
 */
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.OcspAdditionalData;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.args.TicketArgs;
import com.samsung.android.authfw.pass.common.args.TicketServiceRequestArgs;
import com.samsung.android.authfw.pass.common.args.TicketServiceResultArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.sdk.callback.ActivateLicenseCallback;
import com.samsung.android.authfw.pass.sdk.callback.ActivityOperationCallback;
import com.samsung.android.authfw.pass.sdk.callback.CertificateCallback;
import com.samsung.android.authfw.pass.sdk.callback.DSVRawDataCallback;
import com.samsung.android.authfw.pass.sdk.callback.FidoOperationCallback;
import com.samsung.android.authfw.pass.sdk.callback.SignOnOperationCallback;
import com.samsung.android.authfw.pass.sdk.callback.SvcAuthenticationCallback;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpOcspVerifyListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpReissueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.DSVRawDataListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.authfw.pass.sdk.util.AuthFwUpdateChecker;
import com.samsung.android.authfw.pass.sdk.util.CertificateUtil;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;
import com.samsung.android.pass.IPassListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no instance state. The shared state it touches is the PassConnector singleton, the update
 * checker's listener registry, and a file named file1 in the app's files directory that p7Sign and
 * p7Verify both reuse.
 */
public class ProcessPass {
    private static final String TAG = ProcessPass.class.getSimpleName();
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. p7Sign and p7Verify return null for plain data longer
     * than this, so a 5,242,881-byte input is refused while exactly 5,242,880 bytes is accepted.
     */
    private static final int LARGE_DATA_SIZE_THRESHOLD = 5 * 1024 * 1024; // 5MB
    /**
     * 900 * 1024 = 921,600 bytes. In p7Sign, plain data longer than this goes through a read-only
     * file descriptor instead of the byte-array argument, which keeps the array well under
     * Android's binder transaction buffer of about 1 MB.
     */
    private static final int PARAMETER_SIZE_THRESHOLD = 900 * 1024; // 900KB

    /**
     * Asks the service to activate license licId. If an update is running, the call is deferred
     * and later re-run from the top, so every check is repeated. If the service is not activated,
     * listener.onFinished(191) runs synchronously on the caller's thread and nothing is sent.
     * Otherwise ActivateLicenseCallback receives the service's answer. On RemoteException only a
     * log line is written, and the listener is not called from here.
     */
    public static void activateLicense(final Context context, final int licId,
                                       final ActivateLicenseListener listener) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            // The update listener removes itself before re-invoking this method, so one finished
            // update triggers one re-run. That re-run checks isUpdating again and may defer once
            // more. The same pattern recurs in every deferring method below.
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    activateLicense(context, licId, listener);
                }
            });
            return;
        }

        if(!PassStatus.isActivated(getState(context))){
            listener.onFinished(191);
            return;
        }

        // The callback is created only after the update and activation checks pass, so a deferred
        // call builds its own callback when it re-runs.
        ActivateLicenseCallback callback = new ActivateLicenseCallback(context, licId, listener);

        try {
            PassConnector.getInstance().
                    getPass(context).
                    activateLicense(licId, callback);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Opens service activity 4 with no extra argument. The same code 4 is given to
     * ActivityOperationCallback together with the app listener, which is typed only as Object
     * here.
     */
    public static void confirmSamsungAccount(final Context context, final Object listener) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    confirmSamsungAccount(context, listener);
                }
            });
            return;
        }

        try {
            final ActivityOperationCallback callback
                    = new ActivityOperationCallback(context, 4, listener);

            PassConnector.getInstance().getPass(context).
                    startPassActivity(4, null, callback);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Synchronous, with no deferral. Returns false while updating, when the service answers false,
     * or on any exception. A null authenticateArgs also gives false, because its toJson call
     * throws inside the try and is caught there.
     */
    public static boolean discardSignPermission(final Context context, final AuthenticateArgs authenticateArgs) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return Boolean.FALSE;
        }

        boolean result = Boolean.FALSE;
        try {
            result = PassConnector.getInstance().getPass(context).discardSignPermissionEx(authenticateArgs.toJson());
        } catch (Exception e) {
            sdkLog.getStackTraceString(e);
        }

        return result;
    }

    /**
     * Same shape as the account confirmation call above, using activity code 97 for both the
     * callback and startPassActivity.
     */
    public static void disableFmmLock(final Context context, final Object listener) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    disableFmmLock(context, listener);
                }
            });
            return;
        }

        try {
            ActivityOperationCallback callback
                    = new ActivityOperationCallback(context, 97, listener);

            PassConnector.getInstance().getPass(context).
                    startPassActivity(97, null, callback);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Passes the app's Intent to the service and returns the Intent it answers with. Null covers
     * the update case, a RemoteException and a null answer from the service alike, so callers
     * cannot tell these apart.
     */
    public static Intent settingOperation(final Context context, final Intent intent) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        try {
            return PassConnector.getInstance().getPass(context).settingOperation(intent);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * opCode goes only to SignOnOperationCallback. The service receives just the data Intent and
     * the callback, so opCode matters only on the callback side.
     */
    public static void signOnOperation(final Context context, final int opCode, final Intent data, final Object listener) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    signOnOperation(context, opCode, data, listener);
                }
            });

            return;
        }

        try {
            SignOnOperationCallback callback = new SignOnOperationCallback(context, opCode, listener);

            PassConnector.getInstance().getPass(context).
                    signInOperation(data, callback);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the service's auxiliary string under the key "LibDigests". Any exception, not only
     * RemoteException, is logged and yields null.
     */
    public static String getLibDigests(final Context context) {
        String resultJSONString = null;
        if (AuthFwUpdateChecker.isUpdating(context))
            return null;

        try {
            resultJSONString = PassConnector.getInstance().getPass(context)
                    .getStringAux("LibDigests");
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return resultJSONString;
    }

    /**
     * Same lookup as getLibDigests under the key "LatestSubjectDN". The result is whatever string
     * the service stores, or null on update or failure.
     */
    public static String getLatestSubjectDN(final Context context) {
        String svcReqParamJsonString = null;
        if (AuthFwUpdateChecker.isUpdating(context))
            return null;

        try {
            svcReqParamJsonString = PassConnector.getInstance().getPass(context)
                    .getStringAux("LatestSubjectDN");
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return svcReqParamJsonString;
    }

    /**
     * Signs with the fixed scheme name "SHA256withRSA" and the encoded form of certificate.
     * certificate must not be null, because getEncoded is called inside the try and only
     * RemoteException and CertificateEncodingException are caught. authenticateArgs may be null
     * and is then sent as a null JSON string. Both caught failures return null.
     */
    public static byte[] continuousSign(Context context, byte[] plainData, Certificate certificate, AuthenticateArgs authenticateArgs) {
        byte[] signedData = null;

        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        try {
            signedData = PassConnector
                    .getInstance()
                    .getPass(context)
                    .continuousSign("SHA256withRSA"
                            , plainData
                            , certificate.getEncoded()
                            , (authenticateArgs == null) ? null : authenticateArgs.toJson());
        } catch (RemoteException e) {
            sdkLog.getStackTraceString(e);
        } catch (CertificateEncodingException e) {
            sdkLog.e(TAG, "cert encoding fail");
        }

        return signedData;
    }

    /**
     * Requires an activated service. An empty array from the service is turned into null, so
     * callers need to test only for null. generateChallenge, getNonce and decrypt follow the same
     * null-for-empty rule.
     */
    public static byte[] encrypt(final Context context, final byte[] plainData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return null;
        }

        byte[] encryptData = null;

        try {
            encryptData = PassConnector.getInstance().getPass(context).encrypt(plainData);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        if (encryptData == null || encryptData.length == 0) {
            return null;
        }

        return encryptData;
    }

    /**
     * Each call creates a new TicketServiceListener, which registers itself as a death recipient
     * with PassConnector as soon as it is constructed.
     */
    private static IPassListener getTicketServiceListener(Context context, TicketArgs args, Object listener) {
        return new TicketServiceListener(context, args, listener);
    }

    /**
     * Unlike getNonce, makes no activation check. Returns null when updating, on RemoteException,
     * or for a null or empty challenge.
     */
    public static byte[] generateChallenge(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        byte[] challenge = null;

        try {
            challenge = PassConnector.getInstance().getPass(context).generateChallenge();
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        if (challenge == null || challenge.length == 0) {
            return null;
        }

        return challenge;
    }

    /**
     * salt and tbsData pass through unchanged. The activation check costs one extra remote
     * getState call before the getNonce call.
     */
    public static byte[] getNonce(final Context context, final byte[] salt, final String tbsData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return null;
        }

        byte[] nonce = null;

        try {
            nonce = PassConnector.getInstance().getPass(context).getNonce(salt, tbsData);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        if (nonce == null || nonce.length == 0) {
            return null;
        }

        return nonce;
    }

    /**
     * Returns the service's answer as is, empty arrays included, unlike the methods that turn
     * empty into null. A null certificate throws NullPointerException inside the try, which the
     * generic catch logs, and null is returned.
     */
    public static byte[] getRValue(final Context context, final X509Certificate certificate) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        byte[] rValue = null;

        try {
            rValue = PassConnector.getInstance().getPass(context).getRValue(certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            sdkLog.e(TAG, "cert encoding fail");
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
        return rValue;
    }

    /**
     * Returns the raw state value that PassStatus.isActivated interprets. During an update it
     * returns 2048 without contacting the service. On RemoteException it returns Integer.MIN_VALUE
     * widened to long, which is -2147483648. Callers all gate on isActivated, so how either
     * fallback value is classified is decided there.
     */
    public static long getState(Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return 2048L;
        }

        long state;
        try {
            state = PassConnector.getInstance().getPass(context).getState();
        } catch (RemoteException e) {
            state = Integer.MIN_VALUE;
            sdkLog.e(TAG, "RemoteException : " + e.getMessage());
        }

        return state;
    }

    /**
     * Starts the connector, then fetches the version to prove the connection works, so true means
     * both steps succeeded. Unlike initialize, every exception, including any that start throws,
     * is caught and turned into false. The "2.0.64" in the log line is a fixed string, not a value
     * read from the service.
     */
    public static boolean isInitialized(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        try {
            PassConnector.getInstance().start(context);
            int passVersion = PassConnector.getInstance().getPass(context).getPassVersion();
            sdkLog.i(TAG, "Start pass service {" + passVersion + ", 2.0.64}");
        } catch (RemoteException e) {
            sdkLog.e(TAG, "RemoteException : " + e.getMessage());
            return false;
        } catch (Exception e) {
            sdkLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Lets exceptions from PassConnector.start reach the caller, including the declared
     * PassUnsupportedException. The logged version comes from getVersion, which yields -1 when the
     * service cannot be reached.
     */
    public static void initialize(Context context) throws PassUnsupportedException {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return;
        }

        PassConnector.getInstance().start(context);
        sdkLog.i(TAG, "Start pass service {" + ProcessPass.getVersion(context) + ", 2.0.64}");
    }

    /**
     * -1 means either an update in progress or a RemoteException. Callers compare this value
     * against thresholds such as 20004 and 20010, so -1 falls below them and selects the branch
     * for older services.
     */
    public static int getVersion(Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return -1;
        }

        int res_version = -1;

        try {
            res_version = PassConnector.getInstance().getPass(context).getPassVersion();
        } catch (RemoteException e) {
            sdkLog.e(TAG, "RemoteException : " + e.getMessage());
        }

        return res_version;
    }

    /**
     * Checks license id 5, the same id that svcAuthOperation activates when it is missing. An
     * update, an inactive service and a RemoteException all yield false.
     */
    public static boolean hasPassLicense(Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        if (!PassStatus.isActivated(getState(context))) {
            return false;
        }

        try {
            return PassConnector.getInstance().getPass(context).hasPassLicense(5);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
        sdkLog.e(TAG, "remote exception");
        return Boolean.FALSE;
    }

    /**
     * Besides the update check, requires PassConnector.isSupportedFWVersion with threshold
     * 103700000 to pass. No activation check is made. Returns the service's answer, or false on
     * any failure.
     */
    public static boolean setEnabledAuthenticator(final Context context, final String type, final boolean enabled) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        if (!PassConnector.isSupportedFWVersion(context, 103700000)) {
            return false;
        }

        try {
            return PassConnector.getInstance().getPass(context).enableAuthenticator(type, enabled);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Unlike getRegisteredAuthenticators, makes no framework version check. On update or failure
     * the fallback is a fresh empty list, while the service's own list is returned as it arrives.
     */
    public static List<String> getEnabledAuthenticators(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return new ArrayList<String>();
        }

        try {
            return PassConnector.getInstance().getPass(context).getEnabledAuthenticators();
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return new ArrayList<String>();
    }

    /**
     * Gated by the same framework version threshold as setEnabledAuthenticator. An unsupported
     * framework gives an empty list without any remote call.
     */
    public static List<String> getRegisteredAuthenticators(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return new ArrayList<String>();
        }

        if (!PassConnector.isSupportedFWVersion(context, 103700000)) {
            return new ArrayList<String>();
        }

        try {
            return PassConnector.getInstance().getPass(context).getRegisteredAuthenticators();
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return new ArrayList<String>();
    }

    /**
     * The shared sending step for svcAuthOperation. It performs no update, activation or license
     * check of its own, so each caller must have done those first.
     */
    private static void doSvcAuthOperation(Context context, int opCode, IPassListener listener, String s, byte[] challenge) {
        try {
            PassConnector.getInstance().getPass(context).
                    authenticateOperation(opCode, listener, s, challenge);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    public static void svcAuthOperation(final Context context
            , final int opCode
            , final Object listener
            , final String s
            , final byte[] challenge) {
        // The callback is built before the update check so the deferred path can call
        // doSvcAuthOperation directly. After an update, that path therefore skips the activation
        // and license checks below.
        final IPassListener svcAuthListener = new SvcAuthenticationCallback(context, opCode, listener);

        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    doSvcAuthOperation(context, opCode, svcAuthListener, s, challenge);
                }
            });
            return;
        }

        // An inactive service is reported through the callback as a result JSON carrying opCode
        // and the code 255. It is delivered synchronously on the caller's thread rather than by
        // the remote service.
        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            try {
                svcAuthListener.onResult(ResultDataArgs
                        .newBuilder(
                                opCode,
                                255)
                        .build()
                        .toJson());
            } catch (RemoteException e) {
                sdkLog.e(TAG, "RemoteException : " + e.getMessage());
            }
            return;
        }

        // below version 20010 the license is activated first when it is missing
        if (getVersion(context) < 20010) {
            // hasPassLicense re-reads the state, adding remote calls. If license 5 is missing,
            // activation runs first. Result code 0 continues with the operation. Any other code is
            // reported through the callback as code 1, including the 191 that activateLicense
            // gives for an inactive service. Because getVersion returns -1 on failure, an
            // unreachable version also enters this branch.
            if (!hasPassLicense(context)) {
                activateLicense(context, 5, new ActivateLicenseListener() {
                    @Override
                    public void onFinished(int resultCode) {
                        if (resultCode == 0) {
                            doSvcAuthOperation(context, opCode, svcAuthListener, s, challenge);
                        } else {
                            try {
                                svcAuthListener.onResult(ResultDataArgs
                                        .newBuilder(
                                                opCode,
                                                1)
                                        .build()
                                        .toJson());
                            } catch (RemoteException e) {
                                sdkLog.e(TAG, "RemoteException : " + e.getMessage());
                            }
                        }
                    }
                });

                return;
            }
        }

        // Reached when the version is at least 20010 or the license is already present.
        doSvcAuthOperation(context, opCode, svcAuthListener, s, challenge);
    }

    /**
     * Unlike svcAuthOperation, makes no activation or license check, so the request goes straight
     * to the service. The callback is created only after any deferral, so a deferred call builds a
     * fresh callback when it re-runs.
     */
    public static void fidoOperation(final Context context
            , final int opCode
            , final Object listener
            , final String s
            , final byte[] challenge) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    fidoOperation(context, opCode, listener, s, challenge);
                }
            });
            return;
        }

        final FidoOperationCallback fidoListener = new FidoOperationCallback(context, opCode, listener);

        try {
            PassConnector.getInstance().getPass(context).authenticateOperation(
                    opCode,
                    fidoListener,
                    s,
                    challenge
            );
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the service's list unchanged. On update or RemoteException it returns a new empty
     * list, which registerAuthenticator then treats as offering no alternatives.
     */
    public static List<String> getSupportedAuthenticators(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return new ArrayList<String>();
        }

        try {
            return PassConnector.getInstance().getPass(context).getSupportedAuthenticators();
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return new ArrayList<String>();
    }

    /**
     * Requires an activated service. Returns the service's boolean, or false on update, inactivity
     * or RemoteException.
     */
    public static boolean setPreferredAuthenticator(final Context context, final String type) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "pass service is not activated");
            return false;
        }

        try {
            return PassConnector.getInstance().getPass(context).setPreferredAuthenticator(type);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * args must not be null, because its getters are called without a guard.
     */
    public static void ticketOperation(final Context context, final TicketArgs args, final Object listener) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    ticketOperation(context, args, listener);
                }
            });
            return;
        }

        final IPassListener ticketListener = getTicketServiceListener(context, args, listener);

        // The request JSON holds five TicketArgs values: opCode, appId, appVer, svcUserId and
        // svcEventId. opCode is also passed as a separate argument, so the service receives it
        // twice.
        final TicketServiceRequestArgs requestArgs
                = TicketServiceRequestArgs
                .newBuilder(args.getOpCode(), args.getAppId(),
                        args.getAppVer(),
                        args.getSvcUserId(),
                        args.getSvcEventId())
                .build();

        try {
            PassConnector.getInstance().getPass(context).
                    ticketOperation(args.getOpCode(), ticketListener, requestArgs.toJson());
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Fetches every stored certificate as an encoded string and parses each one. It then narrows
     * the list by each filter criterion that is set, in this order: subject DN, CA code,
     * authenticator type, validity. Each stage builds a new list from the previous one, so the
     * criteria combine with AND. A null filter returns the full parsed list.
     */
    public static List<SCertificate> getCertificate(final Context context, final CertificateUtil.CertificateFilter filter) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return new ArrayList<SCertificate>();
        }

        List<String> certInfos = null;

        try {
            certInfos = PassConnector.getInstance().getPass(context).getCertificates();
        } catch (RemoteException e) {
            sdkLog.e(TAG, "get cert error");
            return new ArrayList<SCertificate>();
        }

        // A null list and an empty list both give a new empty list.
        if (certInfos == null || certInfos.size() == 0) {
            sdkLog.d(TAG, "cert num error");
            return new ArrayList<SCertificate>();
        }

        List<SCertificate> certificateList = new ArrayList<SCertificate>();

        for (String certInfo : certInfos) {
            // Each entry is expected as base64 certificate, base64 R value and authenticator type,
            // joined by colons. At least three fields are required, because elements[2] is read.
            // An entry whose certificate fails to parse is logged and skipped, and the remaining
            // entries are still processed.
            String[] elements = certInfo.split(":");

            try {
                // A new X.509 factory is obtained for each entry. Its CertificateException is
                // caught inside the loop, so one bad entry does not end the loop.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bi = new ByteArrayInputStream(Encoding.Base64.decode(elements[0]));
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(bi);
                byte[] rValue = Encoding.Base64.decode(elements[1]);

                SCertificate scert = new SCertificate(certificate, rValue);

                String authenticatorType = elements[2];
                if (authenticatorType != null) {
                    scert.setAuthenticatorType(authenticatorType);
                }

                certificateList.add(scert);
            } catch (CertificateException e) {
                sdkLog.e(TAG, "Certificate exception");
            }
        }

        if (filter == null) {
            return certificateList;
        }

        if (filter.getDn() != null) {
            List<SCertificate> filteredList = new ArrayList<SCertificate>();

            for (SCertificate certificate : certificateList) {
                // Case-sensitive substring match on the string form of the subject DN. For
                // example, a filter of "O=Example" keeps "CN=user, O=Example, C=KR".
                if (certificate.getCertificate().getSubjectDN().getName().contains(filter.getDn())) {
                    filteredList.add(certificate);
                }
            }

            certificateList = filteredList;
        }

        if (filter.getCa() != 0) {
            List<SCertificate> filteredList = new ArrayList<SCertificate>();

            for (SCertificate certificate : certificateList) {
                // ANDs the certificate's CA code with the filter's mask and keeps the certificate
                // when any bit is shared. For example, mask 6 (binary 110) with code 4 gives 4, so
                // the certificate is kept; code 1 gives 0, so it is dropped. A mask of 0 skips
                // this stage entirely.
                int caCode = (CertificateUtil.getCaCode(certificate.getCertificate()) & filter.getCa());
                if (caCode > 0) {
                    filteredList.add(certificate);
                }
            }

            certificateList = filteredList;
        }

        // A null or empty type list skips this stage. Otherwise the certificate's authenticator
        // type must equal one of the list's entries.
        if (filter.getAuthenticatorTypeList() != null && filter.getAuthenticatorTypeList().size() != 0) {
            List<SCertificate> filterList = new ArrayList<SCertificate>();

            for (SCertificate certificate : certificateList) {
                if (filter.getAuthenticatorTypeList().contains(certificate.getAuthenticatorType())) {
                    filterList.add(certificate);
                }
            }

            certificateList = filterList;
        }

        // checkValidity compares against the current time. Certificates that are expired or not
        // yet valid are dropped without logging.
        if (filter.getValidityCheck()) {
            List<SCertificate> filteredList = new ArrayList<SCertificate>();

            for (SCertificate certificate : certificateList) {
                try {
                    certificate.getCertificate().checkValidity();
                    filteredList.add(certificate);
                }
                catch (CertificateNotYetValidException e) {
                } catch (CertificateExpiredException e) {
                }
            }

            certificateList = filteredList;
        }

        return certificateList;
    }
    
    /**
     * Unlike most methods here, a failure from the service (a null or empty result, or a
     * RemoteException) is raised as SignatureException. An update or an inactive service still
     * returns null, so callers must handle both null and the exception.
     */
    public static byte[] sign(Context context, byte[] plainData, AuthenticateArgs authenticateArgs) throws SignatureException {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return null;
        }

        byte[] result = null;
        try {
            result = PassConnector.getInstance().getPass(context).signEx(plainData, (authenticateArgs == null) ? null : authenticateArgs.toJson());
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        if (result == null || result.length == 0) {
            throw new SignatureException();
        }

        return result;
    }

    /**
     * false covers an update, an inactive service, a RemoteException and a failed verification
     * alike.
     */
    public static boolean verify(final Context context, final byte[] plainData, final byte[] signedData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return false;
        }

        boolean result = Boolean.FALSE;
        try {
            result = PassConnector.getInstance().getPass(context).verify(plainData, signedData);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Requires an activated service. algorithmParameters, algorithm and ad go to the service
     * unchanged. An empty result becomes null.
     */
    public static byte[] decrypt(final Context context, final byte[] encryptedData, final byte[] algorithmParameters
            , final String algorithm, final byte[] ad) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return null;
        }

        byte[] decryptData = null;

        try {
            decryptData = PassConnector.getInstance().getPass(context).
                    decrypt(encryptedData, algorithmParameters, algorithm, ad);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        if (decryptData == null || decryptData.length == 0) {
            return null;
        }

        return decryptData;
    }

    /**
     * Produces signed data using the fixed scheme "SHA256withRSA". certificate may be null and is
     * then sent as null. plainData is rejected when it is null or longer than 5,242,880 bytes.
     * Data up to 921,600 bytes travels as the array argument, and larger data goes through a file
     * descriptor.
     */
    public static byte[] p7Sign(Context context, byte[] plainData, Certificate certificate, String attribute, boolean requiredSignedAttribute) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        final String sigScheme = "SHA256withRSA";
        byte[] signedData = null;

        if (plainData == null) {
            sdkLog.e(TAG, "plainData is null");
            return null;
        }

        if (plainData.length > LARGE_DATA_SIZE_THRESHOLD) { // too large
            sdkLog.e(TAG, "plainData is too large");
            return null;
        }

        ParcelFileDescriptor pfd = null;
        try {
            byte[] pData = plainData;
            // large data is passed to the service through a file instead of the parameter
            if (plainData.length > PARAMETER_SIZE_THRESHOLD ) {
                try {
                    // Writes to file1 in the app's files directory, overwriting whatever an
                    // earlier p7Sign or p7Verify call left there. If any step fails, the exception
                    // is logged, pfd stays null and pData still holds the full array, so the data
                    // is then sent as a parameter.
                    File file = new File(context.getFilesDir(), "file1");
                    FileOutputStream fOut = new FileOutputStream(file);
                    fOut.write(plainData, 0, plainData.length);
                    fOut.close();
                    pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                    // An empty array, not null, goes in the data argument while the content
                    // travels through the descriptor.
                    pData = new byte[]{};

                } catch (Exception e){
                    sdkLog.e(TAG, "unknown exception." + e.getMessage());
                }
            }

            // A null answer from the service makes the length check below throw
            // NullPointerException, which the outer catch turns into a null return.
            signedData = PassConnector.getInstance().getPass(context)
                    .p7Sign(sigScheme,
                            pData,
                            (certificate == null) ? null : certificate.getEncoded(),
                            attribute,
                            requiredSignedAttribute,
                            pfd);
            // a 4-byte result carries an error code instead of signed data
            if(signedData.length == 4){
                // ByteBuffer reads big-endian by default, so bytes 00 00 00 47 give 71, which maps
                // to UVI_MISMATCH, and 00 00 00 48 give 72. Any other code keeps DEFAULT.
                ByteBuffer wrapped = ByteBuffer.wrap(signedData);
                int errorCode = wrapped.getInt();
                int result = PassCertificateException.DEFAULT;
                switch(errorCode){
                    case 71:
                        result = PassCertificateException.UVI_MISMATCH;
                        break;
                    case 72:
                        result = PassCertificateException.VERIFICATION_METHOD_MISMATCH;
                }
                // The catch below logs this exception and drops the 4-byte error code, so the
                // method returns null rather than the code as signed data.
                throw new PassCertificateException(result);
            }
        } catch (Exception e) {
            // Every failure in the try, including the PassCertificateException thrown above, ends
            // with a null return.
            sdkLog.e(TAG, "unknown exception. " + e.getMessage());
            signedData = null;
        } finally {
            // The descriptor is closed whether or not the call succeeded. The file itself is left
            // in place.
            if(pfd != null){
                try {
                    pfd.close();
                } catch (Exception e) {
                    sdkLog.e(TAG, "unknown exception. " + e.getMessage());
                }
            }
        }

        return signedData;
    }

    /**
     * Verifies signedData, optionally against detached plainData, and returns the verified
     * content, or null on update, oversized input or failure.
     */
    public static byte[] p7Verify(Context context, byte[] signedData, byte[] plainData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return null;
        }

        byte[] verifiedData = null;

        ParcelFileDescriptor pfd = null;
        try {

            // 32 bytes is the length of a SHA-256 digest, which the fallback below compares
            // against this buffer after the service call.
            byte[] algo = new byte[32];
            // Without plain data, pfd stays null and the service receives signedData alone.
            if (plainData != null && plainData.length > 0) {
                if (plainData.length > LARGE_DATA_SIZE_THRESHOLD) { // too large
                    sdkLog.e(TAG, "plainData is too large");
                    // Returning inside the try still runs the finally block, and pfd is null at
                    // this point.
                    return null;
                }

                // Unlike p7Sign, any non-empty plainData goes by file, whatever its size.
                File file = new File(context.getFilesDir(), "file1");
                FileOutputStream fOut = new FileOutputStream(file);
                fOut.write(plainData, 0, plainData.length);
                fOut.close();
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }

            verifiedData = PassConnector.getInstance().getPass(context)
                    .p7Verify(signedData, pfd, algo);

            // Fallback used when the service returns nothing although plain data was given. The
            // SHA-256 digest of plainData is compared with the buffer's contents after the call,
            // and on a match plainData itself becomes the result.
            if ((verifiedData == null || verifiedData.length == 0) && (plainData != null && plainData.length > 0)) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(plainData);
                byte[] digest = md.digest();

                if (Arrays.equals(digest, algo)) {
                    verifiedData = plainData;
                }
            }
        } catch (Exception e) {
            // Returns verifiedData as it stood when the exception occurred, which is null if the
            // failure came before or during the service call.
            sdkLog.e(TAG, "unknown exception. " + e.getMessage());
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    sdkLog.e(TAG, "unknown exception. " + e.getMessage());
                }
            }
        }

        return verifiedData;
    }

    /**
     * Starts registration activity 0. The local listener only logs, so the caller learns nothing
     * of the outcome. During an update it simply returns, without deferring.
     */
    public static void registerAuthenticator(final Context context, String type) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return;
        }

        final IPassListener listener = new IPassListener.Stub() {
            @Override
            public void onResult(String data) {
                sdkLog.w(TAG, "ras result");
            }
        };

        // Services below version 20004, including an unreachable one that reports -1, are not
        // asked for type "None". Instead the first supported authenticator that is not yet enabled
        // is used, with "Fingerprint" as the default. For example, if Fingerprint and Iris are
        // supported and only Fingerprint is enabled, Iris is chosen. If every supported
        // authenticator is enabled, "Fingerprint" is kept.
        if ("None".equals(type) && ProcessPass.getVersion(context) < 20004) {
            sdkLog.w(TAG, "Not support - " + "AuthenticatorType.NONE");

            List<String> supportedAuthenticatorList = ProcessPass.getSupportedAuthenticators(context);
            List<String> enabledAuthenticatorList = ProcessPass.getEnabledAuthenticators(context);

            type = "Fingerprint";
            for (String s : supportedAuthenticatorList) {
                if (!enabledAuthenticatorList.contains(s)) {
                    type = s;
                    break;
                }
            }
        }

        try {
            PassConnector.getInstance().getPass(context)
                    .startPassActivity(
                            0,
                            type,
                            listener);

        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Passes resetType unchanged and returns the service's answer. Returns false on update or
     * RemoteException.
     */
    public static boolean reset(final Context context, final int resetType) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        try {
            return PassConnector.getInstance().getPass(context).reset(resetType);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Returns the service's code, or 255 both during an update and on RemoteException.
     */
    public static int initDSV(final Context context) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return 255;
        }

        try {
            return PassConnector.getInstance().getPass(context).initDSV();
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return 255;
    }

    /**
     * Hands the descriptors and byte length to the service unchanged. This method does not close
     * rcPfd or pinPfd, so the caller still owns them. During an update it returns without
     * deferring.
     */
    public static void setDSVData(final Context context, final int typeFlags
            , final ParcelFileDescriptor rcPfd, final int rcBytesLength
            , final ParcelFileDescriptor pinPfd) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return;
        }

        try {
            PassConnector.getInstance().getPass(context).
                    setDSVData(typeFlags, rcPfd, rcBytesLength, pinPfd);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Deferred like the other callback operations. The package name, null from the overload
     * without one, is the third service argument.
     */
    public static void openDSVInputView(final Context context, final DSVRawDataListener listener, final AuthenticateArgs authenticateArgs,
            final String packageName) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    openDSVInputView(context, listener, authenticateArgs, packageName);
                }
            });
            return;
        }

        // authenticateArgs must not be null, because toJson is called inside a try that catches
        // only RemoteException.
        final DSVRawDataCallback callback = new DSVRawDataCallback(context, listener);

        try {
            PassConnector.getInstance().getPass(context)
                    .openDSVInputView(callback, authenticateArgs.toJson(), packageName);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Requires an activated service. A service version below 20001 makes it return true without
     * sending anything, so callers see success although no type was set. It fetches the service
     * twice, once for the version and once for the call.
     */
    public static boolean setAuthenticatorType(final Context context, final String authenticatorType) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return false;
        }

        if (!PassStatus.isActivated(getState(context))) {
            sdkLog.w(TAG, "Pass service is not activated");
            return false;
        }

        try {
            if (PassConnector.getInstance().getPass(context).getPassVersion() < 20001) {
                sdkLog.w(TAG, "Not supported version");
                return true;
            }

            return PassConnector.getInstance().getPass(context).setAuthTypeInAuthenticate(authenticatorType);
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Forwards every CMP issue argument unchanged with callback code 48. Any exception is only
     * logged, and the app listener is not informed from here.
     */
    public static void issueCertificate(final Context context
            , final CmpIssueCertListener listener
            , final String algorithm
            , final String refNumber
            , final String authCode
            , final int caCode
            , final String caAddress
            , final byte[] magicCode) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    issueCertificate(context, listener, algorithm, refNumber, authCode, caCode, caAddress, magicCode);
                }
            });
            return;
        }

        final CertificateCallback callback = new CertificateCallback(context, 48, listener);

        try {
            PassConnector.getInstance().getPass(context).issueCertificate(callback
                    , algorithm
                    , refNumber
                    , authCode
                    , caCode
                    , caAddress
                    , magicCode
            );
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Same flow as issueCertificate, with callback code 49 and the reissue call.
     */
    public static void reissueCertificate(final Context context
            , final CmpReissueCertListener listener
            , final String algorithm
            , final String refNumber
            , final String authCode
            , final int caCode
            , final String caAddress
            , final byte[] magicCode) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    reissueCertificate(context, listener, algorithm, refNumber, authCode, caCode, caAddress, magicCode);
                }
            });
            return;
        }

        final CertificateCallback callback
                = new CertificateCallback(context, 49, listener);

        try {
            PassConnector.getInstance().getPass(context).reissueCertificate(callback
                    , algorithm
                    , refNumber
                    , authCode
                    , caCode
                    , caAddress
                    , magicCode
            );
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Uses callback code 50 and sends the certificate's encoded form. An encoding failure is
     * logged separately, and neither failure reaches the listener.
     */
    public static void updateCertificate(final Context context
            , final CmpUpdateCertListener listener
            , final String algorithm
            , final X509Certificate certificate
            , final String caAddress
            , final byte[] magicCode) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    updateCertificate(context, listener, algorithm, certificate, caAddress, magicCode);
                }
            });
            return;
        }

        final CertificateCallback callback
                = new CertificateCallback(context, 50, listener);

        try {
            PassConnector.getInstance().getPass(context)
                    .updateCertificate(callback
                            , algorithm
                            , certificate.getEncoded()
                            , caAddress
                            , magicCode
                    );
        } catch (CertificateEncodingException e) {
            sdkLog.e(TAG, "cert encoding fail");
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Uses callback code 51. The certificate's encoded form and revokeReason are sent unchanged.
     */
    public static void revokeCertificate(final Context context
            , final CmpRevokeCertListener listener
            , final X509Certificate certificate
            , final int revokeReason
            , final String caAddress
            , final byte[] magicCode) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    revokeCertificate(context, listener, certificate, revokeReason, caAddress, magicCode);
                }
            });
            return;
        }

        final CertificateCallback callback
                = new CertificateCallback(context, 51, listener);

        try {
            PassConnector.getInstance().getPass(context).revokeCertificate(callback
                    , certificate.getEncoded()
                    , revokeReason
                    , caAddress
                    , magicCode
            );
        } catch (CertificateEncodingException e) {
            sdkLog.e(TAG, "cert encoding fail");
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Synchronous, with no deferral. getEncoded runs twice, once for the log line and once for the
     * call. Encoding and remote failures both give false.
     */
    public static boolean deleteCertificate(final Context context
            , final X509Certificate certificate
            , final byte[] extraData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            return Boolean.FALSE;
        }

        boolean result = false;
        try {
            sdkLog.i(TAG, "certificate.getEncoded():" + certificate.getEncoded().length);
            result = PassConnector.getInstance().getPass(context)
                    .deleteCertificate(certificate.getEncoded()
                            , extraData);
        } catch (CertificateException e) {
            sdkLog.e(TAG, e.getMessage());
        } catch (RemoteException e) {
            sdkLog.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Uses callback code 52. A null ocspAdditionalData is sent as a null JSON string.
     */
    public static void ocspVerify(final Context context
            , final CmpOcspVerifyListener listener
            , final byte[] p7SignedData
            , final int caCode
            , final String ocspAddress
            , final OcspAdditionalData ocspAdditionalData) {
        if (AuthFwUpdateChecker.isUpdating(context)) {
            AuthFwUpdateChecker.registerUpdateListener(new AuthFwUpdateChecker.UpdateListener() {
                @Override
                public void onFinished() {
                    AuthFwUpdateChecker.removeUpdateListener(this);
                    ocspVerify(context, listener, p7SignedData, caCode, ocspAddress, ocspAdditionalData);
                }
            });
            return;
        }

        final CertificateCallback callback
                = new CertificateCallback(context, 52, listener);

        try {
            PassConnector.getInstance().getPass(context).ocspVerify(callback
                    , p7SignedData
                    , caCode
                    , ocspAddress
                    , (ocspAdditionalData == null) ? null : ocspAdditionalData.toJson()
            );
        } catch (Exception e) {
            sdkLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Binder stub that receives one ticket result and also watches for the service process dying.
     * Either event posts a TicketResultRunner to the main looper, so the app listener runs on the
     * main thread.
     */
    public static final class TicketServiceListener extends IPassListener.Stub implements IBinder.DeathRecipient {
        private final WeakReference<Context> mContext;
        private final TicketArgs mArgs;
        private final Object mAppListener;

        public TicketServiceListener(Context context, TicketArgs args, Object listener) {
            mContext = new WeakReference<Context>(context);
            mArgs = args;
            mAppListener = listener;

            // Registering in the constructor means service death is watched from creation until
            // onResult removes the recipient.
            PassConnector.getInstance().addDeathRecipient(context, this);
        }

        @Override
        public void binderDied() {
            sdkLog.e(TAG, "binderDied");

            // The result is built from 255 alone, with no user, event or ticket values. The runner
            // dispatches it by the original request's opCode like any service result.
            final TicketServiceResultArgs result
                    = TicketServiceResultArgs.newBuilder(255).build();

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TicketResultRunner(mArgs, mAppListener, result));
        }

        @Override
        public void onResult(String data) throws RemoteException {
            // Removing the death recipient before handling the result stops this object from also
            // being told of a later binder death.
            PassConnector.getInstance().removeDeathRecipient(this);
            TicketServiceResultArgs result = null;

            try {
                // Malformed JSON leaves result null, which each doReturn method reports to the app
                // as error 255.
                result = TicketServiceResultArgs.fromJson(data);
            } catch (IllegalArgumentException e) {
                sdkLog.e(TAG, "invalid result");
            }

            // onResult runs on a binder thread, so posting to the main looper moves delivery onto
            // the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TicketResultRunner(mArgs, mAppListener, result));
        }
    }

    /**
     * Holds one request's arguments, app listener and parsed result, and routes them to the
     * matching app callback.
     */
    public static final class TicketResultRunner implements Runnable {
        private final TicketArgs mArgs;
        private final Object mAppListener;
        private final TicketServiceResultArgs mResult;

        public TicketResultRunner(TicketArgs args, Object listener, TicketServiceResultArgs result) {
            mArgs = args;
            mAppListener = listener;
            mResult = result;
        }

        @Override
        public void run() {
            // Dispatch uses the opCode of the original request, not anything in the result: 70
            // goes to register, 71 to authenticate and 72 to deregister. Any other value is only
            // logged, and the app listener receives nothing.
            final int opCode = mArgs.getOpCode();

            switch (opCode) {
                case 70:
                    doReturnRegister(mArgs, mAppListener, mResult);
                    break;
                case 71:
                    doReturnAuthenticate(mArgs, mAppListener, mResult);
                    break;
                case 72:
                    doReturnDeregister(mArgs, mAppListener, mResult);
                    break;
                default:
                    sdkLog.e(TAG, "op Code is invalid");
                    break;
            }
        }

        /**
         * The listener must implement TicketAuthenticateListener. A wrong type or null is logged
         * and no callback is made. A null result gives onError(255). A nonzero status gives
         * onError carrying the status and IDs. Event 769 calls onFidoReady and 770 calls
         * onFinished with the ticket. For example, status 0 with event 770 calls
         * onFinished(svcUserId, svcEventId, ticket, null).
         */
        private void doReturnAuthenticate(TicketArgs args, Object listener, TicketServiceResultArgs result) {
            TicketAuthenticateListener appListener = null;

            try {
                appListener = (TicketAuthenticateListener) listener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (appListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (result == null) {
                appListener.onError(255, null, null, null);
                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int statusCode = result.getStatusCode();
            final int opEventCode = result.getOpEventCode();

            if (statusCode != 0) {
                appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                return;
            }

            switch (opEventCode) {
                case 769:
                    appListener.onFidoReady(result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
                case 770:
                    appListener.onFinished(result.getSvcUserId()
                            , result.getSvcEventId()
                            , result.getTicket()
                            , null);
                    break;
                // statusCode is 0 here, so this onError carries 0 as its code.
                default:
                    sdkLog.e(TAG, "unsupported response");
                    appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
            }
        }

        /**
         * Same flow as doReturnAuthenticate, for a TicketRegisterListener, with event 513 mapped
         * to onFidoReady and 514 mapped to onFinished.
         */
        private void doReturnRegister(TicketArgs args, Object listener, TicketServiceResultArgs result) {
            TicketRegisterListener appListener = null;

            try {
                appListener = (TicketRegisterListener) listener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (appListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (result == null) {
                appListener.onError(255, null, null, null);
                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int statusCode = result.getStatusCode();
            final int opEventCode = result.getOpEventCode();

            if (statusCode != 0) {
                appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                return;
            }

            switch (opEventCode) {
                case 513:
                    appListener.onFidoReady(result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
                case 514:
                    appListener.onFinished(result.getSvcUserId()
                            , result.getSvcEventId()
                            , result.getTicket()
                            , null);
                    break;
                // As in the other two dispatchers, an unknown event leads to onError with status
                // 0.
                default:
                    sdkLog.e(TAG, "unsupported response");
                    appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
            }
        }

        /**
         * Same flow, for a TicketDeregisterListener, with event 1025 mapped to onFidoReady and
         * 1026 mapped to onFinished.
         */
        private void doReturnDeregister(TicketArgs args, Object listener, TicketServiceResultArgs result) {
            TicketDeregisterListener appListener = null;

            try {
                appListener = (TicketDeregisterListener) listener;
            } catch (ClassCastException e) {
                sdkLog.e(TAG, "getting listener failed");
            }

            if (appListener == null) {
                sdkLog.e(TAG, "invalid listener");
                return;
            }

            if (result == null) {
                appListener.onError(255, null, null, null);
                sdkLog.e(TAG, "invalid result");
                return;
            }

            final int statusCode = result.getStatusCode();
            final int opEventCode = result.getOpEventCode();

            if (statusCode != 0) {
                appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                return;
            }

            switch (opEventCode) {
                case 1025:
                    appListener.onFidoReady(result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
                case 1026:
                    appListener.onFinished(result.getSvcUserId()
                            , result.getSvcEventId()
                            , result.getTicket()
                            , null);
                    break;
                default:
                    sdkLog.e(TAG, "unsupported response");
                    appListener.onError(statusCode, result.getSvcUserId(), result.getSvcEventId(), null);
                    break;
            }
        }
    }

}
