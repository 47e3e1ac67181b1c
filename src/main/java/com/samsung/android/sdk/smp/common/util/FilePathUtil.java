/*
 * Builds the paths for per-message resources under the app's internal files directory. These are a
 * root ppmt folder, one subfolder per messageId, and img and txt folders inside it, with the text
 * stored as text.txt. The methods only compose strings and create nothing on disk. Each returns
 * null when context is null or, where it is taken, messageId is empty.
 */
package com.samsung.android.sdk.smp.common.util;

import android.content.Context;
import android.text.TextUtils;

public class FilePathUtil {
    private static final String RESOURCE_PATH = "/ppmt";
    private static final String RES_IMAGE_PATH = "/img";
    private static final String RES_TEXT_PATH = "/txt";
    private static final String RES_TEXT_FILENAME = "text.txt";

    public static String getImgDirectory(Context context, String messageId) {
        if (context == null || TextUtils.isEmpty(messageId)) {
            return null;
        }
        return getResDirectory(context, messageId) + RES_IMAGE_PATH;
    }

    public static String getResDirectory(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        return appContext.getFilesDir().getPath() + RESOURCE_PATH;
    }

    public static String getResDirectory(Context context, String messageId) {
        if (context == null || TextUtils.isEmpty(messageId)) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        // The application context's files directory is used, so the result is the same whichever
        // context is passed: for messageId 42 it is <filesDir>/ppmt/42.
        return appContext.getFilesDir().getPath() + RESOURCE_PATH + "/" + messageId;
    }

    public static String getTxtFilePath(Context context, String messageId) {
        if (context == null || TextUtils.isEmpty(messageId)) {
            return null;
        }

        return getResDirectory(context, messageId) + RES_TEXT_PATH + "/" + RES_TEXT_FILENAME;
    }
}
