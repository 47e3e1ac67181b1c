/*
 * Static feature switches and camera values. The fields are public and not final, so any code can
 * change them at runtime, and Feature inherits them.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.app.AlertDialog;

public class CommonFeature {
    /** Defines Camera touch AF feature */
    public static boolean CAMERA_FIXED_CENTER_TOUCH_AF = true;

    /** Defines Camera touch AF feature */
    public static boolean CAMERA_TOUCH_AF = true;

    public static boolean CAMERA_SUPPORT_TOUCH_FOCUSMODE = true;

    public static boolean CAMERA_CONTINUOUS_AF = true;

    public static int CAMERA_PREVIEW_FPS_MIN = 15000;

    public static int CAMERA_PREVIEW_FPS_MAX = 30000;

    /**
     * The cast makes this a floating-point division, about 1.778; 16 / 9 in int arithmetic would
     * give 1.
     */
    public static double WIDE_SCREEN_RATIO = 16 / (double) 9;

    public static boolean CAMERA_ENABLE_STATUS_BAR = true;

    public static int OCR_DIALOG_DEVICE_DEFAULT_THEME = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

    public static boolean OCR_USE_CARD_HOLDER_NAME = false;
}
