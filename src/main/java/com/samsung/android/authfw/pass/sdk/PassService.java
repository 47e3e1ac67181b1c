package com.samsung.android.authfw.pass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.ChannelAuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.OcspAdditionalData;
import com.samsung.android.authfw.pass.common.args.SimpleLogInAuthArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInTransactionArgs;
import com.samsung.android.authfw.pass.common.args.TicketArgs;
import com.samsung.android.authfw.pass.common.utils.Preconditions;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpOcspVerifyListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpReissueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.DSVRawDataListener;
import com.samsung.android.authfw.pass.sdk.listener.PassUpdateCompleteListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.SimpleLogInListener;
import com.samsung.android.authfw.pass.sdk.listener.SimpleLogInTransactionListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import com.samsung.android.authfw.pass.sdk.util.AuthFwUpdateChecker;
import com.samsung.android.authfw.pass.sdk.util.CertificateUtil;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.ref.WeakReference;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The Samsung Pass SDK is used to provide a convenient way of using Samsung Pass' service. This class is the main
 * access point for all relevant methods of the SDK.
 */
public class PassService {
    /**
     * Shared across every caller: all instance methods read the context through this one static
     * field. Each getInstance call overwrites it, so the context passed most recently is the one
     * every later call uses. mContext.get() yields null once the referent has been
     * garbage-collected, so callers must keep the context they passed alive while they use the
     * service.
     */
    private static final String TAG = PassService.class.getSimpleName();
    private static PassService INSTANCE = null;
    private static WeakReference<Context> mContext;

    /**
     * Returns the singleton instance of the service. Each call stores a weak reference to the given context and
     * returns the same instance.
     *
     * @param context the context to use for subsequent calls
     * @return the singleton instance
     */
    public static PassService getInstance(Context context) {
        // Checked before the field is written, so a rejected null never replaces the context
        // stored by an earlier call.
        Preconditions.checkArgument(context != null, "context is invalid");
        // The reference is replaced on every call, not only the first. A caller holding the
        // singleton therefore acts on whichever context was registered last, even if another
        // component registered it.
        mContext = new WeakReference<>(context);

        // Lazy creation. The instance has no fields of its own, so all state lives in the static
        // context reference above.
        if (INSTANCE == null) {
            INSTANCE = new PassService();
        }
        return INSTANCE;
    }

    /**
     * Authenticate user by online service so as to sign some data using private key. The private key will be stored
     * within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async method to
     * prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param args
     *            The I/O arguments for authentication
     * @param listener
     *            AuthenticateListener Object, Status and data will be transferred to the caller process in this
     *            callback
     */
    public void authenticate(AuthenticateArgs args, AuthenticateListener listener) {
        // The bracketed number in the log tag is the same op code passed to svcAuthOperation
        // below.
        sdkLog.i(TAG, "SA[40]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "AuthenticateListener is invalid");
        // Version gate. When isSupportVersion rejects 20004, the listener is called synchronously
        // on the caller's thread with status 255 and no data, and nothing is sent to the service.
        // Callers must be prepared for onFinished to run before this method returns.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // Op code 40 matches the "SA[40]" tag logged above. Change both together so the log keeps
        // identifying the operation. The null final argument selects the path without a magic
        // code.
        ProcessPass.svcAuthOperation(mContext.get(), 40, listener, args.toJson(), null);
    }

    /**
     * Bind authenticator as online service with relying party so as to reuse previous generated private key for indocc
     * data. STRICTLY caution this performing in UI thread, this is an async method to prevent UI blocking; you can get
     * the Status immediately in the Listener.
     *
     * @param args
     *            The I/O arguments for authentication
     * @param listener
     *            Bind Object, Status and data will be transferred to the caller process in this callback
     */
    public void bind(AuthenticateArgs args, BindListener listener) {
        sdkLog.i(TAG, "SB[39]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "BindListener is invalid");
        // Same gate and synchronous 255 result as authenticate; op code 39 matches the "SB[39]"
        // tag.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // Args travel as JSON, and no magic code is sent on this path.
        ProcessPass.svcAuthOperation(mContext.get(), 39, listener, args.toJson(), null);
    }

    /**
     * Delete the certificate issued by this SDK. Calling in the UI thread will lead to blocking
     *
     * @param inputCertificate
     *            The certificate of the private key to use for data endorsement
     * @return true if success returned, otherwise false of fail for whatever reason
     */
    public boolean deleteCertificate(X509Certificate inputCertificate) {
        sdkLog.i(TAG, "DCERT");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        // The null magic code selects deletion without an authentication code.
        return ProcessPass.deleteCertificate(mContext.get(), inputCertificate, null);
    }

    /**
     * Deprecated variant that does nothing; use discardSignPermission(AuthenticateArgs) instead.
     *
     * @return always false
     */
    public boolean discardSignPermission() {
        // Performs no work and always returns false. Existing callers get a failure result rather
        // than an exception.
        sdkLog.w(TAG, "discardSignPermission() is deprecated. "
                + "Please use 'boolean discardSignPermission(AuthenticateArgs)' API instead.");
        return false;
    }

    /**
     * Issue certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature.
     *
     * @param listener
     *            CmpIssueCertListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param algorithm
     *            algorithm to issue certificate
     * @param refNumber
     *            reference number to issue certificate
     * @param authCode
     *            authorization code to issue certificate
     * @param keyLen
     *            key length to generate key pair for certificate
     * @param caAddress
     *            address of CA
     */
    public void issueCertificate(final CmpIssueCertListener listener, final String algorithm, final String refNumber,
            final String authCode, final int keyLen, final String caAddress) {
        sdkLog.i(TAG, "ICERT");
        Preconditions.checkArgument(listener != null, "CmpIssueCertListener is invalid");
        // The algorithm, refNumber and caAddress strings must be non-null and non-empty. authCode
        // and keyLen are passed through without any check.
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(refNumber != null && refNumber.length() != 0, "refNumber is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        // The trailing null is the magic code. The magicCode overload passes a non-empty array in
        // its place.
        ProcessPass.issueCertificate(mContext.get(), listener, algorithm, refNumber, authCode, keyLen, caAddress, null);
    }

    /**
     * Access the DSV SDK to provide raw-data for the given input activity through callback.
     * Calling in the UI thread will lead to blocking.
     *
     * @param listener DSV Object, Status and data will be transferred to the caller process in this callback
     * @param dsvInputArgs dsv input I/O arguments
     */
    public void openDSVInputView(DSVRawDataListener listener, AuthenticateArgs dsvInputArgs) {
        sdkLog.i(TAG, "ODIV");
        Preconditions.checkArgument(listener != null, "DSVRawDataListener is invalid");
        Preconditions.checkArgument(dsvInputArgs != null, "AuthenticateArgs is invalid");
        // The DSV view needs 20008. Below that the listener receives 255 synchronously and no view
        // is opened.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20008)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        ProcessPass.openDSVInputView(mContext.get(), listener, dsvInputArgs, null);
    }

    /**
     * This function is used to sign some data using internal certificate. The private key will be stored within SDK for
     * generating signature. Must be call after initialize() and getState(). Calling in the UI thread will lead to
     * blocking
     *
     * @param input
     *            The data to sign
     * @param authenticator
     *            The given authenticator
     * @return The PKCS#7 SignedData in byte array
     */
    public byte[] p7Sign(byte[] input, String authenticator) {
        sdkLog.i(TAG, "P7S-A");
        Preconditions.checkArgument(authenticator != null, "authenticator is invalid");

        // Internal-certificate signing: the certificate argument is null and the authenticator is
        // set. The final false selects the default mode of the three-argument p7Sign. The input
        // array is not checked here.
        return ProcessPass.p7Sign(mContext.get(), input, null, authenticator, false);
    }

    /**
     * This function is used to verify some PKCS#7 SignedData. Must be call after initialize() and getState(). Calling
     * in the UI thread will lead to blocking
     *
     * @param p7SignedData
     *            PKCS#7 signed data (CmsSignedData)
     * @return Attached message of p7SignedData, CmsProcessable in byte array.
     */
    public byte[] p7Verify(byte[] p7SignedData) {
        sdkLog.i(TAG, "P7V");
        Preconditions.checkArgument(p7SignedData != null, "p7SignedData is invalid");

        // A null magic code goes to the verify call; p7Verify(byte[], byte[]) passes a
        // caller-supplied one.
        return ProcessPass.p7Verify(mContext.get(), p7SignedData, null);
    }

    /**
     * Check if necessary information is available to execute the authentication request. This does not initiate an
     * authentication process. This does not get the certificate.
     *
     * @param args Authentication arguments for the relying party
     * @param listener callback for asynchronous operation
     */
    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        sdkLog.i(TAG, "SA[34]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForAuthenticateListener is invalid");

        // The prepare calls have no version gate. They go to the service directly, and the
        // listener only ever hears from ProcessPass.
        ProcessPass.svcAuthOperation(mContext.get(), 34, listener, args.toJson(), null);
    }

    /**
     * Check if necessary information is available to execute the bind request. This does not initiate a binding
     * process. This does not create keys.
     *
     * @param args The information for the registration in the server
     * @param listener callback for asynchronous operation
     */
    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        sdkLog.i(TAG, "SB[32]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForBindListener is invalid");

        // Op code 32 matches the "SB[32]" log tag.
        ProcessPass.svcAuthOperation(mContext.get(), 32, listener, args.toJson(), null);
    }

    /**
     * Check if necessary information is available to execute the unbind request. This does not initiate a unbinding
     * process. This does not create keys.
     *
     * @param args Identification arguments for unregistration
     * @param listener callback for asynchronous operation
     */
    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        sdkLog.i(TAG, "SU[36]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForUnbindListener is invalid");

        // Op code 36 matches the "SU[36]" log tag.
        ProcessPass.svcAuthOperation(mContext.get(), 36, listener, args.toJson(), null);
    }

