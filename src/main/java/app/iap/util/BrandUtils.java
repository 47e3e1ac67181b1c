package app.iap.util;

import android.os.Build;

/**
 * Whether the device is of the brand whose store names its checkout "Galaxy", which picks the
 * wording of some messages.
 */
public final class BrandUtils {
    private BrandUtils() {
    }

    public static boolean isGalaxyBrand() {
        return "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
