package com.samsung.android.datacollectionfw.sps.util;

import android.os.SystemProperties;

/* Android reference library is used in generic devices */
public class SdlSystemProperties {
    /**
     * Returns the value of the given system property.
     * @param key
     * @return value
     */
    public static String get(String key) {
        // SystemProperties.get returns an empty string, not null, for an unset key.
        return SystemProperties.get(key);
    }
    /**
     * Returns the value of the given system property, or the default value.
     * @param key, defValue
     * @return string
     */
    public static String get(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }
    /**
     * Returns the given system property as a boolean, or the default value.
     * @param key, defValue
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defValue) {
        // defValue is returned when the property is unset or cannot be read as a boolean.
        return SystemProperties.getBoolean(key, defValue);
    }
}