    /**
     * Reissue certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpReissueCertListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param algorithm
     *            algorithm to issue certificate
     * @param refNumber
     *            reference number to issue certificate
     * @param authCode
     *            authorization code to issue certificate
     * @param keyLen
     *            key length to generate key pair for certificate
     * @param caAddress
     *            address of CA
     */
    public void reissueCertificate(final CmpReissueCertListener listener, final String algorithm,
        final String refNumber, final String authCode, final int keyLen, final String caAddress) {
        sdkLog.i(TAG, "RICERT");
        Preconditions.checkArgument(listener != null, "CmpReissueCertListener is invalid");
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(refNumber != null && refNumber.length() != 0, "refNumber is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        // The null magic code selects reissue without an authentication code.
        ProcessPass.reissueCertificate(mContext.get(), listener, algorithm, refNumber, authCode, keyLen, caAddress,
            null);
    }

    /**
     * Revoke certificate issued by online service. Calling in the UI thread will lead to blocking, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpRevokeCertListener Object, Status will be transferred to the caller process in this callback
     * @param inputCertificate
     *            the certificate to revoke
     * @param reason
     *            the reason to revoke certificate
     * @param caAddress
     *            the ca address to revoke certificate
     */
    public void revokeCertificate(final CmpRevokeCertListener listener, final X509Certificate inputCertificate,
        final int reason, String caAddress) {
        sdkLog.i(TAG, "RVCERT-N");
        Preconditions.checkArgument(listener != null, "CmpRevokeCertListener is invalid");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        // The revocation reason is passed as given, with no range check here.
        ProcessPass.revokeCertificate(mContext.get(), listener, inputCertificate, reason, caAddress, null);
    }

    /**
     * Sign some data using certificate issued by online service. The private key will be stored within SDK for
     * generating signature. Calling in the UI thread will lead to blocking
     *
     * @param input
     *            the data to singed
     * @return byte array of signature
     */
    public byte[] sign(byte[] input) throws SignatureException {
        sdkLog.i(TAG, "SI");
        // Signing requires a non-null, non-empty input. The p7Sign variants leave the input
        // unchecked.
        Preconditions.checkArgument(input != null && input.length != 0, "input is invalid");

        // The null args select the plain signing path; sign(byte[], AuthenticateArgs) passes them
        // through.
        return ProcessPass.sign(mContext.get(), input, null);
    }

    /**
     * Unbind authenticator with relying party. STRICTLY caution this performing in UI thread, this is an async method
     * to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param args Identification arguments for unbinding
     * @param listener
     *            Unbind Object, Status will be transferred to the caller process in this callback
     */
    public void unbind(AuthenticateArgs args, UnbindListener listener) {
        sdkLog.i(TAG, "SU[41]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "UnbindListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // Op code 41 matches the "SU[41]" log tag and is reached only after the 20004 gate.
        ProcessPass.svcAuthOperation(mContext.get(), 41, listener, args.toJson(), null);
    }

    /**
     * Update certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpIssueCertListener Object, Status will be transferred to the caller process in this callback
     * @param algorithm
     *            The algorithm to compute the signature
     * @param inputCertificate
     *            The current certificate to refresh
     * @param caAddress
     *            The ca host address
     */
    public void updateCertificate(final CmpUpdateCertListener listener, final String algorithm,
        final X509Certificate inputCertificate, final String caAddress) {
        sdkLog.i(TAG, "UCERT");
        Preconditions.checkArgument(listener != null, "CmpUpdateCertListener is invalid");
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");

        // The null magic code selects the update path without an authentication code.
        ProcessPass.updateCertificate(mContext.get(), listener, algorithm, inputCertificate, caAddress, null);
    }

    /**
     * Authenticate user by online service so as to sign some data using private key. The private key will be stored
     * within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async method to
     * prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param authenticator
     *            The authenticator
     * @param listener
     *            AuthenticateListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void authenticate(String authenticator, AuthenticateListener listener, byte[] magicCode) {
        sdkLog.i(TAG, "SA[35]");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticator), "AuthenticatorType is invalid");
        Preconditions.checkArgument(listener != null, "AuthenticateListener is invalid");

        // Logs the authenticator and only the magic code's length. A 16-byte code logs "l16", and
        // null logs "ln", so no code bytes reach the log.
        sdkLog.i(TAG, authenticator + " : " + (magicCode == null ? "ln" : "l" + magicCode.length));
        // Must precede svcAuthOperation. The operation is sent with null JSON, so this call is the
        // only way the chosen authenticator reaches the service.
        ProcessPass.setAuthenticatorType(mContext.get(), authenticator);
        ProcessPass.svcAuthOperation(mContext.get(), 35, listener, null, magicCode);
    }

    /**
     * Authenticate for a CMP signature. STRICTLY caution this performing in UI thread, this is an async method to
     * prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param authenticator
     *            The authenticator
     * @param listener
     *            AuthenticateListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param magicCode
     *            The magic code for authentication, could be null
     */
    public void authenticateCmpSignature(String authenticator, AuthenticateListener listener, byte[] magicCode) {
        sdkLog.i(TAG, "SA[38]");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticator), "AuthenticatorType is invalid");
        Preconditions.checkArgument(listener != null, "AuthenticateListener is invalid");

        sdkLog.i(TAG, authenticator + " : " + (magicCode == null ? "ln" : "l" + magicCode.length));
        // Same ordering rule as authenticate(String, ...): record the type first, because the
        // operation itself is sent without JSON.
        ProcessPass.setAuthenticatorType(mContext.get(), authenticator);
        ProcessPass.svcAuthOperation(mContext.get(), 38, listener, null, magicCode);
    }

