package com.sec.android.app.billing.util;

import android.util.Log;

/**
 * The program's one logger. Its callers use several method names for the same few levels (the
 * long names of the app's screens, the one-letter names of the SDK glue, and tag-first forms);
 * each goes to android.util.Log under the tag "Billing", or under the caller's tag where one is
 * given.
 */
public final class BillingLogger {
    private static final String TAG = "Billing";

    private BillingLogger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Milestones of a screen's life (created, version shown). */
    public static void event(String msg) {
        info(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logVerbose(String msg) {
        verbose(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logWarn(String msg) {
        warning(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void warn(String msg) {
        warning(msg);
    }

    public static void b(String msg) {
        debug(msg);
    }

    public static void c(String msg) {
        warning(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void i(String msg) {
        info(msg);
    }
}
