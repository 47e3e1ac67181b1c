package com.samsung.android.datacollectionfw.sps.util;

/**
 * Every call re-checks Platformutils.isSemDevice(). When it is true the call goes to
 * SeSystemProperties, otherwise to SdlSystemProperties.
 */
public class SystemPropertiesWrapper {

    private static final String TAG = "SystemPropertiesWrapper";
    /**
     * Returns the value of the given system property, using the Samsung
     * library on Samsung devices and the reference library otherwise.
     * @param key
     * @return value
     */
    public static String get(String key) {
        if (Platformutils.isSemDevice()) {
            return SeSystemProperties.get(key);
        } else {
            return SdlSystemProperties.get(key);
        }

    }
    /**
     * Returns the value of the given system property, or the default value.
     * @param key, def
     * @return string of the system property, or the default value
     */
    public static String get(String key, String def) {
        if (Platformutils.isSemDevice()) {
            return SeSystemProperties.get(key, def);
        } else {
            return SdlSystemProperties.get(key, def);
        }

    }
    /**
     * Returns the given system property as a boolean, or the default value.
     * @param key, defValue
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defValue) {
        // Both branches receive the same defValue, so callers get the same fallback whichever
        // class answers.
        if (Platformutils.isSemDevice()) {
            return SeSystemProperties.getBoolean(key, defValue);
        } else {
            return SdlSystemProperties.getBoolean(key, defValue);
        }

    }
}