    /**
     * Bind authenticator as online service with relying party so as to reuse previous generated private key for indocc
     * data. This API used by authenticator which run process on SA. STRICTLY caution this performing in UI thread, this
     * is an async method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            Bind Object, Status and data will be transferred to the caller process in this callback
     * @param magicCode
     *            The magic code for authentication, could be null
     */
    public void bind(BindListener listener, byte[] magicCode) {
        sdkLog.i(TAG, "SB[33]");
        Preconditions.checkArgument(listener != null, "BindListener is invalid");

        sdkLog.i(TAG, magicCode == null ? "ln" : "l" + magicCode.length);
        // The magic code may be null and is passed unchecked. Op code 33 matches the "SB[33]" tag.
        ProcessPass.svcAuthOperation(mContext.get(), 33, listener, null, magicCode);
    }

    /**
     * Delete the certificate issued by this SDK. Calling in the UI thread will lead to blocking
     *
     * @param inputCertificate
     *            The certificate of the private key to use for data endorsement
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     * @return true if success returned, otherwise false of fail for whatever reason
     */
    public boolean deleteCertificate(X509Certificate inputCertificate, byte[] magicCode) {
        sdkLog.i(TAG, "DCERT-M");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        // The magic code must be non-null here, but an empty array is accepted. The issue,
        // reissue, revoke and update overloads require a non-empty one.
        Preconditions.checkArgument(magicCode != null, "magicCode is invalid");
        return ProcessPass.deleteCertificate(mContext.get(), inputCertificate, magicCode);
    }

    /**
     * This method is to discard sign permission. Calling in the UI thread will lead to blocking.
     *
     * @param args
     *            , Instance of AuthenticateArgs
     * @return the result of discarding the sign permission
     */
    public boolean discardSignPermission(AuthenticateArgs args) {
        sdkLog.i(TAG, "DSP-A");
        // args is passed through without a check.
        return ProcessPass.discardSignPermission(mContext.get(), args);
    }

    /**
     * Issue certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature.
     *
     * @param listener
     *            CmpIssueCertListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param algorithm
     *            algorithm to issue certificate
     * @param refNumber
     *            reference number to issue certificate
     * @param authCode
     *            authorization code to issue certificate
     * @param keyLen
     *            key length to generate key pair for certificate
     * @param caAddress
     *            address of CA
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void issueCertificate(CmpIssueCertListener listener, String algorithm, String refNumber, String authCode,
        int keyLen, String caAddress, byte[] magicCode) {
        sdkLog.i(TAG, "ICERT-M");
        Preconditions.checkArgument(listener != null, "CmpIssueCertListener is invalid");
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(refNumber != null && refNumber.length() != 0, "refNumber is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        // This overload rejects both a null and an empty magic code. There is no way to fall back
        // to the no-code path through it.
        Preconditions.checkArgument(magicCode != null && magicCode.length != 0, "magicCode is invalid");

        ProcessPass.issueCertificate(mContext.get(), listener, algorithm, refNumber, authCode, keyLen, caAddress,
            magicCode);
    }

    /**
     * Access the DSV SDK to provide raw-data for the given input activity through callback.
     * Calling in the UI thread will lead to blocking.
     *
     * @param listener DSV Object, Status and data will be transferred to the caller process in this callback
     * @param dsvInputArgs dsv input I/O arguments
     * @param packageName the package name, must not be null
     */
    public void openDSVInputView(DSVRawDataListener listener, AuthenticateArgs dsvInputArgs, String packageName) {
        sdkLog.i(TAG, "ODIV");
        Preconditions.checkArgument(listener != null, "DSVRawDataListener is invalid");
        Preconditions.checkArgument(dsvInputArgs != null, "AuthenticateArgs is invalid");
        // A null package name is rejected before the version check.
        Preconditions.checkArgument(packageName != null, "Package name is invalid");
        // Same 20008 gate and synchronous 255 result as the two-argument openDSVInputView.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20008)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        ProcessPass.openDSVInputView(mContext.get(), listener, dsvInputArgs, packageName);
    }

