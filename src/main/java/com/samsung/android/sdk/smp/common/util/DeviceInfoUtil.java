/*
 * Static helpers that read device, package, network, locale and notification state for the SDK.
 * Each is a direct query to the platform, with a fallback value when a service or package is
 * missing. Most return plain values used for reporting or for choosing behaviour;
 * getSmpSdkVersionInt turns a version string into an integer that can be compared.
 */
package com.samsung.android.sdk.smp.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.sdk.smp.common.exception.InternalException;

import java.util.Locale;

/**
 * Device, package and setting state that the SDK reads, through the platform's APIs.
 */
public class DeviceInfoUtil {
    private static final String TAG = DeviceInfoUtil.class.getSimpleName();

    /** Version of this SDK; its number form is major * 1000000 + minor * 10000 + patch * 100. */
    private static final String SMP_SDK_VERSION = "3.2.2";
    /** Meta-data under which an app names the version of the SDK it bundles. */
    private static final String META_SMP_SDK_VERSION = "com.samsung.android.sdk.smp.version";
    /**
     * Package name of the push service app; isSamsungPushService compares the running app's
     * package against it.
     */
    private static final String SPP_PACKAGE = "com.sec.spp.push";

    public static boolean isSamsungPushService(Context context) {
        return SPP_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isAppDisabled(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
            // Only the two disabled states count; the default and enabled states give false, as
            // does a failed lookup.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The forced push activation is a device build setting; plain builds do not have it.
     */
    public static boolean hasSppForceActivationFeature() {
        // Returns false when the property is unset.
        return SystemProperties.getBoolean("ro.spp.force_activation", false);
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public static boolean isDataSaverMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Data saver exists from Android N; below it, or without the service, the result is false.
        return cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isCN() {
        // Uses the default locale's country, not the SIM or network country.
        return "CN".equalsIgnoreCase(getCountryIsoCode());
    }

    public static boolean isHKMO() {
        String country = getCountryIsoCode();
        return "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country);
    }

    public static boolean isArabicStyleLanguage() {
        // True for any right-to-left default locale, not only Arabic.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True when the app's notifications, or the given channel, are switched off. An empty id is
     * the default channel, which the display creates; a stored id whose channel does not exist
     * throws.
     */
    public static boolean isNotiSettingOptionDisabled(Context context, String channelId)
            throws InternalException.IllegalPushChannelException {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        // The app-wide switch is checked first and overrides any channel setting.
        if (!nm.areNotificationsEnabled()) {
            return true;
        }
        // Below Android O there are no channels, so only the app-wide switch counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            if (channel == null) {
                throw new InternalException.IllegalPushChannelException();
            }
            // A channel counts as switched off only when its importance is IMPORTANCE_NONE.
            return channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        return false;
    }

    /** Device locale as language_COUNTRY, e.g. "en_US". */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // A locale with no country gives a trailing underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** "type1" phone, "type2" large screen, "type3" watch. */
    public static String getContentsType(Context context) {
        if (isAndroidWear(context)) {
            return "type3";
        }
        Configuration config = context.getResources().getConfiguration();
        // The threshold is 600dp, so a 360dp phone is type1 and an 800dp tablet is type2; a watch
        // is type3 whatever its size.
        return config.smallestScreenWidthDp >= 600 ? "type2" : "type1";
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            // Any failure, such as an unknown package, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAndroidWear(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    public static String getSmpSdkVersion(Context context) {
        // The context is not used; the result is this SDK's version constant.
        return SMP_SDK_VERSION;
    }

    /**
     * The SDK version that the given package bundles: this SDK's for this app, the package's
     * meta-data otherwise, 0 when unknown.
     */
    public static int getSmpSdkVersionInt(Context context, String packageName) {
        String version = SMP_SDK_VERSION;
        // A null name or this app's own name uses the constant; any other package is read from its
        // manifest meta-data.
        if (packageName != null && !packageName.equals(context.getPackageName())) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // A missing meta-data bundle, a missing key or a failed lookup leaves version
                // null, and the method then returns 0.
                version = metaData == null ? null : metaData.getString(META_SMP_SDK_VERSION);
            } catch (Exception e) {
                version = null;
            }
        }
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        int number = 0;
        String[] parts = version.split("\\.");
        // Exactly three parts are read, two decimal digits each, then one more factor of 100 is
        // applied. For example, "3.2.2" gives 3, then 302, then 30202, and returns 3020200; "4.1"
        // gives 4010000. Missing parts count as 0 and extra parts are ignored.
        for (int i = 0; i < 3; i++) {
            number = number * 100 + (i < parts.length ? parseIntOrZero(parts[i]) : 0);
        }
        return number * 100;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // A part that is not a number counts as 0, so "3.x.1" gives 3000100.
            return 0;
        }
    }

