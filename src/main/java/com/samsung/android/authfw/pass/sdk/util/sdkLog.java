package com.samsung.android.authfw.pass.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every line goes to the Android log under one tag, with the class tag in front.
 */
public final class sdkLog {
    private static final String TAG = "PassSDK";

    private sdkLog() {
        throw new AssertionError();
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }

    /**
     * Writes the stack trace of the throwable as an error line and returns it.
     */
    public static String getStackTraceString(Throwable tr) {
        String trace = Log.getStackTraceString(tr);
        Log.e(TAG, trace);
        return trace;
    }
}
