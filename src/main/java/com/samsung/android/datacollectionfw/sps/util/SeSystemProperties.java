package com.samsung.android.datacollectionfw.sps.util;

import android.os.SemSystemProperties;

/* Android samsung extended library is used in samsung devices */

public class SeSystemProperties {

    /**
     * Returns the value of the given system property.
     * @param key
     * @return value
     */
    public static String get(String key) {
        // Same signatures as SdlSystemProperties, so SystemPropertiesWrapper can pick either class
        // without changing its callers.
        return SemSystemProperties.get(key);
    }
    /**
     * Returns the value of the given system property, or the default value.
     * @param key, defValue
     * @return string of the system property, or the default value
     */
    public static String get(String key, String defValue) {
        return SemSystemProperties.get(key, defValue);
    }
    /**
     * Returns the given system property as a boolean, or the default value.
     * @param key, defValue
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defValue) {
       // Default handling here is whatever SemSystemProperties.getBoolean applies.
       return SemSystemProperties.getBoolean(key, defValue);
    }
}
