package com.sec.android.app.billing.unifiedpayment.feature.sps.a;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The pay service's use of the pass framework: the authenticator it pays with (its pass status,
 * "None" when it uses none), the authenticator the device offers for it, and the biometric screen
 * that binds, authenticates or unbinds the user with that authenticator.
 */
public final class SpsPassHelper {
    private static final String BIO_MANAGER =
            "com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsBioManager";
    /** The authenticators the identify screen can run. */
    private static final List<String> IDENTIFIABLE = Arrays.asList(
            AuthenticatorType.AUTHENTICATOR_TYPE_FINGERPRINT, AuthenticatorType.AUTHENTICATOR_TYPE_IRIS);

    private static String sPassStatus = AuthenticatorType.NONE;

    private SpsPassHelper() {
    }

    public static void setPassStatus(PassService pass, String status) {
        sPassStatus = status;
    }

    /**
     * The first authenticator enabled in the pass framework that the identify screen can run, or
     * null when there is none.
     */
    public static String getPassToken(Context context, PassService pass) {
        for (String authenticator : pass.getEnabledAuthenticators()) {
            if (IDENTIFIABLE.contains(authenticator)) {
                return authenticator;
            }
        }
        return null;
    }

    /**
     * Starts the biometric screen for the given process (SpsBioManager's 1 authenticate, 2 bind,
     * 3 unbind) with the authenticator and, for a payment, its details; the result comes back to
     * the activity under the process as request code.
     */
    public static void startPassAction(Activity activity, int process, String authenticator, SpsPaymentInfo paymentInfo) {
        Intent intent = new Intent().setClassName(activity, BIO_MANAGER)
                .putExtra("current_process", process)
                .putExtra("authenticator", authenticator)
                .putExtra("payment_spspaymentinfo", paymentInfo);
        activity.startActivityForResult(intent, process);
    }
}
