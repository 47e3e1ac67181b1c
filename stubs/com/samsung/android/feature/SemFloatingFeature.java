package com.samsung.android.feature;

/**
 * Stand-in for the device maker's floating-feature store (framework code of its devices: the
 * build's feature keys and values). This host's build sets no feature, so every key reads as
 * empty, as an unset key does on a device.
 */
public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