    /**
     * This function is used to sign some data using external certificate. The certificate already stored through
     * reissueCertificate(). Must be call after initialize() and getState(). Calling in the UI thread will lead to
     * blocking
     *
     * @param input An input to sign
     * @param certificate The certificate
     * @return The PKCS#7 SignedData in byte array
     */
    public byte[] p7Sign(byte[] input, X509Certificate certificate) {
        sdkLog.i(TAG, "P7S-C");
        Preconditions.checkArgument(certificate != null, "certificate is invalid");

        // External-certificate signing: the authenticator is null and the certificate is set, with
        // the same false mode flag as p7Sign(byte[], String).
        return ProcessPass.p7Sign(mContext.get(), input, certificate, null, false);
    }

    /**
     * Check if necessary information is available to execute the authentication request. This does not initiate an
     * authentication process. This does not get the certificate.
     *
     * @param channelId    The channel identifier
     * @param channelSecret The channel secret code
     * @param args Authentication arguments for the relying party
     * @param listener callback for asynchronous operation
     */
    public void prepareForAuthenticate(String channelId, String channelSecret, AuthenticateArgs args,
        PrepareForAuthenticateListener listener) {
        // The op code is held in a local variable so that the log tag and the svcAuthOperation
        // call always carry the same value.
        int code = 12290;
        sdkLog.i(TAG, "SA[" + code + "]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        // TextUtils.isEmpty rejects both null and "". Neither an absent nor an empty channel id
        // passes.
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForAuthenticateListener is invalid");
        // Channel variants are gated on 20010. This listener type takes a single status argument,
        // so the failure result is onFinished(255) with no data.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        // The relying-party args are wrapped together with the channel id and secret. Only the
        // combined JSON is sent.
        ChannelAuthenticateArgs channelArgs = ChannelAuthenticateArgs.newBuilder(
                channelId, channelSecret, args).build();
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, channelArgs.toJson(), null);
    }

    /**
     * Check if necessary information is available to execute the bind request. This does not initiate a binding
     * process. This does not create keys.
     *
     * @param channelId    The channel identifier
     * @param channelSecret The channel secret code
     * @param args Identification arguments for binding.
     * @param listener callback for asynchronous operation
     */
    public void prepareForBind(String channelId, String channelSecret, AuthenticateArgs args,
        PrepareForBindListener listener) {
        // Local op code shared by the log tag and the call, as in the channel
        // prepareForAuthenticate.
        int code = 12288;
        sdkLog.i(TAG, "SB[" + code + "]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "BindListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        // Channel id and secret are sent alongside the original args inside one JSON object.
        ChannelAuthenticateArgs channelArgs = ChannelAuthenticateArgs.newBuilder(
                channelId, channelSecret, args).build();
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, channelArgs.toJson(), null);
    }

    /**
     * Check if necessary information is available to execute the unbind request. This does not initiate a unbinding
     * process. This does not create keys.
     *
     * @param channelId    The channel identifier
     * @param channelSecret The channel secret code
     * @param args The information for the registration in the server
     * @param listener callback for asynchronous operation
     */
    public void prepareForUnbind(String channelId, String channelSecret, AuthenticateArgs args,
        PrepareForUnbindListener listener) {
        // Local op code shared by the log tag and the call.
        int code = 12292;
        sdkLog.i(TAG, "SU[" + code + "]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(args != null, "AuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForUnbindListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        // Same wrapping as the other channel prepare calls; only the op code differs.
        ChannelAuthenticateArgs channelArgs = ChannelAuthenticateArgs.newBuilder(
                channelId, channelSecret, args).build();
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, channelArgs.toJson(), null);
    }

    /**
     * Reissue certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpReissueCertListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param algorithm
     *            algorithm to issue certificate
     * @param refNumber
     *            reference number to issue certificate
     * @param authCode
     *            authorization code to issue certificate
     * @param keyLen
     *            key length to generate key pair for certificate
     * @param caAddress
     *            address of CA
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void reissueCertificate(CmpReissueCertListener listener, String algorithm, String refNumber, String authCode,
        int keyLen, String caAddress, byte[] magicCode) {
        sdkLog.i(TAG, "RICERT-M");
        Preconditions.checkArgument(listener != null, "CmpReissueCertListener is invalid");
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(refNumber != null && refNumber.length() != 0, "refNumber is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        Preconditions.checkArgument(magicCode != null && magicCode.length != 0, "magicCode is invalid");

        ProcessPass.reissueCertificate(mContext.get(), listener, algorithm, refNumber, authCode, keyLen, caAddress,
            magicCode);
    }

    /**
     * Revoke certificate issued by online service. Calling in the UI thread will lead to blocking, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpRevokeCertListener Object, Status will be transferred to the caller process in this callback
     * @param inputCertificate
     *            The certificate to revoke
     * @param reason
     *            The reason to revoke certificate
     * @param caAddress
     *            The ca address to revoke certificate
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void revokeCertificate(final CmpRevokeCertListener listener, final X509Certificate inputCertificate,
                                  final int reason, String caAddress, byte[] magicCode) {
        sdkLog.i(TAG, "RVCERT-NM");
        Preconditions.checkArgument(listener != null, "CmpRevokeCertListener is invalid");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        Preconditions.checkArgument(magicCode != null && magicCode.length != 0, "magicCode is invalid");

        ProcessPass.revokeCertificate(mContext.get(), listener, inputCertificate, reason, caAddress, magicCode);
    }

    /**
     * This function is used to sign some data using the certificates issued by this SDK. The certificates has issued
     * through reissueCertificate(), updateCertificate() or issueCertificate(). Must be call after initialize() and
     * getState(). Calling in the UI thread will lead to blocking
     *
     * @param input An input to sign
     * @param args The AuthenticateArgs.
     * @return The signature in byte array
     * @throws SignatureException
     */
    public byte[] sign(byte[] input, AuthenticateArgs args) throws SignatureException {
        sdkLog.i(TAG, "SI-A");
        Preconditions.checkArgument(input != null && input.length != 0, "input is invalid");

        // args is passed unchecked and may be null.
        return ProcessPass.sign(mContext.get(), input, args);
    }

