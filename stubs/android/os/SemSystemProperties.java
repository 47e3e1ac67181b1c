package android.os;

/**
 * Stand-in for the device maker's system-properties class (framework code of its devices). Reads
 * the platform's system properties; this host sets none of the maker's keys.
 */
public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
