/*
 * Maps the authenticate event codes declared here back to their constant names. When the class
 * loads, the static block reflects over the public fields whose names start with EVENT_ and fills
 * a code-to-name map once. After that, contains and stringValueOf only read that map.
 */
package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OpTicketAuthenticateEventCode {
    private static final String TAG = OpTicketAuthenticateEventCode.class.getSimpleName();
    public static final int EVENT_FIDO_READY = 0x0301;
    public static final int EVENT_RESULT = 0x0302;

    /**
     * Must stay above the static block, because static initializers run in text order; moved below
     * it, this map would still be null when generateNameMap writes into it.
     */
    private static Map<Integer, String> sOpTicketAuthenticateEventCode = new HashMap<>();

    private OpTicketAuthenticateEventCode() {
        throw new AssertionError();
    }

    static {
        generateNameMap(sOpTicketAuthenticateEventCode, "EVENT_");
    }

    public static boolean contains(int errorCode) {
        return sOpTicketAuthenticateEventCode.containsKey(errorCode);
    }

    private static void generateNameMap(Map<Integer, String> errorMap, String startKey) {
        if (startKey == null) {
            return;
        }

        Field[] errorConstantsField = OpTicketAuthenticateEventCode.class.getFields();
        for (Field field : errorConstantsField) {
            if (field.getName().startsWith(startKey)) {
                try {
                    errorMap.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    sdkLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    /**
     * Returns the constant's name for a known code, such as "EVENT_RESULT" for 0x0302, and an
     * empty string for any unregistered code such as 0x0303.
     */
    public static String stringValueOf(int errorCode) {
        return contains(errorCode) ? sOpTicketAuthenticateEventCode.get(errorCode) : "";
    }
}
