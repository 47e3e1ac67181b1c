package com.samsung.android.sdk.smp;

import java.util.EnumSet;

/**
 * Receivers and intent readers match these values as exact strings. Renaming a field is harmless;
 * changing a value is not.
 */
public class SmpConstants {
    /**
     * Notification title in notification status bar
     */
    public static final String NOTIFICATION_TITLE = "noti_title";
    /**
     * Event code
     */
    public static final String EVENT = "event";
    /**
     * Broadcast action when the push token is changed.
     */
    public static final String PUSH_TOKEN_CHANGED_ACTION = "com.samsung.android.sdk.smp.pushTokenChanged";
    /**
     * Broadcast action for marketing events.
     */
    public static final String SMP_MARKETING_EVENT_ACTION = "com.samsung.android.sdk.smp.smpEvent";

    /**
     * Broadcast when Push registration is completed
     */
    public static final String PUSH_REGISTRATION_RESULT_ACTION = "com.samsung.android.sdk.smp.pushRegistrationResult";

    /**
     * Broadcast when SMP initialize is completed
     */
    public static final String SMP_INITIALIZE_RESULT_ACTION = "com.samsung.android.sdk.smp.smpInitializeResult";

    /**
     * Push token
     */
    public static final String PUSH_TOKEN = "push_token";
    /**
     * Push type
     */
    public static final String PUSH_TYPE = "push_type";
    /**
     * fcm
     */
    public static final String PUSH_TYPE_FCM = "fcm";
    /**
     * spp
     */
    public static final String PUSH_TYPE_SPP = "spp";

    /**
     * error message
     */
    public static final String ERROR_MESSAGE = "error_message";
    /**
     * error code
     */
    public static final String ERROR_CODE = "error_code";

    /**
     * Referrer key
     */
    public static final String REFERRER_KEY = "smpReferrer";

    /**
     * Is success
     */
    public static final String IS_SUCCESS = "is_success";
    /**
     * Referrer key for app filter
     */
    public static final String REFERRER_APPFILTER_KEY = "smpAppFilterReferrer";

    /**
     * Basic info constant for optin data
     */
    public static final String OPTIN = "optin";
    /**
     * Basic info constant for display initial permission popup
     */
    public static final String INITIAL_DISPLAY = "initial_display";
    /**
     * optin time attribute
     */
    public static final String OPTIN_TIME = "optin_time";

    /**
     * Constant for marketing display type
     */
    public static final String MARKETING_DISPLAY = "display";
    /**
     * Constant for marketing contents
     */
    public static final String MARKETING_CONTENTS = "contents";
    /**
     * Constant for marketing ID
     */
    public static final String MARKETING_ID = "mid";
    /**
     * Constant for marketing type
     */
    public static final String MARKETING_TYPE = "type";
    /**
     * Constant for marketing type popup
     */
    public static final String MARKETING_TYPE_POPUP = "popup";
    /**
     * Constant for marketing type noti
     */
    public static final String MARKETING_TYPE_NOTI = "noti";
    /**
     * Constant for marketing link
     */
    public static final String MARKETING_LINK = "link";

    /**
     * push message mode to be used for HK and MO regions
     */
    public enum PushModeForHkAndMo {
        /**
         * fromString parses these names directly. Renaming a constant changes which strings are
         * accepted, for example stored or server-supplied mode values.
         */
        FCM_ONLY_MODE,
        SPP_ONLY_MODE,
        FCM_PRIMARY_MODE;

        /**
         * Matching is exact and case-sensitive. "FCM_ONLY_MODE" maps to FCM_ONLY_MODE, but
         * "fcm_only_mode", an unknown name or null all return null. Callers must handle that null.
         */
        public static PushModeForHkAndMo fromString(String s) {
            // Names are unique, so the iteration order does not affect the result.
            for (PushModeForHkAndMo v : EnumSet.allOf(PushModeForHkAndMo.class)) {
                if (v.name().equals(s)) return v;
            }
            return null;
        }
    }
}
