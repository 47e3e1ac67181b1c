/*
 * Holds the pass service's numeric result codes and turns a code back into its constant name. The
 * lookup uses a map built once by reflection when the class loads, so it is full before any static
 * method can run.
 */
package com.samsung.android.authfw.pass.common;

import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Result codes of the pass service operations. Reflection gives names to public int constants
 * prefixed "ERROR_", so a new code needs only its constant.
 */
public final class ErrorCode {
    private static final String TAG = ErrorCode.class.getSimpleName();
    public static final int ERROR_NONE = 0;
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_INVALID_ARGUMENT = 2;
    public static final int ERROR_NEED_TO_UPDATE_FRAMEWORK = 21;
    public static final int ERROR_NOT_BOUND = 32;
    public static final int ERROR_NOT_REGISTERED_AUTHENTICATOR = 34;
    public static final int ERROR_NOT_ACTIVATED = 191;
    public static final int ERROR_UNKNOWN = 255;

    private static Map<Integer, String> sErrorCode = new HashMap<>();

    private ErrorCode() {
        throw new AssertionError();
    }

    static {
        // getFields lists only public fields, so the private TAG and map are never scanned, and
        // the prefix check keeps any other public constant out.
        for (Field field : ErrorCode.class.getFields()) {
            if (field.getName().startsWith("ERROR_")) {
                try {
                    // If two constants shared a value, put would keep whichever one reflection
                    // returned last.
                    sErrorCode.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    sdkLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    public static boolean contains(int errorCode) {
        return sErrorCode.containsKey(errorCode);
    }

    public static String stringValueOf(int errorCode) {
        // Unrecognized codes map to "", never null.
        return contains(errorCode) ? sErrorCode.get(errorCode) : "";
    }
}
