/*
 * Static helpers that share no state. Two of them turn a component of this app on or off through
 * PackageManager. Four others read and write two long values, a last upload trial time and a retry
 * time, in the private "spsa_settings" preferences file. One formats a package's version name,
 * padding a one-digit major version with a zero.
 */
package com.samsung.android.datacollectionfw.sps.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {

    private static final String SPSA_SETTINGS = "spsa_settings";
    private static final String SPSA_SETTINGS_LAST_UPLOAD_TIME = "spsa_settings_last_upload_time";
    private static final String SPSA_SETTINGS_RETRY_TIME = "spsa_settings_retry_time";
    public static final String TAG = "Utils";

    public static void disable(Context context, Class<?> componentName) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, componentName);
        // DONT_KILL_APP keeps the app's process running while the component's state changes;
        // enable below uses the same flag.
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enable(Context context, Class<?> componentName) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, componentName);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static long getLastUploadTrialTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SPSA_SETTINGS, Context.MODE_PRIVATE);
        // Returns -1 when no time has been stored, so callers can tell "never set" apart from a
        // real time.
        long returnTime = pref.getLong(SPSA_SETTINGS_LAST_UPLOAD_TIME, -1);
        Log.d(TAG, "getLastUploadTrialTime :" + returnTime);
        return returnTime;
    }

    /**
     * Returns the version name of the given package, with a leading zero
     * added when the major version is below 10.
     */
    public static final String getPackageVersion(Context context, String packageName) {
        // Stays empty when the package is not found or has no version name.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String value = pInfo.versionName;
            if (value != null) {
                String[] versionName = value.split("\\.");
                // Set before the padding check so a name that throws below is still returned as it
                // is, e.g. "9.1" throws ArrayIndexOutOfBoundsException when part [2] is read and
                // "9.1" comes back; "beta.1" throws NumberFormatException and comes back
                // unchanged.
                version = pInfo.versionName;
                if (versionName != null) {
                    // For example, "9.1.2" becomes "09.1.2" and "10.1.2" is returned unchanged.
                    // Below 10, any parts after the third are dropped.
                    if (Integer.parseInt(versionName[0]) < 10) {
                        version = "0" + versionName[0] + "." + versionName[1] + "."
                                + versionName[2];
                    }
                }
                Log.d(TAG, "You are using new version scheme");
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Log.e("getPackageVersion", "Exception = " + e);
        }
        // Returns an empty string when the package is not found or has no versionName, and the
        // version name as it is when it does not fit the scheme above.
        return version;
    }

    public static long getretryTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SPSA_SETTINGS, Context.MODE_PRIVATE);
        // Uses the same -1 default as the upload time when nothing was stored.
        long currentTime = pref.getLong(SPSA_SETTINGS_RETRY_TIME, -1);
        Log.d(TAG, "getretryTime :" + currentTime);
        return currentTime;
    }

    public static void setLastUploadTrialTime(Context context, long lastUploadTime) {
        Log.d(TAG, "setLastUploadTrialTime: " + lastUploadTime);
        SharedPreferences pref = context.getSharedPreferences(SPSA_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(SPSA_SETTINGS_LAST_UPLOAD_TIME, lastUploadTime);
        // commit writes to storage before returning, unlike the apply used elsewhere; its boolean
        // result is discarded. setRetryTime below does the same.
        editor.commit();
    }

    public static void setRetryTime(Context context, long retrTime) {
        Log.d(TAG, "setRetryTime: " + retrTime);
        SharedPreferences pref = context.getSharedPreferences(SPSA_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(SPSA_SETTINGS_RETRY_TIME, retrTime);
        editor.commit();
    }

}
