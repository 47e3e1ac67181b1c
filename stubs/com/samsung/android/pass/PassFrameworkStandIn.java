/*
 * Stand-in for the device's pass framework app (outside code: a separate app holding the user's
 * biometric registrations and keys, reached over binder). It keeps, in memory, the authenticators
 * registered on the device, the users bound to each service and their keys, and answers the
 * service authentication operations from their arguments: prepare stores the request, bind binds
 * the user, authenticate succeeds only for a bound user, unbind unbinds; sign and verify use the
 * device key. It holds no license and refuses every license activation. Calls the app does not
 * make fail with RemoteException, as a framework without them would.
 */
package com.samsung.android.pass;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassFrameworkStandIn implements IPassService {
    private static final List<String> SUPPORTED = Arrays.asList(
            AuthenticatorType.AUTHENTICATOR_TYPE_FINGERPRINT, AuthenticatorType.AUTHENTICATOR_TYPE_IRIS);

    private int mPassVersion = 20011;
    private int mFrameworkVersionCode = 103700000;
    private long mState = 0L;
    private final List<String> mRegistered = new ArrayList<>(
            Arrays.asList(AuthenticatorType.AUTHENTICATOR_TYPE_FINGERPRINT));
    private final List<String> mEnabled = new ArrayList<>(mRegistered);
    private final KeyPair mDeviceKey = newKeyPair();
    /** Bound users by service and user id, with the key of each binding. */
    private final Map<String, KeyPair> mBindings = new HashMap<>();
    /** The request of the last prepare call, run by the operation that follows it. */
    private AuthenticateArgs mPrepared;
    private String mAuthType;

    public void setPassVersion(int passVersion) {
        mPassVersion = passVersion;
    }

    public void setState(long state) {
        mState = state;
    }

    public int getFrameworkVersionCode() {
        return mFrameworkVersionCode;
    }

    @Override
    public long getState() {
        return mState;
    }

    @Override
    public int getPassVersion() {
        return mPassVersion;
    }

    @Override
    public boolean hasPassLicense(int licenseId) {
        // No license is ever activated, so none is held.
        return false;
    }

    @Override
    public void activateLicense(int licenseId, IPassListener listener) throws RemoteException {
        listener.onResult(ResultDataArgs.newBuilder(licenseId, ErrorCode.ERROR_FAILED).build().toJson());
    }

    @Override
    public void startPassActivity(int code, String type, IPassListener listener) throws RemoteException {
        // Screen 0 registers an authenticator; the user completes it.
        if (code != 0) {
            throw unsupported();
        }
        int error = ErrorCode.ERROR_NONE;
        if (SUPPORTED.contains(type)) {
            if (!mRegistered.contains(type)) {
                mRegistered.add(type);
                mEnabled.add(type);
            }
        } else {
            error = ErrorCode.ERROR_INVALID_ARGUMENT;
        }
        listener.onResult(ResultDataArgs.newBuilder(code, error).build().toJson());
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        return new ArrayList<>(SUPPORTED);
    }

    @Override
    public List<String> getRegisteredAuthenticators() {
        return new ArrayList<>(mRegistered);
    }

    @Override
    public List<String> getEnabledAuthenticators() {
        return new ArrayList<>(mEnabled);
    }

    @Override
    public boolean enableAuthenticator(String type, boolean enabled) {
        if (!mRegistered.contains(type)) {
            return false;
        }
        mEnabled.remove(type);
        if (enabled) {
            mEnabled.add(type);
        }
        return true;
    }

    @Override
    public boolean setPreferredAuthenticator(String type) {
        return mEnabled.contains(type);
    }

    @Override
    public boolean setAuthTypeInAuthenticate(String type) {
        if (!mEnabled.contains(type)) {
            return false;
        }
        mAuthType = type;
        return true;
    }

    @Override
    public void authenticateOperation(int opCode, IPassListener listener, String args, byte[] data)
            throws RemoteException {
        ResultDataArgs.Builder result;
        try {
            result = run(opCode, args, data);
        } catch (IllegalArgumentException e) {
            result = ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_INVALID_ARGUMENT);
        }
        // The listener runs on the calling thread before authenticateOperation returns, and the
        // data array is the caller's own rather than a copy. Over binder, the arguments would be
        // parceled, and IPassListener callbacks from another process would arrive on a binder
        // thread of the app's process.
        listener.onResult(result.build().toJson());
    }

    /**
     * 32, 34 and 36 prepare a bind, an authentication and an unbind, which 33, 35 and 37 then
     * run with the magic code; 39, 40 and 41 run them with their own arguments.
     */
    private ResultDataArgs.Builder run(int opCode, String json, byte[] data) {
        switch (opCode) {
            case 32:
            case 34:
            case 36:
                mPrepared = AuthenticateArgs.fromJson(json);
                return ResultDataArgs.newBuilder(opCode, checkAuthenticator(mPrepared.getAuthenticator()));
            case 33:
            case 35:
            case 37:
                if (mPrepared == null) {
                    return ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_FAILED);
                }
                AuthenticateArgs prepared = mPrepared;
                mPrepared = null;
                return run(opCode, prepared, opCode == 35 && mAuthType != null ? mAuthType
                        : prepared.getAuthenticator(), data);
            case 39:
            case 40:
            case 41:
                AuthenticateArgs args = AuthenticateArgs.fromJson(json);
                return run(opCode, args, args.getAuthenticator(), data);
            default:
                return ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_UNKNOWN);
        }
    }

    private ResultDataArgs.Builder run(int opCode, AuthenticateArgs args, String authenticator, byte[] data) {
        final int error = checkAuthenticator(authenticator);
        if (error != ErrorCode.ERROR_NONE) {
            return ResultDataArgs.newBuilder(opCode, error);
        }
        final String user = args.getAppId() + "/" + args.getSvcUserId();
        KeyPair userKey = mBindings.get(user);
        AuthenticateResult.Builder result = AuthenticateResult.newBuilder();
        if (opCode == 33 || opCode == 39) {
            userKey = newKeyPair();
            mBindings.put(user, userKey);
            result.setBindAssertion(base64(sign(mDeviceKey.getPrivate(), userKey.getPublic().getEncoded())))
                    .setDeviceRootKeyCert(base64(mDeviceKey.getPublic().getEncoded()))
                    .setAccountKeyCert(base64(userKey.getPublic().getEncoded()));
        } else if (userKey == null) {
            return ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_NOT_BOUND);
        } else if (opCode == 37 || opCode == 41) {
            mBindings.remove(user);
            return ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_NONE)
                    .setAuthenticateResult(result.build().toJson());
        }
        // The token is the user's signature over the request and the magic code.
        byte[] request = args.toJson().getBytes(StandardCharsets.UTF_8);
        if (data != null) {
            request = concat(request, data);
        }
        result.setSvcAuthToken(base64(sign(userKey.getPrivate(), request)));
        return ResultDataArgs.newBuilder(opCode, ErrorCode.ERROR_NONE)
                .setAuthenticateResult(result.build().toJson());
    }

    private int checkAuthenticator(String authenticator) {
        if (AuthenticatorType.NONE.equals(authenticator) || mEnabled.contains(authenticator)) {
            return ErrorCode.ERROR_NONE;
        }
        return ErrorCode.ERROR_NOT_REGISTERED_AUTHENTICATOR;
    }

    @Override
    public byte[] signEx(byte[] plainData, String authenticateArgs) {
        return sign(mDeviceKey.getPrivate(), plainData);
    }

    @Override
    public boolean verify(byte[] plainData, byte[] signedData) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(mDeviceKey.getPublic());
            signature.update(plainData);
            return signature.verify(signedData);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public byte[] generateChallenge() {
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static RemoteException unsupported() {
        return new RemoteException("not supported by the pass framework stand-in");
    }

    @Override
    public boolean discardSignPermissionEx(String authenticateArgs) throws RemoteException {
        throw unsupported();
    }

    @Override
    public Intent settingOperation(Intent intent) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void signInOperation(Intent intent, IPassListener listener) throws RemoteException {
        throw unsupported();
    }

    @Override
    public String getStringAux(String key) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] continuousSign(String scheme, byte[] plainData, byte[] certificate, String authenticateArgs)
            throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] encrypt(byte[] plainData) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] getNonce(byte[] salt, String tbsData) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] getRValue(byte[] certificate) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void ticketOperation(int opCode, IPassListener listener, String args) throws RemoteException {
        throw unsupported();
    }

    @Override
    public List<String> getCertificates() throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] decrypt(byte[] encryptedData, byte[] algorithmParameters, String algorithm, byte[] ad)
            throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] p7Sign(String scheme, byte[] plainData, byte[] certificate, String attribute,
            boolean requiredSignedAttribute, ParcelFileDescriptor pfd) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] p7Verify(byte[] signedData, ParcelFileDescriptor pfd, byte[] digest) throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean reset(int resetType) throws RemoteException {
        throw unsupported();
    }

    @Override
    public int initDSV() throws RemoteException {
        throw unsupported();
    }

    @Override
    public void setDSVData(int typeFlags, ParcelFileDescriptor rcPfd, int rcBytesLength, ParcelFileDescriptor pinPfd)
            throws RemoteException {
        throw unsupported();
    }

    @Override
    public void openDSVInputView(IPassListener listener, String authenticateArgs, String packageName)
            throws RemoteException {
        throw unsupported();
    }

    @Override
    public void issueCertificate(IPassListener listener, String algorithm, String refNumber, String authCode,
            int caCode, String caAddress, byte[] magicCode) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void reissueCertificate(IPassListener listener, String algorithm, String refNumber, String authCode,
            int caCode, String caAddress, byte[] magicCode) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void updateCertificate(IPassListener listener, String algorithm, byte[] certificate, String caAddress,
            byte[] magicCode) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void revokeCertificate(IPassListener listener, byte[] certificate, int reason, String caAddress,
            byte[] magicCode) throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean deleteCertificate(byte[] certificate, byte[] magicCode) throws RemoteException {
        throw unsupported();
    }

    @Override
    public void ocspVerify(IPassListener listener, byte[] p7SignedData, int caCode, String ocspAddress,
            String additionalData) throws RemoteException {
        throw unsupported();
    }
}
