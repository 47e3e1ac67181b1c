/*
 * Stand-in for Google Play services' ConnectionResult codes
 * (`com.google.android.gms:play-services-base` would be used, but its POM asks for
 * `play-services-basement` as a jar, which is served only as an AAR).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
