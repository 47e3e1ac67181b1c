/*
 * Sends SDK log lines to Android's logcat and, optionally, appends them to a file. Two static
 * volatile fields hold the settings: sLogEnabled gates e/w/i/d/v while hi/he ignore it, and
 * sLogFile, set by setSmpLogSetting, turns on appending to smp_log/smp_log.txt under the app's
 * files dir. Every level goes through print, and the three-argument overloads only put a bracketed
 * mid in front of the message before delegating.
 */
package com.samsung.android.sdk.smp.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's logger. e/w/i/d/v print only while logging is enabled (init option or test mode);
 * hi/he always print. In test mode with a writable log folder, lines are also appended to a file.
 */
public class SmpLog {
    private static final String PREFIX = "SMP_";
    private static final String LOG_DIR = "smp_log";
    private static final String LOG_FILE = "smp_log.txt";

    private static volatile boolean sLogEnabled = false;
    private static volatile File sLogFile = null;

    public static void enableLog(boolean enabled) {
        sLogEnabled = enabled;
    }

    /**
     * Test mode turns logging on; writable also turns the file log on.
     */
    public static void setSmpLogSetting(Context context, boolean testMode, boolean writable) {
        // A false testMode leaves sLogEnabled as it was, so only enableLog can turn logging off
        // again.
        if (testMode) {
            sLogEnabled = true;
        }
        // Every call resets the file target, so a later call without both testMode and writable
        // turns file logging off. The folder is not created here; isFileLogNotWritable is what
        // calls mkdirs.
        sLogFile = (testMode && writable && context != null) ? new File(getLogFilePath(context)) : null;
    }

    public static boolean isFileLogNotWritable(Context context) {
        File dir = new File(context.getFilesDir(), LOG_DIR);
        // Makes the folder when it is missing. Returns true when it can be neither found nor made,
        // or when it exists but cannot be written.
        return !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite();
    }

    public static String getLogFilePath(Context context) {
        return new File(new File(context.getFilesDir(), LOG_DIR), LOG_FILE).getAbsolutePath();
    }

    public static void e(String tag, String msg) {
        if (sLogEnabled) print(Log.ERROR, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogEnabled) print(Log.WARN, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogEnabled) print(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogEnabled) print(Log.DEBUG, tag, msg);
    }

    public static void v(String tag, String msg) {
        if (sLogEnabled) print(Log.VERBOSE, tag, msg);
    }

    public static void hi(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void he(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String mid, String msg) {
        e(tag, withMid(mid, msg));
    }

    public static void w(String tag, String mid, String msg) {
        w(tag, withMid(mid, msg));
    }

    public static void i(String tag, String mid, String msg) {
        i(tag, withMid(mid, msg));
    }

    public static void d(String tag, String mid, String msg) {
        d(tag, withMid(mid, msg));
    }

    public static void v(String tag, String mid, String msg) {
        v(tag, withMid(mid, msg));
    }

    public static void hi(String tag, String mid, String msg) {
        hi(tag, withMid(mid, msg));
    }

    public static void he(String tag, String mid, String msg) {
        he(tag, withMid(mid, msg));
    }

    private static String withMid(String mid, String msg) {
        // For example, mid "m1" and msg "shown" give "[m1] shown".
        return "[" + mid + "] " + msg;
    }

    private static void print(int priority, String tag, String msg) {
        // Logcat gets the prefixed tag, for example "SMP_Foo". String.valueOf prints a null
        // message as "null".
        Log.println(priority, PREFIX + tag, String.valueOf(msg));
        // The volatile field is read once, so a failure on another thread that clears it between
        // the null check and the write cannot affect this call.
        File file = sLogFile;
        if (file != null) {
            // Locking on the class keeps writes from several threads from interleaving inside the
            // file.
            synchronized (SmpLog.class) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    // The file line uses the raw tag without the prefix, after the
                    // epoch-millisecond time, for example "1700000000000 Foo shown".
                    writer.write(System.currentTimeMillis() + " " + tag + " " + msg + "\n");
                } catch (IOException e) {
                    // After any write failure, file logging stays off for all later calls until
                    // setSmpLogSetting sets a file again.
                    sLogFile = null;
                }
            }
        }
    }
}
