/*
 * Exposes one shared facade whose public methods check their arguments, log a short tag and pass
 * the work to ProcessPass, EncryptionUtil or the TLV parsers, using a Context held in a static
 * weak reference. getInstance must run first, because it is the only place that sets that context,
 * and each later call replaces the context for every holder of the instance. Many settings and
 * queries build an Intent carrying an "operation_code" extra and a payload keyed by
 * OpCode.stringValueOf of the same code. They send it through ProcessPass.settingOperation and
 * read success from the boolean keyed by OpCode.stringValueOf(255) in the reply. Longer flows
 * (FIDO, sign-on, web, simple log-in and Tid) take a listener and pass an operation code with JSON
 * arguments or raw bytes to ProcessPass. Many of them first check AuthFwVersion.isSupportVersion
 * against a minimum version and, when it is too old, report 255 to the listener or return a
 * default.
 */
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.PassState;
import com.samsung.android.authfw.pass.common.args.ArgumentVerifyArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.FidoAuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.RegisterArgs;
import com.samsung.android.authfw.pass.common.args.SimpleLogInPushArgs;
import com.samsung.android.authfw.pass.common.args.TidAuthArgs;
import com.samsung.android.authfw.pass.common.args.UserDataArgs;
import com.samsung.android.authfw.pass.common.args.WebAuthenticateArgs;
import com.samsung.android.authfw.pass.common.utils.Preconditions;
import com.samsung.android.authfw.pass.sdk.listener.ConfirmPinListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoDeregisterListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoPrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoPrepareForRegisterListener;
import com.samsung.android.authfw.pass.sdk.listener.FidoRegisterListener;
import com.samsung.android.authfw.pass.sdk.listener.FmmLockDisableListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForSimpleLogInListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForTidAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareWebUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.SignInListener;
import com.samsung.android.authfw.pass.sdk.listener.SignUpListener;
import com.samsung.android.authfw.pass.sdk.listener.SimpleLogInListener;
import com.samsung.android.authfw.pass.sdk.listener.TidAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.WebAuthListener;
import com.samsung.android.authfw.pass.sdk.listener.WebBindListener;
import com.samsung.android.authfw.pass.sdk.listener.WebUnbindListener;
import com.samsung.android.authfw.pass.sdk.tlv.TlvCertificate;
import com.samsung.android.authfw.pass.sdk.tlv.TlvServerProvisionAssertion;
import com.samsung.android.authfw.pass.sdk.util.EncryptionUtil;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.ref.WeakReference;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getInstance creates at most one INSTANCE of this class, and its methods read only static state,
 * so every call works through the shared context below.
 */
public class Pass {
    private static final String TAG = "Pass";
    /**
     * Exact seed length in bytes that getNonce accepts; a 31-byte or 33-byte seed fails its check.
     */
    private static final int MAX_BYTE_SIZE = 32;
    /**
     * Extra keys under which confirmPin sends its two byte arrays; signIn uses the account key
     * below instead.
     */
    private static final String SIGN_IN_PIN_DATA_SECRET_KEY = "pin_data_secret_key";
    private static final String SIGN_IN_PIN_CODE = "pin_code";
    private static final String SIGN_IN_SA_DATA_SECRET_KEY = "samsung_account_data_secret_key";
    /**
     * Set by every getInstance call and null until the first one. The weak reference does not keep
     * the Context alive, so get() returns null once that Context has been collected.
     */
    private static WeakReference<Context> mContext = null;

    /**
     * Created lazily on the first getInstance call and then returned to every caller.
     */
    private static Pass INSTANCE = null;

    /**
     * Signs non-empty input with no AuthenticateArgs, through the same ProcessPass.sign call that
     * the overload below uses.
     */
    public byte[] sign(byte[] input) throws SignatureException {
        sdkLog.i(TAG, "SI");
        Preconditions.checkArgument(input != null && input.length > 0, "input is invalid");

        return ProcessPass.sign(mContext.get(), input, null);
    }

    /**
     * Same as the single-argument sign, but forwards args, which is not checked here and may be
     * null.
     */
    public byte[] sign(byte[] input, AuthenticateArgs args) throws SignatureException {
        sdkLog.i(TAG, "SI-A");
        Preconditions.checkArgument(input != null && input.length > 0, "input is invalid");

        return ProcessPass.sign(mContext.get(), input, args);
    }

    /**
     * Replaces the stored context on every call, even when INSTANCE already exists, so all later
     * methods use the Context of the most recent caller.
     */
    public static Pass getInstance(final Context context) {
        // A null context is rejected before the stored reference is touched, so the earlier
        // context stays in place.
        Preconditions.checkArgument(context != null, "context is null");
        mContext = new WeakReference<>(context);
        if (INSTANCE == null) {
            INSTANCE = new Pass();
        }
        return INSTANCE;
    }

