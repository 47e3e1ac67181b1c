/*
 * Builds a lookup from the deregister event codes declared here to their field names. The static
 * block collects every public field starting with EVENT_ into the map when the class loads, and
 * the other public methods only query it.
 */
package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.sdk.util.sdkLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class OpTicketDeregisterEventCode {
    private static final String TAG = OpTicketDeregisterEventCode.class.getSimpleName();
    public static final int EVENT_FIDO_READY = 0x0401;
    public static final int EVENT_RESULT = 0x0402;

    private static Map<Integer, String> sOpTicketDeregisterEventCode = new HashMap<>();

    private OpTicketDeregisterEventCode() {
        throw new AssertionError();
    }

    static {
        generateNameMap(sOpTicketDeregisterEventCode, "EVENT_");
    }

    public static boolean contains(int errorCode) {
        return sOpTicketDeregisterEventCode.containsKey(errorCode);
    }

    /**
     * A field whose value cannot be read as an int is logged and skipped. If two EVENT_ fields
     * share a value, whichever getFields returns later overwrites the earlier name.
     */
    private static void generateNameMap(Map<Integer, String> errorMap, String startKey) {
        if (startKey == null) {
            return;
        }

        Field[] errorConstantsField = OpTicketDeregisterEventCode.class.getFields();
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
     * For example, 0x0401 yields "EVENT_FIDO_READY", while a code that was never registered, such
     * as 0, yields an empty string rather than null.
     */
    public static String stringValueOf(int errorCode) {
        return contains(errorCode) ? sOpTicketDeregisterEventCode.get(errorCode) : "";
    }
}