    /**
     * Unbind authenticator with relying party. STRICTLY caution this performing in UI thread, this is an async method
     * to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            Unbind Object, Status will be transferred to the caller process in this callback
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void unbind(UnbindListener listener, byte[] magicCode) {
        sdkLog.i(TAG, "SU[37]");
        Preconditions.checkArgument(listener != null, "UnbindListener is invalid");

        sdkLog.i(TAG, magicCode == null ? "ln" : "l" + magicCode.length);
        // The magic code may be null. Op code 37 matches the "SU[37]" log tag.
        ProcessPass.svcAuthOperation(mContext.get(), 37, listener, null, magicCode);
    }

    /**
     * Update certificate to user by online service so as to sign some data using private key. The private key will be
     * stored within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async
     * method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param listener
     *            CmpIssueCertListener Object, Status will be transferred to the caller process in this callback
     * @param algorithm
     *            The algorithm to compute the signature
     * @param inputCertificate
     *            The current certificate to refresh
     * @param caAddress
     *            The ca host address
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void updateCertificate(final CmpUpdateCertListener listener, final String algorithm,
        final X509Certificate inputCertificate, final String caAddress, byte[] magicCode) {
        sdkLog.i(TAG, "UCERT-M");
        Preconditions.checkArgument(listener != null, "CmpUpdateCertListener is invalid");
        Preconditions.checkArgument(algorithm != null && algorithm.length() != 0, "algorithm is invalid");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "caAddress is invalid");
        Preconditions.checkArgument(magicCode != null && magicCode.length != 0, "magicCode is invalid");

        ProcessPass.updateCertificate(mContext.get(), listener, algorithm, inputCertificate, caAddress, magicCode);
    }

    /**
     * This function is used to sign some data using external certificate. The certificate already stored through
     * reissueCertificate(). This function performs cryptographic digest using the specified message digesting
     * algorithm on data, and optionally sign the digested data on cryptographic signing process.
     *
     * @param input
     *            The data to sign
     * @param certificate
     *            The certificate
     * @param signed
     *            Either P7S to sign `digest(data)` or only `digest(data)` value is signed or digest
     * @return The PKCS#7 SignedData in byte array
     */
    public byte[] p7Sign(byte[] input, X509Certificate certificate, boolean signed) {
        sdkLog.i(TAG, "P7S-D");
        Preconditions.checkArgument(certificate != null, "certificate is invalid");

        // Same call as p7Sign(byte[], X509Certificate) except that the caller chooses the mode
        // flag.
        return ProcessPass.p7Sign(mContext.get(), input, certificate, null, signed);
    }

    /**
     * This function is used to verify some PKCS#7 SignedData. Must be call after initialize() and getState(). Calling
     * in the UI thread will lead to blocking
     *
     * @param p7SignedData
     *            PKCS#7 signed data (CmsSignedData)
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     * @return Attached message of p7SignedData, CmsProcessable in byte array.
     */
    public byte[] p7Verify(byte[] p7SignedData, byte[] magicCode) {
        sdkLog.i(TAG, "P7V");
        Preconditions.checkArgument(p7SignedData != null, "p7SignedData is invalid");

        // The magic code is passed unchecked and may be null.
        return ProcessPass.p7Verify(mContext.get(), p7SignedData, magicCode);
    }

    /**
     * Bind authenticator with relying party through a channel. STRICTLY caution this performing in UI thread, this
     * is an async method to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param channelId    The channel identifier
     * @param channelSecret The channel secret code
     * @param listener
     *            Bind Object, Status and data will be transferred to the caller process in this callback
     * @param magicCode
     *            The magic code for authentication, could be null
     */
    public void bind(String channelId, String channelSecret, BindListener listener, byte[] magicCode) {
        // The log tag and the operation use this single local op code.
        int code = 12289;
        sdkLog.i(TAG, "SB[" + code + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(listener != null, "BindListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // No relying-party args exist on this path, so the channel args are built with null and
        // carry only the id and secret.
        ChannelAuthenticateArgs channelArgs = ChannelAuthenticateArgs.newBuilder(
                channelId, channelSecret, null).build();
        sdkLog.i(TAG, magicCode == null ? "ln" : "l" + magicCode.length);
        // The magic code may be null here; it is passed through unchecked, unlike the certificate
        // calls that require a non-empty code.
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, channelArgs.toJson(), magicCode);
    }

    /**
     * Unbind authenticator with relying party. STRICTLY caution this performing in UI thread, this is an async method
     * to prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param channelId    The channel identifier
     * @param channelSecret The channel secret code
     * @param listener
     *            Unbind Object, Status will be transferred to the caller process in this callback
     * @param magicCode
     *            The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV version
     *            2 (GestureSpec), CS
     */
    public void unbind(String channelId, String channelSecret, UnbindListener listener, byte[] magicCode) {
        // The log tag and the operation share this local op code.
        int code = 12293;
        sdkLog.i(TAG, "SU[" + code + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(listener != null, "UnbindListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // Built with null args: only the channel id and secret go into the JSON.
        ChannelAuthenticateArgs channelArgs = ChannelAuthenticateArgs.newBuilder(
                channelId, channelSecret, null).build();
        sdkLog.i(TAG, magicCode == null ? "ln" : "l" + magicCode.length);
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, channelArgs.toJson(), magicCode);
    }

    /**
     * Authenticate user by online service so as to sign some data using private key. The private key will be stored
     * within SDK for generating signature. STRICTLY caution this performing in UI thread, this is an async method to
     * prevent UI blocking; you can get the Status immediately in the Listener.
     *
     * @param channelId the channel identifier
     * @param channelSecret the channel secret code
     * @param authenticator the authenticator
     * @param listener AuthenticateListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param magicCode The magic code for authentication, such as DMT(DeviceSpec), DSV version 1 (PasswordSpec), DSV
     *            version 2 (GestureSpec), CS
     */
    public void authenticate(String channelId, String channelSecret, String authenticator,
            AuthenticateListener listener, byte[] magicCode) {
        // The log tag and the operation share this local op code.
        int code = 12291;
        sdkLog.i(TAG, "SA[" + code + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelId), "channelId is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(channelSecret), "channelSecret is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticator), "AuthenticatorType is invalid");
        Preconditions.checkArgument(listener != null, "AuthenticateListener is invalid");
        // The version gate runs before setAuthenticatorType. A rejected call leaves the previously
        // recorded authenticator type untouched.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20010)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        sdkLog.i(TAG, authenticator + " : " + (magicCode == null ? "ln" : "l" + magicCode.length));
        // The JSON holds only the channel data. The authenticator is conveyed separately by
        // setAuthenticatorType below.
        ChannelAuthenticateArgs args = ChannelAuthenticateArgs.newBuilder(channelId, channelSecret, null).build();
        // The authenticator is recorded before the operation starts because the operation call
        // carries no authenticator field. The JSON holds only the channel data, so the type
        // reaches the service solely through setAuthenticatorType.
        ProcessPass.setAuthenticatorType(mContext.get(), authenticator);
        ProcessPass.svcAuthOperation(mContext.get(), code, listener, args.toJson(), magicCode);
    }

