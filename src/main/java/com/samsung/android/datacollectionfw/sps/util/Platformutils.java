package com.samsung.android.datacollectionfw.sps.util;

import android.os.Build;

/* Tells the device maker's devices, which carry its extended library, from generic ones */
public class Platformutils {

    public static boolean isSemDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