    /**
     * Sends only the operation code. Returns the string extra keyed by that same code from the
     * reply, or an empty string when the reply is null or its success flag is absent or false.
     */
    private String retrieveStr(int opcode) {
        Intent intent = new Intent();
        intent.putExtra("operation_code", opcode);
        Intent receivedIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (receivedIntent != null && receivedIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            // getStringExtra yields null when the reply holds no value under this key, which is
            // why retrievePi and retrieveTidStatus still check for null.
            return receivedIntent.getStringExtra(OpCode.stringValueOf(opcode));
        }

        sdkLog.w(TAG, "operation result is invalid : " + opcode);
        return "";
    }

    /**
     * Validates the type and listener, records the type in ProcessPass, then starts FIDO operation
     * 19 with no JSON and the caller's extra bytes, which may be null.
     */
    public void authenticate(final String authenticatorType, final FidoAuthenticateListener listener, final byte[] extra) {
        sdkLog.i(TAG, "FA[19]");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");
        Preconditions.checkArgument(listener != null, "FidoAuthenticateListener is invalid");
        // Only the byte count of extra, or "ln" for null, is logged, never its contents.
        sdkLog.i(TAG, authenticatorType + " : " + (extra == null ? "ln" : "l" + extra.length));

        // The authenticator type is stored before fidoOperation is called, so it is already set
        // when the operation begins.
        ProcessPass.setAuthenticatorType(mContext.get(), authenticatorType);
        ProcessPass.fidoOperation(mContext.get(), 19, listener, null, extra);
    }