    /**
     * Activate Samsung Pass License. Calling in the UI thread will lead to blocking
     *
     * @param listener
     *            ActivateLicenseListener Object, Status will be transferred to the caller process in this callback
     *
     * @deprecated This method is deprecated.
     */
    @Deprecated
    public void activateLicense(ActivateLicenseListener listener) {
        sdkLog.i(TAG, "AL");
        Preconditions.checkArgument(listener != null, "ActivateLicenseListener is invalid");

        // The value 5 is passed through to ProcessPass unchanged.
        ProcessPass.activateLicense(mContext.get(), 5, listener);
    }

    /**
     * Confirm that user have Samsung Account.
     *
     * @param listener SAConfirmListener object, Status will be transferred through this callback
     */
    public void confirmSamsungAccount(SAConfirmListener listener) {
        sdkLog.i(TAG, "CSA");
        Preconditions.checkArgument(listener != null, "SAConfirmListener is invalid");
        ProcessPass.confirmSamsungAccount(mContext.get(), listener);
    }

    /**
     * This function is used to sign some data using internal certificate. The private key will be stored within SDK for
     * generating signature. Must be call after initialize() and getState(). Calling in the UI thread will lead to
     * blocking
     *
     * @param message
     *            An input to sign
     * @param certificate
     *            The certificate
     * @param args
     *            The AuthenticateArgs.
     * @return The raw signed data in byte array
     */
    public byte[] continuousSign(byte[] message, X509Certificate certificate, AuthenticateArgs args) {
        sdkLog.i(TAG, "CSI");
        Preconditions.checkArgument(certificate != null, "certificate is invalid");

        // The message and args are passed unchecked; only the certificate is required.
        return ProcessPass.continuousSign(mContext.get(), message, certificate, args);
    }

    /**
     * Get certification data tied with this handset's application ID. Calling in the UI thread will lead to blocking
     *
     * @param filter
     *            The predefined set to choose the proper certificate
     * @return a list contains certification object
     */
    public List<SCertificate> getCertificate(CertificateUtil.CertificateFilter filter) {
        sdkLog.i(TAG, "GCERT");
        // The filter is passed through without a check.
        return ProcessPass.getCertificate(mContext.get(), filter);
    }

    /**
     * Generate a challenge.
     *
     * @return the challenge
     */
    public byte[] getChallenge() {
        sdkLog.i(TAG, "GC");
        return ProcessPass.generateChallenge(mContext.get());
    }

    /**
     * Get Enabled Authenticators. This does not initiate an authentication process.This method doesn't re-check
     * authenticators' information according to server's feedback
     *
     * @return the set of Enabled Authenticators
     */
    public List<String> getEnabledAuthenticators() {
        sdkLog.i(TAG, "ESA");
        return ProcessPass.getEnabledAuthenticators(mContext.get());
    }

    /**
     * Get the latest subject DN
     *
     * @return a string
     */
    public String getLatestSubjectDN() {
        sdkLog.i(TAG, "GLSubDN");
        return ProcessPass.getLatestSubjectDN(mContext.get());
    }

    /**
     * Get the LibDigests of TEEKS
     *
     * @return a string
     */
    public String getLibDigests() {
        sdkLog.i(TAG, "GLD");
        return ProcessPass.getLibDigests(mContext.get());
    }

    /**
     * Get RValue from the specified certificate
     *
     * @param inputCertificate
     *            The certificate
     * @return RValue, a byte array
     */
    public byte[] getRValue(X509Certificate inputCertificate) {
        sdkLog.i(TAG, "GRV");
        Preconditions.checkArgument(inputCertificate != null, "certificate is invalid");
        return ProcessPass.getRValue(mContext.get(), inputCertificate);
    }

    /**
     * Get state of Samsung Pass Module. Must be call after initialize(). Calling in the UI thread will lead to blocking
     *
     * @return state of Samsung Pass Module
     */
    public int getState() {
        sdkLog.i(TAG, "GS");
        // The raw state from ProcessPass is mapped through PassStatus.getStatus before it reaches
        // the caller.
        return PassStatus.getStatus(ProcessPass.getState(mContext.get()));
    }

    /**
     * Get Supported Authenticator. This method return all of Authentication methods those are supported in this device
     *
     * @return the set of Supported Authenticator
     */
    public List<String> getSupportedAuthenticators() {
        sdkLog.i(TAG, "GSA");
        return ProcessPass.getSupportedAuthenticators(mContext.get());
    }

    /**
     * Get the version of Samsung Pass Module. Must be call after initialize(). Calling in the UI thread will lead to
     * blocking
     *
     * @return version of Samsung Pass Module
     */
    public int getVersion() {
        sdkLog.i(TAG, "GV");
        return ProcessPass.getVersion(mContext.get());
    }

