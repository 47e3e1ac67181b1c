/*
 * Feedback events with fixed integer codes: positive codes for delivery and user reactions,
 * negative codes for failure reasons, and 998 and 999 for debug and custom events. The codes are
 * all distinct, so fromInt can map a code back to at most one constant.
 */
package com.samsung.android.sdk.smp.common.constants;

import java.util.EnumSet;

public enum FeedbackEvent {
    DELIVER(20),
    DOWNLOADED(40),
    CONSUMED(60),
    CLICKED(80),
    CLICKED_BUTTON_1(81),
    CLICKED_BUTTON_2(82),
    CLICKED_BUTTON_3(83),
    NONE_REACTION(90),
    SYSTEM_EVENT_RECEIVED(100),

    WRONG_META_DATA(-24),
    PUSH_CHANNEL_NOT_CREATED(-26),
    DISAGREE(-32),
    UNSUPPORTED_TYPE(-36),
    USER_CHANGE_DATE_AND_TIME_ERROR(-38),
    GET_MARKETING_STATUS_FAIL(-39),
    DOWNLOAD_FAIL(-40),
    POWER_SAVING_MODE(-41),
    CONTENTS_FILE_ERROR(-42),
    LOCALE_NOT_MATCHED(-43),
    DATA_SAVER_MODE(-44),
    MARKETING_CANCELED(-55),
    CONSUME_FAIL(-60),
    BUSY(-61),
    DISABLE_NOTI_OPTION(-65),
    DISABLE_POPUP_OPTION(-66),
    INSTALL_CHECK_FAIL(-67),
    NOT_INSTALL_CHECK_FAIL(-68),
    IGNORED(-80),
    FC_LIMIT_OVER(-110),

    CLIENT_INTERNAL_ERROR(-120),

    CLIENT_DEBUG(998),
    CUSTOM_FEEDBACK(999);

    FeedbackEvent(int val){
        this.value = val;
    }

    private final int value;

    public int value() {
        return this.value;
    }

    public static FeedbackEvent fromInt(int value) {
        // Linear scan over all constants. An unknown code returns null, so callers must handle
        // null.
        for (FeedbackEvent status : EnumSet.allOf(FeedbackEvent.class)) {
            if (status.value() == value) {
                return status;
            }
        }
        return null;
    }
}