    /**
     * Puts the pass data and PIN under their constant keys into an intent with operation code 3, a
     * code that is also passed separately to signOnOperation. Empty arrays pass these null-only
     * checks.
     */
    public void confirmPin(final byte[] passData, final byte[] pinCode, final ConfirmPinListener listener) {
        sdkLog.i(TAG, "SI[3]");
        Preconditions.checkArgument(passData != null, "DSK is invalid");
        Preconditions.checkArgument(pinCode != null, "pin is invalid");
        Preconditions.checkArgument(listener != null, "ConfirmPinListener is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 3);
        intent.putExtra(SIGN_IN_PIN_DATA_SECRET_KEY, passData);
        intent.putExtra(SIGN_IN_PIN_CODE, pinCode);

        ProcessPass.signOnOperation(mContext.get(), 3, intent, listener);
    }

    public void confirmSamsungAccount(final SAConfirmListener listener) {
        sdkLog.i(TAG, "CSA");
        Preconditions.checkArgument(listener != null, "SAConfirmListener is invalid");

        // The whole confirmation is handed to ProcessPass together with the current context; no
        // intent is built here.
        ProcessPass.confirmSamsungAccount(mContext.get(), listener);
    }

    /**
     * The ciphertext and the encrypted nonce must both be non-empty and the method must be a known
     * authenticator type; verificationData goes on unchecked and may be null.
     */
    public byte[] decrypt(byte[] ciphertext, byte[] encryptedNonce, String verificationMethod, byte[] verificationData) {
        sdkLog.i(TAG, "DEC");
        Preconditions.checkArgument(ciphertext != null && ciphertext.length > 0, "input is invalid");
        Preconditions.checkArgument(encryptedNonce != null &&
                encryptedNonce.length > 0, "nonce is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(verificationMethod), "verificationMethod is invalid");

        return ProcessPass.decrypt(mContext.get(), ciphertext, encryptedNonce,
                    verificationMethod, verificationData);
    }

    /**
     * Sends the register args as JSON to FIDO operation 20 with no raw bytes.
     */
    public void deregister(final RegisterArgs args, final FidoDeregisterListener listener) {
        sdkLog.i(TAG, "FD[20]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "RegisterArgs is invalid");
        Preconditions.checkArgument(listener != null, "FidoDeregisterListener is invalid");

        ProcessPass.fidoOperation(mContext.get(), 20, listener, args.toJson(), null);
    }

    /**
     * Returns without ever calling the listener when the framework is older than 20004; otherwise
     * it hands the listener to ProcessPass.disableFmmLock.
     */
    public void disableFmmLock(final FmmLockDisableListener listener) {
        sdkLog.i(TAG, "DFL");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return;
        }

        ProcessPass.disableFmmLock(mContext.get(), listener);
    }

    /**
     * Requires non-empty plaintext; the encryption itself is done by ProcessPass.encrypt.
     */
    public byte[] encrypt(byte[] plaintext) {
        sdkLog.i(TAG, "EC");
        Preconditions.checkArgument(plaintext != null && plaintext.length > 0, "input is invalid");

        return ProcessPass.encrypt(mContext.get(), plaintext);
    }

    /**
     * Takes no input; the challenge comes straight from ProcessPass with the current context.
     */
    public byte[] generateChallenge() {
        sdkLog.i(TAG, "GC");
        return ProcessPass.generateChallenge(mContext.get());
    }

    /**
     * Parses the provision blob as a TlvServerProvisionAssertion and re-encodes each
     * TlvCertificate in the order the parser returns them. Returns null when the parser has no
     * certificate list, and an empty list when that list is empty.
     */
    public List<byte[]> getCeritifications(final byte[] provision) {
        sdkLog.i(TAG, "GCRTS");
        Preconditions.checkArgument(provision != null && provision.length > 0, "provisionData is invalid");

        TlvServerProvisionAssertion tlvProvisionAssertion = new TlvServerProvisionAssertion(provision);
        List<TlvCertificate> certificates = tlvProvisionAssertion.getTlvCertificates();
        if (certificates == null) {
            return null;
        }
        List<byte[]> encodedCertificates = new ArrayList<>();
        for (TlvCertificate certificate : certificates) {
            encodedCertificates.add(certificate.encode());
        }
        return encodedCertificates;
    }

    public List<String> getEnabledAuthenticators() {
        sdkLog.i(TAG, "GEA");
        return ProcessPass.getEnabledAuthenticators(mContext.get());
    }

    /**
     * The answer is the reply's success flag itself, since no separate value extra is read. False
     * therefore covers an older framework (below 20004), a null reply and a negative answer alike.
     */
    public boolean getFlagUseInSamsungAccount() {
        sdkLog.i(TAG, "GF-UISA");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("operation_code", 85);
        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (resultIntent != null &&
                resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            return true;
        }
        return false;
    }

    public byte[] getNonce(final byte[] seed, String verificationMethod) {
        sdkLog.i(TAG, "GNO");
        Preconditions.checkArgument(seed != null && seed.length == MAX_BYTE_SIZE, "seed is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(verificationMethod), "verificationMethod is invalid");

        return (ProcessPass.getNonce(mContext.get(), seed, verificationMethod));
    }

    /**
     * Returns one counter for each type from AuthenticatorType.getPassAuthenticators, with 0 for
     * any type the reply lacks. The success extra is not consulted here.
     */
    public Map<String, Integer> getPassCounter() {
        sdkLog.i(TAG, "GPC");
        Intent intent = new Intent();
        intent.putExtra("operation_code", 64);
        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        Map<String, Integer> counterMap = new HashMap<>();
        // A null reply gives an empty map rather than a map of zeros, so callers can tell a failed
        // request from zero counts.
        if (resultIntent == null) {
            sdkLog.e(TAG, "[GPC] result is null");
            return counterMap;
        }
        for (String authenticatorType : AuthenticatorType.getPassAuthenticators()) {
            int counter = resultIntent.getIntExtra(authenticatorType, 0);
            counterMap.put(authenticatorType, counter);
        }
        return counterMap;
    }

    /**
     * Returns only the encoded provision-assertion element of the parsed blob, not the
     * certificates that getCeritifications extracts.
     */
    public byte[] getProvisionKey(final byte[] provisionData) {
        sdkLog.i(TAG, "GPK");
        Preconditions.checkArgument(provisionData != null && provisionData.length > 0, "provisionData is invalid");

        TlvServerProvisionAssertion tlvProvisionAssertion = new TlvServerProvisionAssertion(provisionData);
        return tlvProvisionAssertion.getTlvProvisionAssertion().encode();
    }

    public List<String> getRegisteredAuthenticators() {
        sdkLog.i(TAG, "GRA");
        return ProcessPass.getRegisteredAuthenticators(mContext.get());
    }

    /**
     * Follows the same pattern as getFlagUseInSamsungAccount with operation code 84, so false also
     * covers an old framework and a null reply.
     */
    public boolean getSamsungAccountLogOutFlag() {
        sdkLog.i(TAG, "GF-SALO");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("operation_code", 84);
        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (resultIntent != null &&
                resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            return true;
        }
        return false;
    }

    public long getState() {
        sdkLog.i(TAG, "GS");
        return ProcessPass.getState(mContext.get());
    }

    public List<String> getSupportedAuthenticators() {
        sdkLog.i(TAG, "GSA");
        return ProcessPass.getSupportedAuthenticators(mContext.get());
    }

    public int getVersion() {
        sdkLog.i(TAG, "GV");
        return ProcessPass.getVersion(mContext.get());
    }

    /**
     * True when state flag 2 is off; isSignedUp also counts flag 2 as one of its blocking flags.
     */
    public boolean hasDSK() {
        sdkLog.i(TAG, "HD");
        return !PassState.isFlagOn(ProcessPass.getState(mContext.get()), 2L);
    }

    /**
     * Same reply-flag pattern with operation code 83, guarded by the 20004 version check.
     */
    public boolean hasHashedAccountPassword() {
        sdkLog.i(TAG, "HHAP");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("operation_code", 83);
        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (resultIntent != null &&
                resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            return true;
        }
        return false;
    }

    /**
     * ProcessPass.initialize may throw PassUnsupportedException, which propagates unchanged to the
     * caller.
     */
    public void initialize() throws PassUnsupportedException {
        sdkLog.i(TAG, "INIT");
        ProcessPass.initialize(mContext.get());
    }

    /**
     * Leaves the activation test to PassStatus, using the raw state from ProcessPass.getState.
     */
    public boolean isActivated() {
        sdkLog.i(TAG, "IA");
        return PassStatus.isActivated(ProcessPass.getState(mContext.get()));
    }

    /**
     * Returns false without reading the state when the framework is older than 20004, so an old
     * framework and a disabled lock look the same to the caller.
     */
    public boolean isFmmLockEnabled() {
        sdkLog.i(TAG, "GF-FLE");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return false;
        }

        return PassState.isFlagOn(ProcessPass.getState(mContext.get()), 1280L);
    }

    public boolean isInitialized() {
        sdkLog.i(TAG, "IINIT");
        return ProcessPass.isInitialized(mContext.get());
    }

    /**
     * Reads state bit 128; unlike isFmmLockEnabled, no version check guards it.
     */
    public boolean isRootedDevice() {
        sdkLog.i(TAG, "IRD");
        return PassState.isFlagOn(ProcessPass.getState(mContext.get()), 128L);
    }

    /**
     * Signed up means none of the state flags 8, 2 and 256 is set. For example, a state with only
     * flag 2 on gives false here and also false from hasDSK.
     */
    public boolean isSignedUp() {
        sdkLog.i(TAG, "ISU");
        long state = ProcessPass.getState(mContext.get());
        return !(PassState.isFlagOn(state, 8L)
                || PassState.isFlagOn(state, 2L)
                || PassState.isFlagOn(state, 256L));

    }

    /**
     * Sends the authenticate args as JSON to FIDO operation 18 with no raw bytes.
     */
    public void prepareForAuthenticate(final FidoAuthenticateArgs authArgs, final FidoPrepareForAuthenticateListener listener) {
        sdkLog.i(TAG, "FA[18]" + AuthenticatorType.integerValueOf(authArgs.getAuthenticator()));
        Preconditions.checkArgument(true, "FidoAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "FidoPrepareForAuthenticateListener is invalid");

        ProcessPass.fidoOperation(mContext.get(), 18, listener, authArgs.toJson(), null);
    }

    /**
     * Same flow with operation 16; register later sends raw bytes alone under operation 17.
     */
    public void prepareForRegister(final RegisterArgs args, final FidoPrepareForRegisterListener listener) {
        sdkLog.i(TAG, "FR[16]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "RegisterArgs is invalid");
        Preconditions.checkArgument(listener != null, "FidoPrepareForRegisterListener is invalid");

        ProcessPass.fidoOperation(mContext.get(), 16, listener, args.toJson(), null);
    }

    /**
     * Requires framework 20002. When the framework is older, the listener gets onFinished(255)
     * synchronously on the caller's thread and nothing is sent; otherwise the args go as JSON
     * through svcAuthOperation with operation 4096.
     */
    public void prepareForSimpleLogIn(final SimpleLogInPushArgs args, final PrepareForSimpleLogInListener listener) {
        sdkLog.i(TAG, "WC[4096]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "SimpleLogInPushArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForSimpleLogInListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20002)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        ProcessPass.svcAuthOperation(mContext.get(), 4096, listener, args.toJson(), null);
    }

    /**
     * Requires framework 20009 and args whose user data is null. This step sends only the JSON,
     * while tidAuth sends user data separately as raw bytes.
     */
    public void prepareForTidAuth(final TidAuthArgs tidAuthArgs, final PrepareForTidAuthListener listener) {
        sdkLog.i(TAG, "TID[8224]" + AuthenticatorType.integerValueOf(tidAuthArgs.getAuthenticator()));
        Preconditions.checkArgument(true, "TidAuthArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareForTidAuthListener is invalid");
        Preconditions.checkArgument(tidAuthArgs.getUserData() == null, "userData should be null");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20009)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        ProcessPass.svcAuthOperation(mContext.get(), 8224, listener, tidAuthArgs.toJson(), null);
    }

    /**
     * Uses the same 20006 gate as the other web calls: an older framework is reported as
     * onFinished(255) before any work, otherwise the JSON goes to operation 4103.
     */
    public void prepareForWebAuthenticate(final WebAuthenticateArgs args, final PrepareWebAuthListener listener) {
        sdkLog.i(TAG, "WA[4103]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareWebAuthListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        ProcessPass.svcAuthOperation(mContext.get(), 4103, listener, args.toJson(), null);
    }

    /**
     * Same gate and flow as prepareForWebAuthenticate, sent to operation 4101.
     */
    public void prepareForWebBind(final WebAuthenticateArgs args, final PrepareWebBindListener listener) {
        sdkLog.i(TAG, "WB[4101]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareWebBindListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        ProcessPass.svcAuthOperation(mContext.get(), 4101, listener, args.toJson(), null);
    }

    /**
     * Same gate and flow again, sent to operation 4105.
     */
    public void prepareForWebUnbind(final WebAuthenticateArgs args, final PrepareWebUnbindListener listener) {
        sdkLog.i(TAG, "WU[4105]" + AuthenticatorType.integerValueOf(args.getAuthenticator()));
        Preconditions.checkArgument(true, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "PrepareWebUnbindListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255);
            return;
        }

        ProcessPass.svcAuthOperation(mContext.get(), 4105, listener, args.toJson(), null);
    }

    /**
     * Starts FIDO operation 17 with the raw bytes and no JSON. rawData may be null, and only its
     * length is logged.
     */
    public void register(final FidoRegisterListener listener, final byte[] rawData) {
        sdkLog.i(TAG, "FR[17]");
        Preconditions.checkArgument(listener != null, "FidoRegisterListener is invalid");
        if (rawData != null) {
            sdkLog.i(TAG, "l+" + rawData.length);
        }
        sdkLog.i(TAG, rawData == null ? "ln" : "l" + rawData.length);

        ProcessPass.fidoOperation(mContext.get(), 17, listener, null, rawData);
    }

    /**
     * Only the type is checked; ProcessPass records it, and nothing is returned.
     */
    public void registerAuthenticator(final String authenticatorType) {
        sdkLog.i(TAG, "RA");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType), "AuthenticatorType is invalid");

        ProcessPass.registerAuthenticator(mContext.get(), authenticatorType);
    }

    /**
     * Discards the boolean that ProcessPass.reset returns for code 80, while resetTid and
     * resetUserData return theirs for codes 8193 and 81.
     */
    public void reset() {
        sdkLog.i(TAG, "RESET");
        ProcessPass.reset(mContext.get(), 80);
    }

    public boolean resetTid() {
        sdkLog.i(TAG, "RESET-TID");
        return ProcessPass.reset(mContext.get(), 8193);
    }

    public boolean resetUserData() {
        sdkLog.i(TAG, "RESET-U");
        return ProcessPass.reset(mContext.get(), 81);
    }

    /**
     * Returns the string stored under operation 8192. A failed request (already "" from
     * retrieveStr) and a missing value (null) both become an empty string, so an empty result
     * cannot tell them apart.
     */
    public String retrievePi() {
        sdkLog.i(TAG, "RPI");
        String str = retrieveStr(8192);
        if (str == null) {
            sdkLog.w(TAG, "rpi: stored pi is null");
            return "";
        }
        return str;
    }

    /**
     * Same mapping as retrievePi, for the value under operation 8194.
     */
    public String retrieveTidStatus() {
        sdkLog.i(TAG, "RTS");
        String str = retrieveStr(8194);
        if (str == null) {
            sdkLog.w(TAG, "rts: tidStatus is null");
            return "";
        }
        return str;
    }

    /**
     * Forwards both descriptors and their type codes unchanged; no argument is checked here.
     */
    public void setDSVData(final int itemType, final ParcelFileDescriptor itemData, final int signatureType, final ParcelFileDescriptor signatureData) {
        sdkLog.i(TAG, "SDD");

        ProcessPass.setDSVData(mContext.get(), itemType, itemData, signatureType, signatureData);
    }

    /**
     * Returns whatever ProcessPass reports for enabling or disabling the given known type.
     */
    public boolean setEnabledAuthenticator(final String authenticatorType, final boolean value) {
        sdkLog.i(TAG, "SEA");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");

        return ProcessPass.setEnabledAuthenticator(mContext.get(), authenticatorType, value);
    }

    /**
     * Does nothing on a framework older than 20004. Otherwise it sends the flag under the key for
     * code 86 and ignores the reply, so the caller learns neither success nor failure.
     */
    public void setFlagUseInSamsungAccount(boolean flag) {
        sdkLog.i(TAG, "SF-UISA");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return;
        }

        final String key = "operation_code";
        Intent intent = new Intent();
        intent.putExtra(key, 86);
        intent.putExtra(OpCode.stringValueOf(86), flag);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * Same fire-and-forget pattern as setFlagUseInSamsungAccount, with the flag under the key for
     * code 96.
     */
    public void setFmmLockEnable(final boolean enable) {
        sdkLog.i(TAG, "SF-FLE");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20004)) {
            sdkLog.w(TAG, "fw not support api - need update");
            return;
        }

        final String key = "operation_code";
        Intent intent = new Intent();
        intent.putExtra(key, 96);
        intent.putExtra(OpCode.stringValueOf(96), enable);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * Sends one extra per type from getPassAuthenticators, with its value taken from mapData, and
     * returns the reply's success flag.
     */
    public boolean setPassCounter(final Map<String, Integer> mapData) {
        sdkLog.i(TAG, "SPC");
        Preconditions.checkArgument(mapData != null && !mapData.isEmpty(), "counterMap is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 65);
        // Map keys outside that list are never sent, and a listed type missing from the map is put
        // with a null value.
        for (String authenticatorType : AuthenticatorType.getPassAuthenticators()) {
            intent.putExtra(authenticatorType, mapData.get(authenticatorType));
        }

        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (resultIntent != null &&
                resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            return true;
        }
        return false;
    }

    /**
     * Only known types pass; the boolean comes from ProcessPass.
     */
    public boolean setPreferredAuthenticator(final String authenticatorType) {
        sdkLog.i(TAG, "SPA");
        Preconditions.checkArgument(AuthenticatorType.contains(authenticatorType), "authenticatorType is invalid");

        return ProcessPass.setPreferredAuthenticator(mContext.get(), authenticatorType);
    }

    /**
     * Sends only operation code 69 and ignores the reply; unlike getSamsungAccountLogOutFlag, no
     * version check guards it.
     */
    public void setSamsungAccountLogOut() {
        sdkLog.i(TAG, "SF-SALO");
        final String key = "operation_code";
        Intent intent = new Intent();
        intent.putExtra(key, 69);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * The URI must be non-empty. It travels under the key for code 66, and the reply is ignored.
     */
    public void setServerUri(final String serverUri) {
        sdkLog.i(TAG, "SSU");
        Preconditions.checkArgument(serverUri != null && !serverUri.isEmpty(), "uri is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 66);
        intent.putExtra(OpCode.stringValueOf(66), serverUri);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * No version check guards this flag, which goes under the key for code 68 with the reply
     * ignored.
     */
    public void setSignUpComplete(final boolean flag) {
        sdkLog.i(TAG, "SF-SUC");
        final String key = "operation_code";
        Intent intent = new Intent();
        intent.putExtra(key, 68);
        intent.putExtra(OpCode.stringValueOf(68), flag);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * Requires framework 20003 rather than the 20004 of the other newer settings; the result code
     * is sent under the key for 82.
     */
    public void setUpdateResult(int resultCode) {
        sdkLog.i(TAG, "SUR");
        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20003)) {
            sdkLog.w(TAG, "Not support version");
            return;
        }
        final String key = "operation_code";
        Intent intent = new Intent();
        intent.putExtra(key, 82);
        intent.putExtra(OpCode.stringValueOf(82), resultCode);

        ProcessPass.settingOperation(mContext.get(), intent);
    }

    /**
     * Sends the args as JSON under code 67 and returns the reply's success flag, false when the
     * reply is null.
     */
    public boolean setUserData(final UserDataArgs userDataArgs) {
        sdkLog.i(TAG, "SUD");
        Preconditions.checkArgument(userDataArgs != null, "UserDataArgs is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 67);
        intent.putExtra(OpCode.stringValueOf(67), userDataArgs.toJson());

        Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
        if (resultIntent != null &&
                resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false)) {
            return true;
        }
        return false;
    }

    /**
     * The account data must be non-empty, stricter than confirmPin's null-only checks, and travels
     * under SIGN_IN_SA_DATA_SECRET_KEY with operation code 2.
     */
    public void signIn(final byte[] samsungAccountData, final SignInListener listener) {
        sdkLog.i(TAG, "SI[2]");
        Preconditions.checkArgument(samsungAccountData != null && samsungAccountData.length > 0, "DSK is invalid");
        Preconditions.checkArgument(listener != null, "SignInListener is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 2);
        intent.putExtra(SIGN_IN_SA_DATA_SECRET_KEY, samsungAccountData);

        ProcessPass.signOnOperation(mContext.get(), 2, intent, listener);
    }

    /**
     * Carries no payload beyond operation code 1.
     */
    public void signUp(final SignUpListener listener) {
        sdkLog.i(TAG, "SI[1]");
        Preconditions.checkArgument(listener != null, "SignUpListener is invalid");

        Intent intent = new Intent();
        intent.putExtra("operation_code", 1);

        ProcessPass.signOnOperation(mContext.get(), 1, intent, listener);
    }

    /**
     * Handled by EncryptionUtil rather than ProcessPass; a null or empty string is rejected.
     */
    public String simpleDecrypt(String encStr) {
        sdkLog.i(TAG, "SD");
        Preconditions.checkArgument(encStr != null && encStr.length() > 0, "input is invalid");

        return EncryptionUtil.simpleDecrypt(mContext.get(), encStr);
    }

    /**
     * Uses EncryptionUtil with the current context, as simpleDecrypt does.
     */
    public String simpleEncrypt(String plainStr) {
        sdkLog.i(TAG, "SE");
        Preconditions.checkArgument(plainStr != null && plainStr.length() > 0, "input is invalid");
        if (plainStr.length() <= 0) {
            throw new IllegalArgumentException("Wrong value : " + "input");
        }

        return EncryptionUtil.simpleEncrypt(mContext.get(), plainStr);
    }

    /**
     * Requires 20002; on an older framework the listener gets onFinished(255, null).
     */
    public void simpleLogIn(final SimpleLogInPushArgs args, final byte[] rawData, final SimpleLogInListener listener) {
        sdkLog.i(TAG, "WC[4097]");
        Preconditions.checkArgument(args != null, "SimpleLogInPushArgs is invalid");
        Preconditions.checkArgument(listener != null, "SimpleLogInListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20002)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        sdkLog.i(TAG, args.getAuthenticator() + " : " + (rawData == null ? "ln" : "l" + rawData.length));
        // The args JSON and rawData are wrapped into ArgumentVerifyArgs. Operation 4097 then
        // receives the wrapped JSON together with the same rawData, after the authenticator type
        // is recorded.
        ArgumentVerifyArgs verifyArgs = ArgumentVerifyArgs.newBuilder(args.getAuthenticator(), args.toJson(), rawData).build();

        ProcessPass.setAuthenticatorType(mContext.get(), args.getAuthenticator());
        ProcessPass.svcAuthOperation(mContext.get(), 4097, listener, verifyArgs.toJson(), rawData);
    }

    /**
     * Sends the string in chunks of at most MAX_BODY_SIZE characters, each as its own
     * settingOperation with code 8195; the first chunk carries the 8196 flag and the last chunk
     * the 8197 flag. For 600000 characters the chunks are 0-262144, 262144-524288 and
     * 524288-600000. Being synchronized keeps two calls on the shared instance from interleaving
     * their chunks.
     */
    public synchronized boolean storeImageStr(String imageStr) {
        sdkLog.i(TAG, "SIS");
        // A null imageStr throws NullPointerException here. An empty one skips the loop, sends
        // nothing and returns true.
        final int SRC_LEN = imageStr.length();
        final int MAX_BODY_SIZE = 262144;
        // The first chunk's end also sizes the reusable char buffer, and no later chunk is longer,
        // so each one fits. A 1000-character string goes as one chunk carrying both flags.
        int srcEnd = StrictMath.min(SRC_LEN, MAX_BODY_SIZE);

        // NOTE: will store imageStr with split manner
        char[] srcStr = new char[srcEnd];
        boolean result = true;
        for (int srcBegin = 0; srcBegin < SRC_LEN; ) {
            Intent intent = new Intent();
            intent.putExtra("operation_code", 8195);
            imageStr.getChars(srcBegin, srcEnd, srcStr, 0);
            // Only the first srcEnd - srcBegin characters of the buffer belong to this chunk; the
            // rest may still hold characters from an earlier, longer chunk.
            intent.putExtra(OpCode.stringValueOf(8195), new String(srcStr, 0, srcEnd - srcBegin));
            if (srcBegin == 0) {
                intent.putExtra(OpCode.stringValueOf(8196), true);
            }
            if (srcEnd == SRC_LEN) {
                intent.putExtra(OpCode.stringValueOf(8197), true);
            }
            if (srcEnd > SRC_LEN) {
                sdkLog.e(TAG, "'srcEnd > SRC_LEN' cannot be possible");
                result = false;
                break;
            }
            Intent resultIntent = ProcessPass.settingOperation(mContext.get(), intent);
            // Stops at the first chunk that fails or gets no reply; chunks already sent are not
            // resent.
            if (!(resultIntent != null && resultIntent.getBooleanExtra(OpCode.stringValueOf(255), false))) {
                sdkLog.e(TAG, "storeImageStr fails : " + resultIntent);
                result = false;
                break;
            }
            // NOTE: for next loop
            srcBegin = srcEnd;
            // After the last chunk, srcBegin becomes SRC_LEN and the loop ends.
            srcEnd = StrictMath.min(SRC_LEN, srcBegin + MAX_BODY_SIZE);
        }

        // The message sent on failure carries no text, only the start flag. Its own outcome is
        // only logged and does not change the false result.
        if (result == false) {
            // mark the next chunk as a new start so stored parts are dropped
            final Intent i = ProcessPass.settingOperation(mContext.get(), new Intent()
                    .putExtra("operation_code", 8195)
                    .putExtra(OpCode.stringValueOf(8196), true));
            if (!(i != null && i.getBooleanExtra(OpCode.stringValueOf(255), false))) {
                sdkLog.w(TAG, "storeImageStr fails, again : " + i);
            }
        }
        return result;
    }

    /**
     * Requires 20009; on an older framework the listener gets onFinished(255, null). Otherwise the
     * authenticator type is recorded, and then the args JSON and userData (which may be null) go
     * to operation 8225.
     */
    public void tidAuth(final TidAuthArgs tidAuthArgs, final byte[] userData, final TidAuthListener listener) {
        sdkLog.i(TAG, "TID[8225]");
        Preconditions.checkArgument(tidAuthArgs != null, "TidAuthArgs is invalid");
        Preconditions.checkArgument(listener != null, "TidAuthListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20009)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, null);
            return;
        }

        sdkLog.i(TAG, tidAuthArgs.getAuthenticator() + " : " + (userData == null ? "ln" : "l" + userData.length));
        ProcessPass.setAuthenticatorType(mContext.get(), tidAuthArgs.getAuthenticator());
        ProcessPass.svcAuthOperation(mContext.get(), 8225, listener, tidAuthArgs.toJson(), userData);
    }

    /**
     * Both arrays must be non-empty; ProcessPass.verify does the check with the current context.
     */
    public boolean verify(byte[] ciphertext, byte[] signature) {
        sdkLog.i(TAG, "VF");
        Preconditions.checkArgument(ciphertext != null && ciphertext.length > 0, "input is invalid");
        Preconditions.checkArgument(signature != null && signature.length > 0, "signature is invalid");

        return ProcessPass.verify(mContext.get(), ciphertext, signature);
    }

    /**
     * Requires 20006 and reports onFinished(255, "") on older frameworks. Records the
     * authenticator type before sending the JSON and rawData to operation 4104.
     */
    public void webAuthenticate(final WebAuthenticateArgs args, final byte[] rawData, final WebAuthListener listener) {
        sdkLog.i(TAG, "WA[4104]");
        Preconditions.checkArgument(args != null, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "WebAuthListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, "");
            return;
        }

        sdkLog.i(TAG, args.getAuthenticator() + " : " + (rawData == null ? "ln" : "l" + rawData.length));
        ProcessPass.setAuthenticatorType(mContext.get(), args.getAuthenticator());
        ProcessPass.svcAuthOperation(mContext.get(), 4104, listener, args.toJson(), rawData);
    }

    /**
     * Same version rule as webAuthenticate, but sends to operation 4102 without recording the
     * authenticator type first.
     */
    public void webBind(final WebAuthenticateArgs args, final byte[] rawData, final WebBindListener listener) {
        sdkLog.i(TAG, "WB[4102]");
        Preconditions.checkArgument(args != null, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "WebBindListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, "");
            return;
        }

        sdkLog.i(TAG, args.getAuthenticator() + " : " + (rawData == null ? "ln" : "l" + rawData.length));
        ProcessPass.svcAuthOperation(mContext.get(), 4102, listener, args.toJson(), rawData);
    }

    /**
     * Mirrors webBind with operation 4112; rawData may be null, and only its length is logged.
     */
    public void webUnbind(final WebAuthenticateArgs args, final byte[] rawData, final WebUnbindListener listener) {
        sdkLog.i(TAG, "WU[4112]");
        Preconditions.checkArgument(args != null, "WebAuthenticateArgs is invalid");
        Preconditions.checkArgument(listener != null, "WebUnbindListener is invalid");

        if (!AuthFwVersion.isSupportVersion(mContext.get(), 20006)) {
            sdkLog.w(TAG, "fw not support api - need update");
            listener.onFinished(255, "");
            return;
        }

        sdkLog.i(TAG, args.getAuthenticator() + " : " + (rawData == null ? "ln" : "l" + rawData.length));
        ProcessPass.svcAuthOperation(mContext.get(), 4112, listener, args.toJson(), rawData);
    }
}
