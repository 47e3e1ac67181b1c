/*
 * Holds the shared constants for the SPS client: negative reason codes, client app IDs, Bundle
 * keys, action and status codes, card source and card brand values, and the service class names,
 * package name and intent actions used for binding. The class is final and only holds constants
 * and one static getter. It extends InternalConst, so that class's constants can also be reached
 * through this one.
 */
package com.samsung.android.sps.sdk;

import com.samsung.android.sdk.samsungpay.v2.InternalConst;

public final class SpsConstants extends InternalConst {

    /**
     * Reason codes are zero for no error, -1xx for client or connection problems and -2xx for
     * server-side errors, with -999 kept for unknown.
     */
    public static final int SPS_EXTRA_REASON_ERROR_NONE = 0;
    public static final int SPS_EXTRA_REASON_TIMED_OUT = -101;
    public static final int SPS_EXTRA_REASON_INVALID_DATA = -102;
    public static final int SPS_EXTRA_REASON_AUTH_FAILED = -103;
    public static final int SPS_EXTRA_REASON_CANNOT_BIND = -104;
    public static final int SPS_EXTRA_REASON_SERVER_DISABLED = -105;
    public static final int SPS_EXTRA_REASON_NEED_UPDATE = -106;
    public static final int SPS_EXTRA_REASON_SERVICE_BUSY = -107;
    public static final int SPS_EXTRA_REASON_NEED_SETUP = -108;
    public static final int SPS_EXTRA_REASON_ERROR_INTERNAL = -109;
    public static final int SPS_EXTRA_REASON_NETWORK_ERROR = -110;
    public static final int SPS_EXTRA_REASON_CARD_NOT_SUPPORTED = -111;
    public static final int SPS_EXTRA_REASON_LOCKED_BY_ADMIN = -112;
    public static final int SPS_EXTRA_REASON_SERVICE_DISCONNECTED = -113;
    public static final int SPS_EXTRA_REASON_UNKNOWN = -999;

    // server error
    public static final int SPS_EXTRA_REASON_SERVER_ERROR = -201;
    public static final int SPS_EXTRA_REASON_SATOKEN_RENEW = -202;
    public static final int SPS_EXTRA_REASON_NEED_RETRY = -203;
    public static final int SPS_EXTRA_REASON_CVV_ERROR = -204;
    public static final int SPS_EXTRA_REASON_CARD_NOFOUND = -205;
    public static final int SPS_EXTRA_REASON_ADDCARD_ERROR = -206;
    public static final int SPS_EXTRA_REASON_UPDATE_ERROR = -207;


    // for SPS Client APP ID
    public static final int APP_ID_BILLING = 1;
    public static final int APP_ID_SPAY = 2;


    // for SPS Task Result
    public static final String KEY_SPS_STATUS="spsstatus";
    /**
     * These strings are Bundle keys, so the side that writes a Bundle and the side that reads it
     * must use identical values.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_EXTRA_REASON = "extra_reason";
    public static final String KEY_EXTRA_DATA= "extra_data";
    public static final String KEY_AUTH_NONCE = "auth_nonce";
    public static final String KEY_SERVER_RESPONSE="server_response";
    public static final String KEY_SERVER_CODE="server_code";


    // for Action for SAS
    public static final int SPS_ACTION_MANAGE_PROFILE = 1;
    public static final int SPS_ACTION_MAKE_PAYMENT = 2;
    public static final int SPS_ACTION_MAKE_PAYMENT_RESULT = 3;
    public static final int SPS_ACTION_REGISTER_CARD = 4;
    public static final int SPS_ACTION_REGISTER_CARD_RESULT = 5;
    public static final int SPS_ACTION_GET_CARDS_RESULT = 5;
    public static final int SPS_ACTION_SETUP_APPLICATION = 6;
    public static final int SPS_ACTION_MANAGE_PROFILE_RESULT = 7;


    /**
     * Operation outcomes (success, cancel, fail) and availability states (not supported, not
     * ready, ready) share one sequence from 0 to 5, so each value names exactly one state.
     */
    public static final int SPS_STATUS_SUCCESS = 0;
    public static final int SPS_STATUS_CANCEL = 1;
    public static final int SPS_STATUS_FAIL = 2;
    public static final int SPS_NOT_SUPPORTED = 3;
    public static final int SPS_NOT_READY = 4;
    public static final int SPS_READY = 5;

    /**
     * Card source identifiers run sequentially from 1 to 4 instead of being single bits;
     * SPS_CARD_ALL is 0x1f, decimal 31, which has the low five bits set.
     */
    public static final int SPS_CARD_SAMSUNGPAY= 0x00000001;
    public static final int SPS_CARD_SERVER  = 0x00000002;
    public static final int SPS_CARD_BILLING= 0x00000003;
    public static final int SPS_CARD_BROWSER= 0x00000004;
    public static final int SPS_CARD_ALL= 0x0000001f;

    //Bitmask for card types
    public static final int SPS_CARD_TYPE_VISA = 0x00000001;
    public static final int SPS_CARD_TYPE_MASTERCARD = 0x00000002;
    public static final int SPS_CARD_TYPE_DISCOVER = 0x00000004;
    public static final int SPS_CARD_TYPE_AMERICANEXPRESS= 0x00000008;
    /**
     * Each brand is a distinct power of two, so a set of brands is their OR: Visa with Mastercard
     * is 0x01 | 0x02 = 0x03, and all five together give 0x1f.
     */
    public static final int SPS_CARD_TYPE_CHINAUNIONPAY= 0x00000010;

    // package name for binding
    public static final String SPS_BILLING_SERVICE_NAME = "com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService";
    /**
     * Fully qualified service class names; the billing one lies under the package name given by
     * PKG_NAME_BILLING below.
     */
    public static final String SPS_SPAY_SERVICE_NAME = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
    public static final String SPS_PAYMENT = "SPS_PAYMENT";
    public static final String SPS_ACTIVATE_SP_FROM_SDK="activate_sp_from_sdk";

    public static final String EXTRA_CLIENT_VERSION = "sdk_version";

    public static final String PKG_NAME_BILLING = "com.sec.android.app.billing";

    /**
     * Returns the same literal as PKG_NAME_BILLING; if one changes, the other must change too or
     * callers will get different package names.
     */
    public static String getPkgNameBilling() {
        return "com.sec.android.app.billing";
    }

    /**
     * One intent action string for each service role: payments, common operations and card
     * operations.
     */
    public static final String SPS_PAYMENT_ACTION = "com.samsung.android.sps.sdk.service.PaymentService";
    public static final String SPS_COMMON_APP_ACTION = "com.samsung.android.sps.sdk.service.CommonService";
    public static final String SPS_CARD_OP_ACTION = "com.samsung.android.sps.sdk.service.CardService";


}
