/*
 * Builds analytics events from positional arguments and posts them through
 * SpsAnalyticsTrackerWrapper. The public postEvent first rejects a null context or parameter
 * array, or a cleared enabled flag. It then reads the client type from SpsCommonUtils, upper-cases
 * it, and switches on the event type to one private builder. Each builder checks that the argument
 * count is exact, casts every argument by position, and chains addField calls onto an event from
 * tracker.getEvent before posting it. Integer results become readable status text through
 * convertStatus. The webview builder instead parses a JSON payload and maps its type names with
 * convertFieldType. The only shared state is the static enabled flag.
 */
package com.samsung.android.sps.common.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;
import com.samsung.android.sps.common.utils.SpsCommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating an instance. The only way in
 * is postEvent, which passes each request to one of the private builders below.
 */
public class SpsAnalyticsManager {

    // region Private Variables
    private static final String TAG = SpsAnalyticsManager.class.getSimpleName();

    /**
     * Starts true and is checked by postEvent before any other work; while it is false every call
     * is logged as an invalid parameter and nothing is posted.
     */
    private static boolean mIsEnabled = true;
    // endregion

    // region Private Methods
    private static SPSAAnalyticEvent.FieldType convertFieldType(final String type) {
        // STRING is the fallback for any name not listed below; for example "LONG" or "date" fall
        // through the switch and the field is tagged STRING.
        SPSAAnalyticEvent.FieldType result = SPSAAnalyticEvent.FieldType.STRING;
        switch (type.toUpperCase()) {
            case "STRING":
                result = SPSAAnalyticEvent.FieldType.STRING;
                break;

            case "INT":
                result = SPSAAnalyticEvent.FieldType.INT;
                break;

            case "BOOLEAN":
                result = SPSAAnalyticEvent.FieldType.BOOLEAN;
                break;

            case "FLOAT":
                result = SPSAAnalyticEvent.FieldType.FLOAT;
                break;

            case "DOUBLE":
                result = SPSAAnalyticEvent.FieldType.DOUBLE;
                break;

            case "DECIMAL":
                result = SPSAAnalyticEvent.FieldType.DECIMAL;
                break;

            case "JSON":
                result = SPSAAnalyticEvent.FieldType.JSON;
                break;
        }

        return result;
    }

    /**
     * Turns an operation result code into the text stored in the result field. Codes 0 to 5 map to
     * named status strings, covering both operation outcomes and client readiness states.
     */
    private static String convertStatus(final int status) {
        // Any other code, negative ones included, is sent as its decimal text; for example 7 stays
        // "7" while 2 becomes the failed-status string.
        String result = String.valueOf(status);
        switch (status) {
            case 0:
                result = SpsAnalyticEvent.Data.STATUS_SUCCESS.getString();
                break;

            case 1:
                result = SpsAnalyticEvent.Data.STATUS_CANCELED.getString();
                break;

            case 2:
                result = SpsAnalyticEvent.Data.STATUS_FAILED.getString();
                break;

            case 3:
                result = SpsAnalyticEvent.Data.CLIENT_STATUS_NOT_SUPPORTED.getString();
                break;

            case 4:
                result = SpsAnalyticEvent.Data.CLIENT_STATUS_NOT_READY.getString();
                break;

            case 5:
                result = SpsAnalyticEvent.Data.CLIENT_STATUS_READY.getString();
                break;
        }

        return result;
    }

    /**
     * Expects exactly nine arguments in this order: SDK version, merchant name, card id, card
     * brand, last four digits, card source, result code, result reason and result extra. All are
     * strings except the result code and the reason, which are ints.
     */
    private static void postAddCardFinishedEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        // A wrong count only logs an error and drops the event; nothing is thrown back to the
        // caller.
        if (params.length != 9) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardId = (String) params[2];
            String cardBrand = (String) params[3];
            final String cardLast4 = (String) params[4];
            final String cardSource = (String) params[5];
            // The int slots are unboxed, so a null there throws NullPointerException and a
            // non-Integer throws ClassCastException; the count check does not guard the types.
            final int result = (int) params[6];
            final int resultReason = (int) params[7];
            final String resultExtra = (String) params[8];

