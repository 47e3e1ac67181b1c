/*
 * Translates the register event codes declared here into their constant names. While the class
 * loads, the static block fills a map by reflecting over the public EVENT_ fields. contains and
 * stringValueOf then answer from that map without further reflection.
 */
package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OpTicketRegisterEventCode {
    private static final String TAG = OpTicketRegisterEventCode.class.getSimpleName();
    public static final int EVENT_FIDO_READY = 0x0201;
    public static final int EVENT_RESULT = 0x0202;

    private static Map<Integer, String> sOpTicketRegisterEventCode = new HashMap<>();

    /**
     * Throws AssertionError, so even a reflective call cannot create an instance; the class is
     * used only through its static methods.
     */
    private OpTicketRegisterEventCode() {
        throw new AssertionError();
    }

    static {
        generateNameMap(sOpTicketRegisterEventCode, "EVENT_");
    }

    public static boolean contains(int errorCode) {
        return sOpTicketRegisterEventCode.containsKey(errorCode);
    }

    private static void generateNameMap(Map<Integer, String> errorMap, String startKey) {
        if (startKey == null) {
            return;
        }

        Field[] errorConstantsField = OpTicketRegisterEventCode.class.getFields();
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
     * Yields "EVENT_FIDO_READY" for 0x0201 and "" for a code outside the map, so callers never
     * receive null.
     */
    public static String stringValueOf(int errorCode) {
        return contains(errorCode) ? sOpTicketRegisterEventCode.get(errorCode) : "";
    }
}
