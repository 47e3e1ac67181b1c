/*
 * Maps the sign-up, sign-in and PIN result codes to their constant names with the same
 * reflection-built table as ErrorCode. There is no contains method here, so an unknown code shows
 * up only as an empty name.
 */
package com.samsung.android.authfw.pass.common;

import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Result codes of the sign-up, sign-in and PIN operations, named the same way as ErrorCode.
 */
public final class PassSignInErrorCode {
    private static final String TAG = PassSignInErrorCode.class.getSimpleName();
    public static final int ERROR_NONE = 0;
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_UNKNOWN = 255;

    private static Map<Integer, String> sErrorCode = new HashMap<>();

    private PassSignInErrorCode() {
        throw new AssertionError();
    }

    static {
        for (Field field : PassSignInErrorCode.class.getFields()) {
            if (field.getName().startsWith("ERROR_")) {
                try {
                    sErrorCode.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    sdkLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    public static String stringValueOf(int errorCode) {
        // A code not declared here, such as 2, gives "" rather than null.
        return sErrorCode.containsKey(errorCode) ? sErrorCode.get(errorCode) : "";
    }
}
