/*
 * Holds shared keys, codes and preference names for the client and SDK code; it has no behavior,
 * only values that both sides must agree on. Some strings repeat on purpose: the two client-type
 * values equal the version-check keys for the same two clients, and
 * SpsCommonUtils.getSpsClientType returns one of those two values. Changing a value here changes
 * the key or code seen by every place that matches on it.
 */
package com.samsung.android.sps.common.utils;

/**
 *   Support useful common constants and functions for SPS Client and SPS SDK
 */

public class SpsCommonConstants {
    public static final String SPS_SHARED_PREFERENCE        = "SpsSharedPreference";
    /**
     * Not final, so unlike the other numbers here it can be reassigned at run time by any caller.
     */
    public static int   MAX_CARD_NUM                      = 10;


    /**
     * Each command needs its own integer; codes run 1 to 6 and then jump to 11, leaving 7 to 10
     * unassigned here.
     */
    public static final int SPS_CMD_GET_CARDS           = 1;
    public static final int SPS_CMD_ADD_CARD             = 2;
    public static final int SPS_CMD_MAKE_PAYMENT   = 3;
    public static final int SPS_CMD_SELECT_CARD         = 4;
    public static final int SPS_CMD_CHECK_VERSION    = 5;
    public static final int SPS_CMD_LAUNCH_ACTIVITY    = 6;
    public static final int SPS_CMD_UPLOAD_ANALYTIC_DATA    = 11;

    public static final int SERVER_HTTP_CODE_NEED_UPDATE = 417;

    /**
     * Top-level response keys; the version-check block below reuses "data" under its own constant
     * name.
     */
    public static final String KEY_RESPONSE_STATUS = "status";
    public static final String KEY_RESPONSE_CODE     = "code";
    public static final String KEY_RESPONSE_MESSAGE = "message";
    public static final String KEY_RESPONSE_DATA     = "data";

    // Check Version
    public static final String CHECK_VERSION_KEY_DATA                       = "data";
    /**
     * The version-check keys mix hyphenated and camel-case styles, so each must be copied exactly
     * as written rather than derived from another.
     */
    public static final String CHECK_VERSION_KEY_SPAY                         = "spay";
    public static final String CHECK_VERSION_KEY_BILLING                    = "billing";
    public static final String CHECK_VERSION_KEY_BIXBY_VERSION         = "sps-sdk-version";
    public static final String CHECK_VERSION_KEY_SDK_VERSION             = "sdkVersion";
    public static final String CHECK_VERSION_KEY_SPAY_VERSION          = "spay-version";
    public static final String CHECK_VERSION_KEY_BILLING_VERSION     = "billing-version";
    public static final String CHECK_VERSION_KEY_URL                           = "url";
    public static final String CHECK_VERSION_KEY_UPDATE_REQUIRED       = "updateRequired";


    public static final String KEY_IS_CARD_LIST_ACTIVITY_ALIVE = "IS_CARD_LIST_ACTIVITY_ALIVE";

    // Key to check activity is alive
    public static final String KEY_OCR_ACTIVITY_STATUS = "IS_OCR_ACTIVITY_ALIVE";

    /**
     * Values 1 to 3 are the only OCR status codes defined here, for use with the key above.
     */
    public static final int OCR_STATUS_DEAD_RESTART = 1;
    public static final int OCR_STATUS_DEAD = 2;
    public static final int OCR_STATUS_ALIVE = 3;

    public static final String KEY_BROWSER_CARD_BRAND = "BrowserCardBrand";
    public static final String KEY_BROWSER_CARD_LAST4 = "BrowserCardLast4";

    public static final String KEY_IS_STARTED_BY = "IS_START_BY";

    /**
     * Values for KEY_IS_STARTED_BY; only 1 and 2 are defined.
     */
    public static final int STARTED_BY_CARD_LIST_ACTIVITY = 1;
    public static final int STARTED_BY_ADD_CARD_ACTIVITY = 2;

    public static final String SPS_BUNDLE_OPERATION_ADD_CARD = "add_card_operation";
    public static final String SPS_BUNDLE_TRANS_ID = "trans_id";
    public static final String SPS_BUNDLE_PG_CARD_ID = "pg_card_ref_Id";
    public static final String SPS_BUNDLE_SERVER_NONCE = "server_nonce";

    public static final String ADD_NEW_CARD = "ADD_NEW_CARD";
    public static final String ADD_EXISTING_CARD = "ADD_EXISTING_CARD";

    public static final String SPS_BUNDLE_MERCHANT_ID = "merchant-id";
    public static final String SPS_BUNDLE_MERCHANT_NAME = "merchant-name";

    public static final String KEY_ADDRESS_LIST = "address";

    public static final String SPS_BUNDLE_ANALYTICS_DATA = "analytics-data";

    /**
     * Equal to CHECK_VERSION_KEY_BILLING and CHECK_VERSION_KEY_SPAY; getSpsClientType picks spay
     * when the package name contains this spay string and billing otherwise.
     */
    public static final String SPS_CLIENT_TYPE_BILLING = "billing";
    public static final String SPS_CLIENT_TYPE_SPAY = "spay";


    public static final String SPS_SHARED_PREFERENCE_TNC = "sps_tnc";

    public static final String SPS_ADD_CARD_BROADCAST = "ACTION_SPS_ADD_CARD_BROADCAST";

    /**
     * Plain string labels for two levels; nothing in this class selects between them.
     */
    public static class DebugLevel {
        public static final String PRD = "PRD";
        public static final String STG = "STG";
    }

    public static class Network {
        public static final int NETWORK_READY = 100;
        public static final int NETWORK_LOST = 101;
        public static final int NETWORK_UNAVAILABLE = 102;
    }
}