            // Card brand is reported in upper case.
            if (!TextUtils.isEmpty(cardBrand)) {
                cardBrand = cardBrand.toUpperCase();
            }

            // The wrapper is fetched again on every call, so no tracker reference is held by this
            // class.
            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            // The reason is tagged INT but sent as its decimal text, as addField takes string
            // values throughout. String.valueOf on the extra turns a null extra into the text
            // "null" rather than passing null.
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, cardId)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_SOURCE.getString(), SPSAAnalyticEvent.FieldType.STRING, cardSource)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, String.valueOf(resultExtra)));
        }
    }

    /**
     * Same first eight positions as the finished event, but with no result extra, so exactly eight
     * arguments are required.
     */
    private static void postAddCardStartEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 8) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardId = (String) params[2];
            String cardBrand = (String) params[3];
            final String cardLast4 = (String) params[4];
            final String cardSource = (String) params[5];
            final int result = (int) params[6];
            final int resultReason = (int) params[7];

            // Card brand is reported in upper case.
            if (!TextUtils.isEmpty(cardBrand)) {
                cardBrand = cardBrand.toUpperCase();
            }

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            // Field order matches the finished event up to the reason; no extra field is added.
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, cardId)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_SOURCE.getString(), SPSAAnalyticEvent.FieldType.STRING, cardSource)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason)));
        }
    }

    /**
     * Nine arguments: SDK version, merchant name, auth type, card id, card brand, last four
     * digits, result code, result reason and result extra. Unlike the add-card builders, the brand
     * is sent as given, with no upper-casing.
     */
    private static void postAuthStatusEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 9) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String authType = (String) params[2];
            final String cardId = (String) params[3];
            String cardBrand = (String) params[4];
            final String cardLast4 = (String) params[5];
            final int result = (int) params[6];
            final int resultReason = (int) params[7];
            final String resultExtra = (String) params[8];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            // The result field is added before the card fields here, and the extra is passed as
            // given, so a null extra reaches addField as null.
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_AUTH_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, authType)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, cardId)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason)).addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, resultExtra));
        }
    }

    /**
     * Six arguments: SDK version, merchant name, terms-accepted flag, result code, result reason
     * and result extra.
     */
    private static void postCheckClientStatusEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 6) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            // The cast unboxes the flag, so a null in this slot throws NullPointerException before
            // any field is built.
            final Boolean tncAccepted = (boolean) params[2];
            final int result = (int) params[3];
            final int resultReason = (int) params[4];
            final String resultExtra = (String) params[5];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_TNC_ACCEPTED.getString(), SPSAAnalyticEvent.FieldType.BOOLEAN, Boolean.toString(tncAccepted).toUpperCase())
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, resultExtra));
        }
    }

    /**
     * Five arguments: SDK version, merchant name, result code, result reason and result extra. It
     * sends the same result fields as the payment sheet status event.
     */
    private static void postClientSetupEventFinished(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 5) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final int result = (int) params[2];
            final int resultReason = (int) params[3];
            final String resultExtra = (String) params[4];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, resultExtra));
        }
    }

    /**
     * The smallest event: only the SDK version and merchant name are passed, and the client type
     * is added to them, so exactly two arguments are accepted.
     */
    private static void postClientSetupEventStart(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 2) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName));
        }
    }

    /**
     * Ten arguments: SDK version, merchant name, card id, card brand, last four digits, amount,
     * currency, result code, result reason and result extra. Amount and currency must already be
     * strings; the brand is not upper-cased.
     */
    private static void postCryptogramStatusEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 10) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardId = (String) params[2];
            final String cardBrand = (String) params[3];
            final String cardLast4 = (String) params[4];
            final String amount = (String) params[5];
            final String currency = (String) params[6];
            final int result = (int) params[7];
            final int resultReason = (int) params[8];
            final String resultExtra = (String) params[9];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, cardId)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_AMOUNT.getString(), SPSAAnalyticEvent.FieldType.STRING, amount)
                    .addField(SpsAnalyticEvent.Field.SPS_CURRENCY.getString(), SPSAAnalyticEvent.FieldType.STRING, currency)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, resultExtra));
        }
    }

    /**
     * Six arguments, with the transaction id before the result code and the card list last; the
     * card list is a preformatted string and there is no result extra.
     */
    private static void postGetCardListEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 6) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String transactionId = (String) params[2];
            final int result = (int) params[3];
            final int resultReason = (int) params[4];
            final String cardList = (String) params[5];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_TRANSACTION_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, transactionId)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LIST.getString(), SPSAAnalyticEvent.FieldType.STRING, cardList));
        }
    }

    /**
     * Five string arguments: SDK version, merchant name, amount, currency and card id. This event
     * carries no result fields, since it only marks the start of a payment.
     */
    private static void postMakePaymentStartEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 5) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String amount = (String) params[2];
            final String currency = (String) params[3];
            final String cardId = (String) params[4];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_AMOUNT.getString(), SPSAAnalyticEvent.FieldType.STRING, amount)
                    .addField(SpsAnalyticEvent.Field.SPS_CURRENCY.getString(), SPSAAnalyticEvent.FieldType.STRING, currency)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_ID.getString(), SPSAAnalyticEvent.FieldType.STRING, cardId));
        }
    }

    /**
     * Five arguments: SDK version, merchant name, result code, result reason and result extra.
     */
    private static void postPaymentSheetStatusEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 5) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final int result = (int) params[2];
            final int resultReason = (int) params[3];
            final String resultExtra = (String) params[4];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, resultExtra));
        }
    }

    /**
     * Nine arguments: SDK version, merchant name, card brand, last four digits, card name, card
     * source, result code, result reason and result extra. There is no card id, and the brand is
     * not upper-cased.
     */
    private static void postSettingsAddCardEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 9) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardBrand = (String) params[2];
            final String cardLast4 = (String) params[3];
            final String cardName = (String) params[4];
            final String cardSource = (String) params[5];
            final int result = (int) params[6];
            final int resultReason = (int) params[7];
            // Here the extra slot must hold an int, not a string, or the cast throws
            // ClassCastException.
            final int resultExtra = (int) params[8];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            // In this builder both the reason and the extra are tagged STRING, whereas most other
            // builders tag the reason INT.
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, cardName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_SOURCE.getString(), SPSAAnalyticEvent.FieldType.STRING, cardSource)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.STRING, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, String.valueOf(resultExtra)));
        }
    }

    /**
     * Takes the same nine arguments in the same order and types as the settings add-card event and
     * builds identical fields. The two differ only in the event type passed in.
     */
    private static void postSettingsDeleteCardEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 9) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardBrand = (String) params[2];
            final String cardLast4 = (String) params[3];
            final String cardName = (String) params[4];
            final String cardSource = (String) params[5];
            final int result = (int) params[6];
            final int resultReason = (int) params[7];
            final int resultExtra = (int) params[8];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_BRAND.getString(), SPSAAnalyticEvent.FieldType.STRING, cardBrand)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LAST4.getString(), SPSAAnalyticEvent.FieldType.STRING, cardLast4)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, cardName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_SOURCE.getString(), SPSAAnalyticEvent.FieldType.STRING, cardSource)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.STRING, String.valueOf(resultReason))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_EXTRA.getString(), SPSAAnalyticEvent.FieldType.STRING, String.valueOf(resultExtra)));
        }
    }

    /**
     * Four arguments: SDK version, screen name, result code and result reason. No merchant name is
     * sent for this event.
     */
    private static void postSettingsOpenedEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 4) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String screen = (String) params[1];
            final int result = (int) params[2];
            final int resultReason = (int) params[3];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_SCREEN.getString(), SPSAAnalyticEvent.FieldType.STRING, screen)
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT.getString(), SPSAAnalyticEvent.FieldType.STRING, convertStatus(result))
                    .addField(SpsAnalyticEvent.Field.SPS_OPERATION_RESULT_REASON.getString(), SPSAAnalyticEvent.FieldType.INT, String.valueOf(resultReason)));
        }
    }

    /**
     * Three string arguments: SDK version, merchant name and a preformatted card list.
     */
    private static void postShowCandidateCardsEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 3) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final String cardList = (String) params[2];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_CARD_LIST.getString(), SPSAAnalyticEvent.FieldType.STRING, cardList));
        }
    }

    /**
     * Three arguments; the third is unboxed from a Boolean, so null throws NullPointerException.
     * It is sent as "TRUE" or "FALSE" like the client status flag.
     */
    private static void postTncAcceptance(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 3) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String spsSdkVersion = (String) params[0];
            final String merchantName = (String) params[1];
            final Boolean tncAccepted = (boolean) params[2];

            SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);
            tracker.postEvent(tracker.getEvent(eventType)
                    .addField(SpsAnalyticEvent.Field.SPS_CLIENT_TYPE.getString(), SPSAAnalyticEvent.FieldType.STRING, type)
                    .addField(SpsAnalyticEvent.Field.SPS_SDK_VERSION.getString(), SPSAAnalyticEvent.FieldType.STRING, spsSdkVersion)
                    .addField(SpsAnalyticEvent.Field.SPS_MERCHANT_NAME.getString(), SPSAAnalyticEvent.FieldType.STRING, merchantName)
                    .addField(SpsAnalyticEvent.Field.SPS_TNC_ACCEPTED.getString(), SPSAAnalyticEvent.FieldType.BOOLEAN, Boolean.toString(tncAccepted).toUpperCase()));
        }
    }

    /**
     * Takes one JSON string shaped as an object with eventCategory, id and a fields array whose
     * items carry key, value and type. Unlike the other builders, the event name comes from the
     * payload rather than from the event type, which is only used in log messages.
     */
    private static void postWebviewAnalyticsEvent(final Context context, final String type, final SpsAnalyticEvent.Type eventType, final Object... params) {
        if (params.length != 1) {
            Log.e(TAG, "Invalid parameters detected: " + eventType);
        } else {
            final String data = (String) params[0];
            // Null and empty strings both stop here before any parsing.
            if (TextUtils.isEmpty(data)) {
                Log.e(TAG, "Analytic data is empty: " + eventType);
            } else {
                JSONObject jsonData;
                try {
                    jsonData = new JSONObject(data);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Log.e(TAG, "Something was wrong while parsing analytic data to JSON: " + eventType);
                    return;
                }
                // optString returns an empty string for a missing key, so a payload without
                // eventCategory or id still gets this far with empty values.
                final String eventCategory = jsonData.optString("eventCategory");
                final String id = jsonData.optString("id");
                // The fields array is read back as text and parsed again below. A missing fields
                // key yields an empty string, which makes the JSONArray parse fail and return.
                final String fields = jsonData.optString("fields");

                Log.d(TAG, "type = " + eventCategory);
                Log.d(TAG, "id = " + id);
                Log.d(TAG, "fields = " + fields);

                JSONArray jsonArrayFields;
                try {
                    jsonArrayFields = new JSONArray(fields);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Log.e(TAG, "Something was wrong while parsing analytic data fields: " + eventType);
                    return;
                }

                // An array with no items is rejected, so every posted webview event carries at
                // least one payload field besides id.
                if (jsonArrayFields.length() == 0) {
                    Log.e(TAG, "Data fields is empty: " + eventType);
                } else {
                    SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(context);

                    // The event is created by name from eventCategory, and the payload id is
                    // always added as a STRING field named "id" before the listed fields.
                    final SPSAAnalyticEvent event = tracker.getEvent(eventCategory);
                    event.addField("id", SPSAAnalyticEvent.FieldType.STRING, id);
                    for (int pos = 0; pos < jsonArrayFields.length(); pos++) {
                        // optJSONObject returns null for an item that is not an object, such as a
                        // number or a string inside the array.
                        final JSONObject jsonObject = jsonArrayFields.optJSONObject(pos);
                        if (jsonObject == null) {
                            Log.e(TAG, "Field is null.");
                            // A bad item abandons the whole event: fields already added are
                            // discarded because postEvent on the tracker is never reached.
                            return;
                        } else {
                            final String key = jsonObject.optString("key");
                            final String value = jsonObject.optString("value");
                            final String fieldType = jsonObject.optString("type");
                            // Only the key and type must be non-empty; an empty or missing value
                            // is allowed and sent as an empty string.
                            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fieldType)) {
                                Log.e(TAG, "Field key or type is empty.");
                                return;
                            } else {
                                // Fields are added in array order. An unrecognised type name is
                                // tagged STRING by convertFieldType.
                                event.addField(key, convertFieldType(fieldType), value);
                            }
                        }
                    }

                    // Posting happens only after every item has passed the checks, so the tracker
                    // gets all the payload fields or nothing.
                    tracker.postEvent(event);
                }
            }
        }
    }
    // endregion

    // region Public Methods
    public static void postEvent(final Context context, final SpsAnalyticEvent.Type type, final Object... params) {
        // params is null only when a caller passes an explicit null array; a call with no extra
        // arguments gives an empty array and is rejected later by the builder's count check.
        if (context == null || params == null || !mIsEnabled) {
            Log.e(TAG, "Invalid parameter detected.");
        } else {
            // The client type is looked up on every call and is attached to every event as its
            // first field.
            String clientType = SpsCommonUtils.getSpsClientType(context);
            if (TextUtils.isEmpty(clientType)) {
                Log.e(TAG, "Unknown client type.");
            } else {
                // Upper-casing here means all builders receive the same normalised client type
                // text.
                clientType = clientType.toUpperCase();
                Log.d(TAG, "postEvent = " + type);

                // Types without a case here fall through and are silently dropped. The type must
                // not be null, because a switch on a null enum throws NullPointerException.
                switch (type) {
                    case SPS_EVENT_CHECK_CLIENT_STATUS:
                        postCheckClientStatusEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_CLIENT_SETUP_START:
                        postClientSetupEventStart(context, clientType, type, params);
                        break;

                    case SPS_EVENT_CLIENT_SETUP_FINISHED:
                        postClientSetupEventFinished(context, clientType, type, params);
                        break;

                    case SPS_EVENT_PAYMENT_START:
                        postMakePaymentStartEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_PAYMENT_SHEET_STATUS:
                        postPaymentSheetStatusEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_AUTH_STATUS:
                        postAuthStatusEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_CRYPTOGRAM_STATUS:
                        postCryptogramStatusEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_SHOW_CANDIDATE_CARD_LIST:
                        postShowCandidateCardsEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_ADD_CARD_START:
                        postAddCardStartEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_ADD_CARD_FINISHED:
                        postAddCardFinishedEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_GET_CARD_LIST:
                        postGetCardListEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_SETTINGS_START:
                        postSettingsOpenedEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_SETTINGS_ADD_CARD:
                        postSettingsAddCardEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_SETTINGS_DELETE_CARD:
                        postSettingsDeleteCardEvent(context, clientType, type, params);
                        break;

                    case SPS_EVENT_TNC_ACCEPTANCE:
                        postTncAcceptance(context, clientType, type, params);
                        break;

                    // This route passes the params straight to the JSON parser, so callers send
                    // the whole payload as a single string argument.
                    case SPS_EVENT_WEBVIEW_ANALYTICS:
                        postWebviewAnalyticsEvent(context, clientType, type, params);
                        break;
                }
            }
        }
    }
    // endregion

}
