package com.samsung.android.sdk.smp.common.constants;

import android.content.Context;

import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Delays and resource tables of marketing messages.
 */
public class MarketingConstants {
    public static final long DISPLAY_RETRY_DELAY_MILLIS = Constants.MINMILLIS;
    public static final long INITIAL_CHECK_NOTIFICATION_CLEARED_DELAY_MILLIS = Constants.HOURMILLIS;
    public static final long REQUEST_RESOURCE_DELAY_MILLIS = 10 * Constants.MINMILLIS;
    public static final long UPLOAD_EXTERNAL_FEEDBACK_FIRST_DELAY_MILLIS = Constants.MINMILLIS;
    public static final long UPLOAD_EXTERNAL_FEEDBACK_SECOND_DELAY_MILLIS = Constants.HOURMILLIS;

    /** Extensions an image resource of a downloaded message may have, tried in this order. */
    public static final String[] IMAGE_FILE_EXTENSIONS = {"png", "jpg", "jpeg", "gif", "webp"};

    /** Minutes of an hour pair that gives none. */
    public static final List<Integer> DEFAULT_TIME_MIN = Arrays.asList(0, 0);
    /** Hours -1,-1: no do-not-disturb time. */
    public static final List<Integer> DEFAULT_DO_NOT_DISTURB_TIME = Arrays.asList(-1, -1);

    /**
     * Notification styles: folded type f (1 basic, 2 banner, 3 view flipper) and expanded type e
     * (1 none, 2 big picture, 3 none, 4 big text, 5 view flipper). Row i holds the resources of
     * type i + 1.
     */
    public static class NotificationConst {
        public static final String[][] FOLDED_IMG_RES = {
                {"largeIcon", "smallIcon"},
                {"smallIcon", "banner"},
                {"smallIcon", "flip_f"}};
        public static final String[][] EXPANDED_IMG_RES = {
                {}, {"bigPicture"}, {}, {}, {"flip_e"}};
        public static final String[][] FOLDED_TXT_RES = {
                {"contentTitle", "contentText"},
                {"contentTitle", "contentText"},
                {"contentTitle", "contentText"}};
        public static final String[][] EXPANDED_TXT_RES = {
                {}, {"subContentText"}, {}, {"subContentText"}, {}};

        /**
         * Type3 devices have no banner or flipper layouts.
         */
        public static boolean isSupportType(Context context, int foldedType, int expandedType) {
            if (foldedType < 1 || foldedType > FOLDED_IMG_RES.length
                    || expandedType < 1 || expandedType > EXPANDED_IMG_RES.length) {
                return false;
            }
            if ("type3".equals(DeviceInfoUtil.getContentsType(context))) {
                return foldedType == 1 && expandedType != 5;
            }
            return true;
        }
    }

    /**
     * Popup templates: 1 text, 2 image, 3 image and text, 4 web page. Row i holds the resources of
     * template i + 1.
     */
    public static class PopupConst {
        public static final String[][] IMG_RES = {{}, {"popupmain"}, {"popupmain"}, {}};
        public static final String[][] TXT_RES = {{"body"}, {}, {"body"}, {"web"}};

        public static boolean isSupportType(int templateType) {
            return templateType >= 1 && templateType <= IMG_RES.length;
        }
    }
}