    /** Network state for error details: "none", "wifi", "mobile" or another type name. */
    public static String getNetworkConnectionValue(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network, or a network that is not yet connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Locale.US keeps the lowercasing independent of the device language; for example, type
        // name "WIFI" gives "wifi".
        return info.getTypeName().toLowerCase(Locale.US);
    }

    public static String getNetMcc(Context context) {
        // The network operator code's first three digits; "310260" gives "310".
        return part(getOperator(context, false), 0, 3);
    }

    public static String getNetMnc(Context context) {
        // Everything after the third digit; "310260" gives "260" and "45005" gives "05".
        return part(getOperator(context, false), 3, -1);
    }

    public static String getSimMcc(Context context) {
        // The same split applied to the SIM's operator code instead of the registered network's.
        return part(getOperator(context, true), 0, 3);
    }

    public static String getSimMnc(Context context) {
        return part(getOperator(context, true), 3, -1);
    }

    private static String getOperator(Context context, boolean sim) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // An empty result from either call is turned into null by part.
        return sim ? tm.getSimOperator() : tm.getNetworkOperator();
    }

    /** Digits of an operator code "MCCMNC"; null when it is too short. */
    private static String part(String operator, int start, int end) {
        // Codes shorter than five characters, including empty ones, give null for both halves.
        if (operator == null || operator.length() < 5) {
            return null;
        }
        return end < 0 ? operator.substring(start) : operator.substring(start, end);
    }

    public static String getCountryIsoCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    /** Sales code of the device build, "" when the build has none. */
    public static String getCscCode() {
        // Empty when the property is unset.
        return SystemProperties.get("ro.csc.sales_code", "");
    }

    public static boolean isShipBuild() {
        // Only the "user" build type counts; userdebug and eng builds give false.
        return "user".equals(Build.TYPE);
    }

    public static String getPlatform(Context context) {
        return isAndroidWear(context) ? "wearos" : "android";
    }

    public static String getPlatformVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            SmpLog.e(TAG, "fail to get app version. " + e.toString());
            // A failed lookup gives an empty string instead of throwing.
            return "";
        }
    }

    /** Wear devices report the OS of the phone they are paired with; phones have none. */
    public static String getConnectedOS(Context context) {
        // Phones return null without reading the setting.
        if (!isAndroidWear(context)) {
            return null;
        }
        return Settings.Global.getString(context.getContentResolver(), "paired_device_os_type");
    }

    public static int getStandByBucket(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Standby buckets exist from Android P; below it, or without the service, 0 is returned.
        if (usm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        return usm.getAppStandbyBucket();
    }

    public static boolean isNotificationVisible(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        // getActiveNotifications lists only this app's notifications, so ids belonging to other
        // apps never match.
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWindowOverlayOpAllowed(Context context) {
        // Below Android M the overlay permission is granted at install, so true is returned
        // without a check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @SuppressWarnings("deprecation")
    public static Signature[] getSignature(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for an unknown package; the flag is deprecated, hence the
        // suppressed warning.
        return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
