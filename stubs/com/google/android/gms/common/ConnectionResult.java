/*
 * Stand-in for Google Play services' ConnectionResult codes (not served by the package registry
 * here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
