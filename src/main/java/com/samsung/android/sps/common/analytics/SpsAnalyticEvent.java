/*
 * Defines the string vocabulary for analytics events: Type gives event names, Field gives
 * attribute keys, and Data gives attribute values. Each constant stores a fixed identifier and
 * exposes it through getString. Callers such as the tracker wrapper pass these strings, not the
 * enum names, to the data collection SDK.
 */
package com.samsung.android.sps.common.analytics;

public class SpsAnalyticEvent {

    public enum Field {
        SPS_CLIENT_TYPE("client_type"),
        SPS_CLIENT_VERSION("client_version"),
        SPS_CLIENT_SDK_VERSION("client_sdk_version"),
        SPS_MERCHANT_VERSION("sps_version"),
        SPS_SDK_VERSION("sps_sdk_version"),
        SPS_AUTH_TYPE("auth_type"),
        SPS_TNC_ACCEPTED("tnc_accepted"),
        SPS_CARD_SOURCE("card_source"),
        SPS_CARD_NAME("card_name"),
        SPS_CARD_ID("card_id"),
        SPS_CARD_BRAND("card_network"),
        SPS_CARD_LAST4("card_last4"),
        SPS_CARD_LIST("card_list"),
        SPS_AMOUNT("amount"),
        SPS_CURRENCY("currency"),
        SPS_COF_TOKEN("cof_token"),
        SPS_MERCHANT_ID("merchant_id"),
        SPS_MERCHANT_NAME("merchant_name"),
        SPS_TRANSACTION_ID("transaction_id"),
        SPS_CONTEXT("context"),
        SPS_SCREEN("screen"),
        SPS_SERVICE_ID("service_id"),
        SPS_CLIENT_STATUS("client_status"),
        SPS_OPERATION_RESULT("status"),
        SPS_OPERATION_RESULT_REASON("reason"),
        SPS_OPERATION_RESULT_EXTRA("extra"),
        SPS_NUM_OF_CARDS("number_of_cards"),
        SPS_BILLING_ADDRESS("billing_address"),
        SPS_SHIPPING_ADDRESS("shipping_address");

        /**
         * Key returned by getString, which can differ from the constant name; for example,
         * SPS_CARD_BRAND maps to card_network.
         */
        private String mId;
        Field(String id) {mId = id;}

        /**
         * Returns a fresh String built from the stored key, so each call yields a distinct object
         * with the same contents.
         */
        public String getString() {return new String(mId + "");}
    };

    /**
     * Event names passed to the tracker's getEvent; some do not follow the constant name, for
     * example SPS_EVENT_SHOW_CANDIDATE_CARD_LIST is sps_card_list_add.
     */
    public enum Type {
        SPS_EVENT_CHECK_CLIENT_STATUS("sps_check_client_status"),
        SPS_EVENT_CLIENT_SETUP_START("sps_setup_client_start"),
        SPS_EVENT_CLIENT_SETUP_FINISHED("sps_setup_client_finished"),
        SPS_EVENT_PAYMENT_START("sps_payment_start"),
        SPS_EVENT_PAYMENT_SHEET_STATUS("sps_payment_sheet_status"),
        SPS_EVENT_AUTH_STATUS("sps_authentication_status"),
        SPS_EVENT_CRYPTOGRAM_STATUS("sps_cryptogram_status"),
        SPS_EVENT_SHOW_CANDIDATE_CARD_LIST("sps_card_list_add"),
        SPS_EVENT_ADD_CARD_START("sps_card_add_start"),
        SPS_EVENT_ADD_CARD_FINISHED("sps_card_add_finished"),
        SPS_EVENT_GET_CARD_LIST("sps_get_card_list"),
        SPS_EVENT_SETTINGS_START("sps_settings_start"),
        SPS_EVENT_SETTINGS_ADD_CARD("sps_settings_add_card"),
        SPS_EVENT_SETTINGS_DELETE_CARD("sps_settings_delete_card"),
        SPS_EVENT_WEBVIEW_ANALYTICS("sps_webview_analytics"),
        SPS_EVENT_TNC_ACCEPTANCE("sps_tnc_acceptance");

        private String mId;
        Type(String id) {mId = id;}

        public String getString() {return new String(mId + "");}
    };

    /**
     * Value constants; some share an identifier, such as CLIENT_TYPE_SPAY and CARD_SOURCE_SPAY
     * both being SPAY, so the string alone does not tell which constant produced it.
     */
    public enum Data {
        /**
         * Sentinel stored as the text -999; it is the only constant whose identifier parses as an
         * integer.
         */
        DATA_NA (String.valueOf(-999)),
        CLIENT_TYPE_SPAY("SPAY"),
        CLIENT_TYPE_BILLING("BILLING"),
        CLIENT_STATUS_NOT_SUPPORTED("NOT_SUPPORTED"),
        CLIENT_STATUS_NOT_READY("NOT_READY"),
        CLIENT_STATUS_READY("READY"),
        STATUS_SUCCESS("SUCCESS"),
        STATUS_FAILED("FAILED"),
        STATUS_CANCELED("CANCELED"),
        TRUE("TRUE"),
        FALSE("FALSE"),
        PAYMENT_TYPE_COF("COF"),
        PAYMENT_TYPE_TOKEN("TOKEN"),
        CARD_BRAND_VISA("VISA"),
        CARD_BRAND_MASTERCARD("MASTER"),
        CARD_BRAND_AMEX("AMEX"),
        CARD_BRAND_DISCOVER("DISCOVER"),
        AUTH_METHOD_IRIS("IRIS"),
        AUTH_METHOD_FINGERPRINT("FINGERPRINT"),
        AUTH_METHOD_FACE("FACE"),
        AUTH_METHOD_PIN("PIN"),
        SETTINGS_SCREEN_MAIN("SETTINGS_SCREEN_MAIN"),
        SETTINGS_SCREEN_AUTH_SETTING("SETTINGS_SCREEN_AUTH_SETTING"),
        CARD_SOURCE_OCR_SCAN("OCR_SCAN"),
        CARD_SOURCE_USER_ENTERED("USER_ENTER"),
        CARD_SOURCE_SBROWSER("SBROWSER"),
        CARD_SOURCE_SPAY("SPAY"),
        CARD_SOURCE_BILLING("BILLING"),
        CARD_SOURCE_SERVER("SERVER");

        private String mId;
        Data(String id) {mId = id;}

        /**
         * Parses the identifier as an int: DATA_NA gives -999, and every other constant throws
         * NumberFormatException because its identifier is not numeric.
         */
        public int getInt() {return Integer.parseInt(mId);}
        public String getString() {
            // The sentinel never appears as text: DATA_NA returns an empty string, and any other
            // constant returns a copy of its identifier.
            return (String.valueOf(-999).equals("" + mId))
                    ? ""
                    : new String(mId + "");
        }
    };
}
