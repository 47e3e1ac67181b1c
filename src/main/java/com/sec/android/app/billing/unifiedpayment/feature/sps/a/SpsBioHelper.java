package com.sec.android.app.billing.unifiedpayment.feature.sps.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsAuthResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The biometric screen's helpers: the user's binding with each authenticator as the payment
 * server accepted it (kept in preferences, with the event id the binding's requests carry), the
 * payment server's result code, the authentication result sent with a payment, and the
 * authentication analytics event.
 */
public final class SpsBioHelper {
    private static final String PREFERENCES = "SpsPassBindInfo";

    private SpsBioHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The payment server's resultCode and resultMessage, or null when the answer has no result code. */
    public static String[] parseResult(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            return new String[]{json.getString("resultCode"), json.optString("resultMessage")};
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the binding of the user with the authenticator; false when it could not be saved. */
    public static boolean saveBinding(Context context, String authenticatorType, String svcAuthToken, String bindAssertion,
            String deviceRootKeyCert, String accountKeyCert) {
        return preferences(context).edit()
                .putString(authenticatorType + ".svcAuthToken", svcAuthToken)
                .putString(authenticatorType + ".bindAssertion", bindAssertion)
                .putString(authenticatorType + ".deviceRootKeyCert", deviceRootKeyCert)
                .putString(authenticatorType + ".accountKeyCert", accountKeyCert)
                .commit();
    }

    /** Drops the binding with the authenticator and its event id; false when it could not be saved. */
    public static boolean removeBinding(Context context, String authenticatorType) {
        return preferences(context).edit()
                .remove(authenticatorType + ".svcAuthToken")
                .remove(authenticatorType + ".bindAssertion")
                .remove(authenticatorType + ".deviceRootKeyCert")
                .remove(authenticatorType + ".accountKeyCert")
                .remove(authenticatorType + ".eventId")
                .commit();
    }

    /** The event id of the authenticator's binding: made once, kept until the binding is dropped. */
    public static String eventId(Context context, String authenticatorType) {
        SharedPreferences preferences = preferences(context);
        String eventId = preferences.getString(authenticatorType + ".eventId", null);
        if (eventId == null) {
            eventId = UUID.randomUUID().toString();
            preferences.edit().putString(authenticatorType + ".eventId", eventId).commit();
        }
        return eventId;
    }

    /** The form the event id takes in a request's event-id field. */
    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The authentication result a payment carries: the service token and the signed event, with
     * the binding kept for the authenticator.
     */
    public static SpsAuthResultInfo authResultInfo(Context context, String authenticatorType, String svcAuthToken, byte[] signature) {
        SharedPreferences preferences = preferences(context);
        SpsAuthResultInfo info = new SpsAuthResultInfo();
        info.setsPassAuthenticatorType(authenticatorType);
        info.setSPassAuthToken(svcAuthToken);
        info.setsSignature(toBase64(signature));
        info.setSPassEventId(toBase64(eventId(context, authenticatorType).getBytes()));
        info.setSPassBindAssertion(preferences.getString(authenticatorType + ".bindAssertion", null));
        info.setSPassDeviceRootKeyCert(preferences.getString(authenticatorType + ".deviceRootKeyCert", null));
        info.setSPassAccountKeyCert(preferences.getString(authenticatorType + ".accountKeyCert", null));
        return info;
    }

    /** Posts an authentication status event for the client's request and the payment's card. */
    public static void postAuthEvent(Context context, SpsAnalyticEvent.Type type, int result, int reason, String extra,
            ClientInfoRequest request, SpsPaymentInfo paymentInfo, String authenticatorType) {
        SpsCardInfo card = paymentInfo == null ? null : paymentInfo.getCardInfo();
        SpsAnalyticsManager.postEvent(context, type,
                request == null ? "" : request.getSdkVersion(), request == null ? "" : request.getMerchantName(),
                authenticatorType, card == null ? "" : card.getCardId(),
                card == null || card.getBrand() == null ? "" : card.getBrand().toString(),
                card == null ? "" : card.getLast4(), result, reason, extra);
    }
}