    /**
     * Check if Samsung Pass license is activated. Calling in the UI thread will lead to blocking.
     *
     * @return true if license is activated, else false.
     *
     * @deprecated This method is deprecated.
     */
    @Deprecated
    public boolean hasPassLicense() {
        sdkLog.i(TAG, "HPL");
        return ProcessPass.hasPassLicense(mContext.get());
    }

    /**
     * Initialize Device-Specific-Value(I-code, PIN) Module.
     *
     * @return 255 if the framework doesn't support this API, otherwise the result of the initialization
     */
    public int initDSV() {
        sdkLog.i(TAG, "InitDSV");
        // Returns 255 directly instead of through a listener. It is the same status the async
        // methods deliver when the framework version is too old.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20008)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return 255;
        }

        return ProcessPass.initDSV(mContext.get());
    }

    /**
     * Initialize the SDK. Calling in the UI thread will lead to blocking
     *
     * @throws PassUnsupportedException
     */
    public void initialize() throws PassUnsupportedException {
        sdkLog.i(TAG, "INIT");
        ProcessPass.initialize(mContext.get());
    }

    /**
     * check if the given authenticator type is in valid state user can attempt authentiation. This does not initiate an
     * authentication process.This method doesn't re-check authenticators' information according to server's feedback
     *
     * @param authenticatorType
     *            The authenticator(AUTHENTICATOR_TYPE_FACE,AUTHENTICATOR_TYPE_IRIS,AUTHENTICATOR_TYPE_FINGERPRINT,
     *            AUTHENTICATOR_TYPE_PASSWORD)
     * @return true if the authenticator is enabled, false otherwise
     */
    public boolean isEnabledAuthenticator(String authenticatorType) {
        sdkLog.i(TAG, "IEA");
        Preconditions.checkArgument(
                AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");

        // Membership is tested against a freshly fetched list, so every call goes to ProcessPass.
        List<String> res = ProcessPass.getEnabledAuthenticators(mContext.get());
        return res.contains(authenticatorType);
    }

    /**
     * check if the given authenticator type is supported. This does not initiate an authentication process.
     *
     * @param authenticatorType
     *            The authenticator(AUTHENTICATOR_TYPE_FACE,AUTHENTICATOR_TYPE_IRIS,AUTHENTICATOR_TYPE_FINGERPRINT,
     *            AUTHENTICATOR_TYPE_PASSWORD)
     * @return true if the authenticator is supported, false otherwise
     */
    public boolean isSupportedAuthenticator(String authenticatorType) {
        sdkLog.i(TAG, "ISA");
        Preconditions.checkArgument(
                AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");

        // The supported list is fetched again on each call, with no caching.
        List<String> res = ProcessPass.getSupportedAuthenticators(mContext.get());
        return res.contains(authenticatorType);
    }

    /**
     * Request Ocsp Server to verify the content included in P7S. Calling in the UI thread will lead to blocking
     *
     * @param listener
     *            CmpOcspVerifyListener Object, Status and data will be transferred to the caller process in this
     *            callback
     * @param p7SignedData
     *            pkcs7 data that will be verified
     * @param timeout
     *            http connect timeout
     * @param caAddress
     *            address of the OCSP server
     * @param ocspAdditionalData
     *            The additional data for Ocsp Verify
     */
    public void ocspVerify(CmpOcspVerifyListener listener, byte[] p7SignedData, int timeout, String caAddress,
                           OcspAdditionalData ocspAdditionalData) {
        sdkLog.i(TAG, "OV");
        Preconditions.checkArgument(listener != null, "CmpOcspVerifyListener is invalid");
        // The signed data must be non-empty. The timeout and additional data are passed through
        // unchecked.
        Preconditions.checkArgument(p7SignedData != null && p7SignedData.length != 0, "p7SignedData is invalid");
        Preconditions.checkArgument(caAddress != null && caAddress.length() != 0, "ocspAddress is invalid");

        ProcessPass.ocspVerify(mContext.get(), listener, p7SignedData, timeout, caAddress, ocspAdditionalData);
    }

    /**
     * registers the given authenticator into the associated relying party's authenticator list, this API primarily used
     * in the auto-bind use-case
     *
     * @param authenticatorType
     *            The authenticator(AUTHENTICATOR_TYPE_FACE,AUTHENTICATOR_TYPE_IRIS,AUTHENTICATOR_TYPE_FINGERPRINT,
     *            AUTHENTICATOR_TYPE_PASSWORD)
     */
    public void registerAuthenticator(String authenticatorType) {
        sdkLog.i(TAG, "RA");
        Preconditions.checkArgument(
                AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");

        // The type must satisfy AuthenticatorType.contains before it is forwarded.
        ProcessPass.registerAuthenticator(mContext.get(), authenticatorType);
    }

    /**
     * registers the PassUpdateCompleteListener to observe when Pass FW update is complete.
     *
     * @param listener
     *            PassUpdateCompleteListener object, onFinished() will be called when update is complete
     */
    public void registerPassFwUpdateCompleteListener(PassUpdateCompleteListener listener) {
        // Each call adds a new wrapper. Registering the same listener twice gives two wrappers,
        // and it is notified twice.
        AuthFwUpdateChecker.registerUpdateListener(new AuthFrameworkUpdateListener(listener));
    }

    /**
     * This method registers a ticket.
     *
     * @param ticket List type of ticket (Samsung Account, Google Account, User Name, etc.)
     * @param value ticket value to register if its multiple ticket, value should be JSONArray format
     * @param key Key value to get(identify) identifier.
     * @param packageName package name of the relying party app
     * @param callback {@link TicketRegisterListener} callback function that returns result when registration
     *      has been completed.
     * @param additionalData additional data for the ticket operation
     */
    public void registerTicket(String ticket, String value, String key, String packageName,
            final TicketRegisterListener callback, String additionalData) {
        sdkLog.i(TAG, "T[70]");
        Preconditions.checkArgument(callback != null, "TicketRegisterListener is null");
        // Op code 70 appears in both the "T[70]" tag and the builder. Only the callback is checked
        // here; the ticket fields go to the builder as given.
        TicketArgs args = TicketArgs.newBuilder(70, ticket, value, key, packageName)
                .setAdditionalData(additionalData)
                .build();

        ProcessPass.ticketOperation(mContext.get(), args, callback);
    }

    /**
     * This method authenticate a ticket.
     *
     * @param ticket List type of ticket (Samsung Account, Google Account, User Name, etc.)
     * @param value ticket value to register if its multiple ticket, value should be in JSONArray format
     * @param key Key value to get(identify) identifier.
     * @param packageName package name of the relying party app
     * @param callback {@link TicketAuthenticateListener} callback function that returns result when returning
     *      authentication result.
     * @param additionalData additional data for the ticket operation
     */
    public void authenticateTicket(String ticket, String value, String key, String packageName,
            final TicketAuthenticateListener callback, String additionalData) {
        sdkLog.i(TAG, "T[71]");
        Preconditions.checkArgument(callback != null, "TicketAuthenticateListener is null");
        // Op code 71 matches the "T[71]" log tag.
        TicketArgs args = TicketArgs.newBuilder(71, ticket, value, key, packageName)
                .setAdditionalData(additionalData)
                .build();

        ProcessPass.ticketOperation(mContext.get(), args, callback);
    }

    /**
     * This method deregister a ticket.
     *
     * @param ticket List type of ticket (Samsung Account, Google Account, User Name, etc.)
     * @param value ticket value to register if its multiple ticket, value should be in JSONArray format
     * @param key Key value to get(identify) identifier.
     * @param packageName package name of the relying party app
     * @param callback {@link TicketDeregisterListener} callback function that returns result when deregistration
     *      has been completed.
     * @param additionalData additional data for the ticket operation
     */
    public void deregisterTicket(String ticket, String value, String key, String packageName,
            final TicketDeregisterListener callback, String additionalData) {
        sdkLog.i(TAG, "T[72]");
        Preconditions.checkArgument(callback != null, "TicketDeregisterListener is null");
        // Op code 72 matches the "T[72]" log tag.
        TicketArgs args = TicketArgs.newBuilder(72, ticket, value, key, packageName)
                .setAdditionalData(additionalData)
                .build();

        ProcessPass.ticketOperation(mContext.get(), args, callback);
    }

    /**
     * Open the Samsung Pass page in the Samsung app store
     *
     * @param activity that has initiated this call
     */
    public static void updateSamsungPass(Activity activity) {
        // Static, so it can be called without getInstance and does not use the stored context. It
        // starts the activity from the caller's activity.
        sdkLog.i(TAG, "USP");
        Preconditions.checkArgument(activity != null, "activity is invalid");

        // Any failure to launch the store, for example when no activity handles the URI, is only
        // logged. The method never throws past the argument check.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("samsungapps://ProductDetail/com.samsung.android.samsungpass"));
            intent.putExtra("type", "cover");
            // NEW_TASK and CLEAR_TOP control how the store activity is placed in the task stack.
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent also resolve to apps that are in the
            // stopped state.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivity(intent);
        } catch (Exception e) {
            sdkLog.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Adapter that connects a PassUpdateCompleteListener to AuthFwUpdateChecker. Its constructor
     * is private, so it is only created by registerPassFwUpdateCompleteListener.
     */
    public static class AuthFrameworkUpdateListener implements AuthFwUpdateChecker.UpdateListener {
        private final PassUpdateCompleteListener mUpdateCompleteListener;

        private AuthFrameworkUpdateListener(PassUpdateCompleteListener listener) {
            mUpdateCompleteListener = listener;
        }

        @Override
        public void onFinished() {
            // Unregisters itself before delivering the callback, so each registration is one-shot.
            // A caller who wants a later notification must register again.
            AuthFwUpdateChecker.removeUpdateListener(this);

            // ensure update finished callback will be called in UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper whatever thread reported completion. Code in
                    // onFinished may touch UI, but it runs after this method has already returned.
                    mUpdateCompleteListener.onFinished();
                }
            });
        }
    }


    /**
     * This method authenticate a simple login.
     *
     * @param args {@link SimpleLogInAuthArgs} including identification data to verify and data needs to be authenticated
     * @param listener {@link SimpleLogInListener} callback function that is returning authentication result.
     */
    public void simpleLogInAuthenticate(SimpleLogInAuthArgs args,
                                        SimpleLogInListener listener) {
        sdkLog.i(TAG, "AC[4099]");
        Preconditions.checkArgument(args != null, "SimpleLogInAuthArgs is invalid");
        Preconditions.checkArgument(listener != null, "SimpleLogInListener is invalid");
        // Simple-login calls are gated on 20002, a different value from the 20004 and 20010 gates
        // used elsewhere.
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20002)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        // Only the length of the wrapped data is logged ("l" plus the byte count, or "ln" for
        // null), never its contents. For example, 32 bytes log as "l32".
        sdkLog.i(TAG, args.getAuthenticator() + " : " +
                (args.getWrappedData() == null ? "ln" : "l" + args.getWrappedData().length));
        // Records the authenticator from args before the operation starts. The wrapped data then
        // travels in the magic-code slot of svcAuthOperation rather than inside the JSON.
        ProcessPass.setAuthenticatorType(mContext.get(), args.getAuthenticator());
        ProcessPass.svcAuthOperation(
                mContext.get(), 4099, listener, args.toJson(), args.getWrappedData());
    }

    /**
     * This method authenticate a simple login transaction.
     *
     * @param args {@link SimpleLogInTransactionArgs} including {@link SimpleLogInAuthArgs}
     * @param listener {@link SimpleLogInTransactionListener} callback function that is returning authentication result.
     */
    public void simpleLogInTransaction(SimpleLogInTransactionArgs args,
                                       SimpleLogInTransactionListener listener) {
        sdkLog.i(TAG, "AC[4098]");
        Preconditions.checkArgument(args != null, "SimpleLogInTransactionArgs is invalid");
        Preconditions.checkArgument(listener != null, "SimpleLogInTransactionListener is invalid");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20002)) {
            sdkLog.w(TAG, "fw not support api - need update");
            // This listener's onFinished takes three arguments. On the unsupported path the extra
            // two are 0 and 0L.
            listener.onFinished(255, 0, 0L);
            return;
        }

        // Transaction args go as JSON only. Unlike simpleLogInAuthenticate, no authenticator type
        // is recorded and no wrapped data is sent.
        ProcessPass.svcAuthOperation(
                mContext.get(), 4098, listener, args.toJson(), null);
    }
}
