/*
 * Gathers static helpers for the payment screens: device, locale, network and package queries,
 * reflection-based JSON serialization of model objects, a shared per-app property store, web view
 * dark-mode syncing and clearing of the stored recent payment. The only shared state is
 * propertyMap. setProperty, getProperty and removeProperty all lock on it, so a value can be read
 * only after setProperty for the same app id, and every key of an app disappears once
 * removeProperty drops that id. getLanguage combines getLanguageCode and getCountryCode. Many
 * failures are logged through CommonHelpers and turned into a neutral return such as "", 0, -1 or
 * false instead of being thrown.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.StringHelpers;

import com.google.gson.JsonSyntaxException;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;

import compat.ui.TextCompat;
import compat.ui.ViewCompat;

import org.slf4j.helpers.CommonHelpers;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonUtil {
    /**
     * Maps an app id to that app's own key-to-value map, which setProperty creates on first use.
     * Every access is wrapped in synchronized on this map. It uses raw types, so keys and values
     * are cast to String when read.
     */
    public static final HashMap propertyMap = new HashMap<>();

    /**
     * True only when the sign-in package is installed and its versionCode is at least 200000; for
     * example 199999 gives false. A missing package is caught and also gives false.
     */
    public static boolean isSignInVersionValid(BaseActivity baseActivity) {
        try {
            if (baseActivity.getPackageManager().getPackageInfo("com.osp.app.signin", 128).versionCode >= 200000) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CommonHelpers.logInfo("[CommonUtil] NameNotFoundException");
            return false;
        }
    }

    /**
     * Walks only the fields declared by the object's runtime class, so inherited fields are not
     * serialized, while static fields are included with instance ones. Null fields are left out,
     * and String and Long values are stored as they are. Arrays become JSONArrays. Any other
     * value, other boxed numbers included, is serialized by calling this method on it again.
     * Access and JSON errors propagate to the caller.
     */
    public static JSONObject convertObjectToJSONObject(Object obj) throws IllegalAccessException, JSONException {
        CommonHelpers.logInfo("[CommonUtil] convertObjectToJSONObject");
        JSONObject jSONObject = new JSONObject();
        for (Field field : obj.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            String name = field.getName();
            Object fieldValue = field.get(obj);
            // CREATOR is skipped by name, which keeps a Parcelable's static creator out of the
            // output.
            if (!name.equals("CREATOR")) {
                if (fieldValue != null) {
                    if ((fieldValue instanceof String) || (fieldValue instanceof Long)) {
                        jSONObject.put(name, fieldValue);
                    } else if (fieldValue instanceof Object[]) {
                        Object[] elements = (Object[]) field.get(obj);
                        if (elements != null) {
                            JSONArray jSONArray = new JSONArray();
                            for (Object element : elements) {
                                // Inside arrays, strings are kept as they are, null elements are
                                // dropped so the JSONArray can be shorter than the field, and
                                // every other element is converted recursively; e.g. {"a", null,
                                // item} becomes ["a", {item's fields}].
                                if (!(element instanceof String)) {
                                    if (element == null) {
                                        continue;
                                    }
                                    element = convertObjectToJSONObject(element);
                                }
                                jSONArray.put(element);
                            }
                            jSONObject.put(name, jSONArray);
                        }
                    } else {
                        jSONObject.put(name, convertObjectToJSONObject(fieldValue));
                    }
                }
            }
        }
        return jSONObject;
    }

    /**
     * Returns the JSON text built by convertObjectToJSONObject, or null when any exception is
     * thrown during the walk, so callers must handle null.
     */
    public static String convertObjectToString(Object obj) {
        CommonHelpers.logInfo("[CommonUtil] convertObjectToString");
        try {
            return convertObjectToJSONObject(obj).toString();
        } catch (Exception e) {
            e.printStackTrace();
            CommonHelpers.logError("[CommonUtil] convertObjectToString, Exception");
            return null;
        }
    }

    /**
     * Joins every key and value as key=value pairs separated by "&", in the order the key iterator
     * yields them. Values are written through toString with no URL encoding, so {"a":1,"b":"x y"}
     * gives "a=1&b=x y", and an empty object gives "".
     */
    public static String convertJSONObjectToUrl(JSONObject jSONObject) {
        CommonHelpers.logInfo("[CommonUtil] convertoJSONObjectToUrl");
        StringBuilder sb = new StringBuilder("");
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            try {
                String next = keys.next();
                sb.append(next);
                sb.append("=");
                sb.append(jSONObject.get(next).toString());
                if (keys.hasNext()) {
                    sb.append("&");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Clears the stored RECENT_PAYMENT_INFO preference when str describes the same payment as the
     * stored value. Both are pipe-separated, with the first part naming the payment and the second
     * the card, as the log messages call them. An empty str or an empty stored value only logs and
     * changes nothing.
     */
    public static void deletePaymentInfo(Context context, String str) {
        StringBuilder sb;
        if (TextUtils.isEmpty(str)) {
            sb = new StringBuilder("[CommonUtil] recentPaymentInfo ");
            str = "webpaymentInfo null";
        } else {
            String[] split = str.split("\\|");
            String recentPaymentInfo = CommonHelpers.getStringPreference(context, "RECENT_PAYMENT", "RECENT_PAYMENT_INFO");
            if (!TextUtils.isEmpty(recentPaymentInfo)) {
                boolean isDelete = false;
                String[] split2 = recentPaymentInfo.split("\\|");
                if (split2 != null && split2.length > 0 && split != null && split.length > 0 && !TextUtils.isEmpty(split2[0]) && !TextUtils.isEmpty(split[0]) && split2[0].equalsIgnoreCase(split[0])) {
                    CommonHelpers.logInfo("[CommonUtil] deletePaymentInfo same payment");
                    // Once the first parts are non-empty and equal ignoring case, a missing or
                    // empty second part on either side still deletes; otherwise the second parts
                    // must match ignoring case. With stored "PAY|1234", the input "pay|1234"
                    // deletes, "pay" deletes and "pay|9999" keeps.
                    if (split2.length <= 1 || split.length <= 1 || TextUtils.isEmpty(split2[1]) || TextUtils.isEmpty(split[1])) {
                        isDelete = true;
                    } else if (split2[1].equalsIgnoreCase(split[1])) {
                        CommonHelpers.logInfo("[CommonUtil] deletePaymentInfo same cardInfo");
                        isDelete = true;
                    }
                }
                StringBuilder sb2 = new StringBuilder("[CommonUtil] deletePaymentInfo isDelete : ");
                sb2.append(isDelete);
                CommonHelpers.logInfo(sb2.toString());
                if (isDelete) {
                    // Clearing writes "", which the isEmpty check above treats on a later call the
                    // same as no stored payment.
                    CommonHelpers.setStringPreference(context, "RECENT_PAYMENT", "RECENT_PAYMENT_INFO", "");
                    return;
                }
                return;
            }
            // Reached only when nothing is stored. sb and str are reused so the shared log call
            // below prints "recentPaymentInfo null", or "recentPaymentInfo webpaymentInfo null"
            // for empty input.
            sb = new StringBuilder("[CommonUtil] recentPaymentInfo ");
            str = "null";
        }
        sb.append(str);
        CommonHelpers.logInfo(sb.toString());
    }

    /**
     * Autofill settings are applied only above API 25, since the autofill framework exists from
     * API 26. Any exception is logged and the web view keeps its default.
     */
    public static void disableAutofill(WebView webView) {
        if (Build.VERSION.SDK_INT > 25) {
            try {
                ViewCompat.setImportantForAutofill(webView);
            } catch (Exception e) {
                StringHelpers.appendAndLogError(e, new StringBuilder("[CommonUtil] disableAutofill: "));
            }
        }
    }

    /**
     * Reads the country of the primary locale in the activity's configuration, using the locale
     * list from API 24 on and the single locale field before that. Returns "" when the resources,
     * configuration or locale are missing, or when an exception is logged; an en-US device gives
     * "US".
     */
    public static String getCountryCode(Activity activity) {
        String country;
        CommonHelpers.logInfo("[CommonUtil] getCountryCode");
        String countryCode = "";
        try {
            if (activity.getResources() != null) {
                if (activity.getResources().getConfiguration() != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (activity.getResources().getConfiguration().getLocales() != null && TextCompat.getPrimaryLocale(activity.getResources().getConfiguration().getLocales()) != null) {
                            country = TextCompat.getPrimaryLocale(activity.getResources().getConfiguration().getLocales()).getCountry();
                        } else {
                            country = countryCode;
                        }
                    } else {
                        if (activity.getResources().getConfiguration().locale != null) {
                            country = activity.getResources().getConfiguration().locale.getCountry();
                        } else {
                            country = countryCode;
                        }
                    }
                    if (country != null) {
                        countryCode = country;
                    }
                    return countryCode;
                }
            }
        } catch (Exception e) {
            StringHelpers.appendMessageAndLogError(e, new StringBuilder("[CommonUtil] getCountryCode"));
        } catch (Throwable th) {
            throw th;
        }
        return "";
    }

    /**
     * Height in pixels of the default display, taken from DisplayMetrics. Returns 0 when the
     * lookup throws, including when the window manager is null.
     */
    public static int getDisplayHeight(Context context) {
        CommonHelpers.logInfo("[CommonUtil] getDisplayHeight");
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        int i = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            i = displayMetrics.heightPixels;
            return i;
        } catch (Exception e) {
            CommonHelpers.logInfo("[CommonUtil] getDisplayHeight, Exception " + e);
            return i;
        }
    }

    public static String getIpAddress() {
        CommonHelpers.logInfo("[CommonUtil] getIPAddress");
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                for (Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                        return nextElement.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            CommonHelpers.logError("[CommonUtil] getIPAddress, SocketException");
        }
        return "";
    }

    /**
     * Builds "<language>_<country>", e.g. "en_US". When the country is unknown, the result ends
     * with the underscore, as in "en_".
     */
    public static String getLanguage(Activity activity) {
        CommonHelpers.logInfo("[CommonUtil] getLanguage");
        String languageCode = getLanguageCode(activity);
        String countryCode = getCountryCode(activity);
        // The Filipino code "fil" is swapped for "tl", so a Philippines locale gives "tl_PH".
        if ("fil".equals(languageCode)) {
            CommonHelpers.logInfo("[CommonUtil] setLanguageIfEmpty, 'fil' for Tagalog");
            languageCode = "tl";
        }
        return languageCode + "_" + countryCode;
    }

    /**
     * Uses the same locale source as getCountryCode but returns the language, e.g. "en". Returns
     * "" when the resources, configuration or locale are missing, or when an exception is logged.
     */
    public static String getLanguageCode(Activity activity) {
        CommonHelpers.logInfo("[CommonUtil] getLanguageCode");
        String languageCode = "";
        if (activity.getResources() != null) {
            if (activity.getResources().getConfiguration() != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (activity.getResources().getConfiguration().getLocales() != null && TextCompat.getPrimaryLocale(activity.getResources().getConfiguration().getLocales()) != null) {
                            languageCode = TextCompat.getPrimaryLocale(activity.getResources().getConfiguration().getLocales()).getLanguage();
                        }
                    } else {
                        if (activity.getResources().getConfiguration().locale != null) {
                            languageCode = activity.getResources().getConfiguration().locale.getLanguage();
                        }
                    }
                    return languageCode != null ? languageCode : "";
                } catch (Exception e) {
                    StringHelpers.appendMessageAndLogError(e, new StringBuilder("[CommonUtil] getLanguageCode"));
                    return "";
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
        return "";
    }

    /**
     * The name of the device's account of the sign-in app's type ("com.osp.app.signin"), or "" when
     * none is signed in.
     */
    public static String getAccountName(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
        return accounts.length == 0 ? "" : accounts[0].name;
    }

    /**
     * Version code of this app's own package, or -1 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException unused) {
            return -1;
        }
        if (packageInfo == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the long version code is cast to int, which keeps only its low 32 bits.
            return (int) packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    /**
     * Returns "0" when the active network is a connected Wi-Fi network. In every other case,
     * including no ConnectivityManager or no active network, it returns the global "mobile_data"
     * setting string, which is null when that setting is absent.
     */
    public static String getNetworkStatus(Context context) {
        CommonHelpers.logInfo("[CommonUtil] getNetworkStatus");
        CommonHelpers.logInfo("[CommonUtil] isWifiConnected");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // type 1 is ConnectivityManager.TYPE_WIFI
            if (networkInfo != null && networkInfo.getType() == 1 && networkInfo.isConnected()) {
                CommonHelpers.logInfo("[CommonUtil] getNetworkStatus, Wifi ON");
                return "0";
            }
        }
        return Settings.Global.getString(context.getContentResolver(), "mobile_data");
    }

    /**
     * Multiplies by the display density and truncates toward zero; 10 dp at density 2.625 is
     * 26.25, returned as 26.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (((float) dp) * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the value setProperty stored for this app id and key. Returns "" when the app id or
     * key is unknown, and for an empty key, since an empty stored key is never matched. Returns
     * null when null was stored under a key that is found.
     */
    public static String getProperty(String appId, String key) {
        StringHelpers.logInfo("[CommonUtil] getProperty key : ", key);
        synchronized (propertyMap) {
            Map map = (Map) propertyMap.get(appId);
            if (map != null) {
                for (String storedKey : (Set<String>) map.keySet()) {
                    if (!TextUtils.isEmpty(storedKey) && storedKey.equals(key)) {
                        return (String) map.get(key);
                    }
                }
            }
            CommonHelpers.logWarning("[CommonUtil] getProperty is empty : ");
            return "";
        }
    }

    /**
     * SIM operator string from TelephonyManager, the MCC and MNC digits when a SIM is ready.
     * Returns "" when that string is null or the lookup throws.
     */
    public static String getSimOperator2(Activity activity) {
        CommonHelpers.logInfo("[CommonUtil] getSimOperator");
        String operator = "";
        try {
            String simOperator = ((TelephonyManager) activity.getSystemService("phone")).getSimOperator();
            if (simOperator != null) {
                operator = simOperator;
            }
        } catch (Exception e) {
            CommonHelpers.logInfo("[CommonUtil] getSimOperator" + e.toString());
        } catch (Throwable th) {
            throw th;
        }
        return operator;
    }

    /**
     * Returns the device's current UTC offset as "+HHMM" or "-HHMM", e.g. "+0530" or "-0800".
     */
    public static String getTimeOffset() {
        CommonHelpers.logInfo("[CommonUtil] getTimeOffset");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        if (calendar == null) {
            return "+0000";
        }
        // The formatter carries no time zone of its own, so "Z" prints the default zone's offset
        // at the calendar's instant; the calendar's GMT zone only supplies the current time.
        String offset = new SimpleDateFormat("Z", Locale.ENGLISH).format(calendar.getTime());
        // Only a sign followed by exactly four digits passes; any other text falls back to
        // "+0000".
        if (Pattern.compile("^\\+([0-9]{2})([0-9]{2})$|^\\-([0-9]{2})([0-9]{2})$").matcher(offset).find()) {
            return offset;
        }
        return "+0000";
    }

    /**
     * Parses str as a JSON object and returns its checkoutUserId string. A JSONException
     * (malformed text or no such key) or a NullPointerException is logged and gives "".
     */
    public static String getCheckoutUserId(String str) {
        StringHelpers.logInfo("[CommonUtil] getUuidsResult", str);
        String str2 = "";
        try {
            return new JSONObject(str).getString("checkoutUserId");
        } catch (NullPointerException e) {
            e.printStackTrace();
            str = "[CommonUtil] getUuidsResult, NullPointerException";
        } catch (JSONException e2) {
            e2.printStackTrace();
            str = "[CommonUtil] getUuidsResult, JSONException";
        }
        CommonHelpers.logError(str);
        return str2;
    }

    /**
     * True only when the night bits of uiMode equal UI_MODE_NIGHT_YES; night-no and undefined both
     * give false.
     */
    public static boolean isDarkMode(Context context) {
        int i = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return i == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A device takes payments requested from the user's other devices when the app on it declares
     * a receiver for the payment-info push action (MDE_GET_PAYMENTINFO).
     */
    public static boolean isMdeTarget(Context context) {
        Intent intent = new Intent("com.sec.android.app.billing.mde.MDE_GET_PAYMENTINFO");
        intent.setPackage(context.getPackageName());
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    /** True when this process runs as the device owner (user 0), not as a guest or another user. */
    public static boolean isOwner() {
        return Process.myUserHandle().equals(UserHandle.getUserHandleForUid(0));
    }

    /**
     * packageName must not be null, because concat runs outside the try. Any lookup exception counts as
     * not installed.
     */
    public static boolean isPackageExist(Activity activity, String packageName) {
        CommonHelpers.logInfo("[CommonUtil] isPackageExist, packageName = ".concat(packageName));
        try {
            activity.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 128);
            CommonHelpers.logInfo("[CommonUtil] isPackageExist, package exist");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonHelpers.logInfo("[CommonUtil] isPackageExist, package not exist");
            return false;
        }
    }

    /**
     * Estimates the screen diagonal in inches from the pixel sizes divided by densityDpi, and
     * treats 6.0 or more as a tablet. For example, 720×1280 at 320 dpi gives sides of 2.25 and 4.0
     * inches and a diagonal of about 4.59, so the result is false. Exceptions are printed and give
     * false.
     */
    public static boolean isTabletMode(Context context) {
        boolean isTablet = false;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            double pow = Math.pow(((double) displayMetrics.widthPixels) / ((double) displayMetrics.densityDpi), 2.0d);
            double pow2 = Math.pow(((double) displayMetrics.heightPixels) / ((double) displayMetrics.densityDpi), 2.0d);
            double screenDiagonal = Math.sqrt(pow + pow2);
            CommonHelpers.logInfo("[CommonUtil] isTabletMode, screenDiagonal " + screenDiagonal);
            if (screenDiagonal >= 6.0d) {
                isTablet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTablet;
    }

    /**
     * Null or empty input counts as valid. Only a JsonSyntaxException from CommonHelpers.parseJson gives false.
     */
    public static boolean isValidJsonFormat(String json) {
        CommonHelpers.logInfo("[CommonUtil] isValidJsonFormat");
        if (!TextUtils.isEmpty(json)) {
            try {
                CommonHelpers.parseJson(json);
            } catch (JsonSyntaxException unused) {
                StringBuilder sb = new StringBuilder("[CommonUtil] value : ");
                if (json == null) {
                    json = "";
                }
                sb.append(json);
                sb.append(" is malformed format.");
                CommonHelpers.logError(sb.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the whole key map of appId. An empty or unknown appId only logs a warning.
     */
    public static void removeProperty(String appId) {
        StringHelpers.logInfo("[CommonUtil] removeProperty appId : ", appId);
        synchronized (propertyMap) {
            for (String storedAppId : (Set<String>) propertyMap.keySet()) {
                if (!TextUtils.isEmpty(storedAppId) && storedAppId.equals(appId)) {
                    // Returning right after the removal keeps the for-each iterator from advancing
                    // over a changed map, which would throw ConcurrentModificationException.
                    propertyMap.remove(storedAppId);
                    CommonHelpers.logInfo("[CommonUtil] removeProperty : " + storedAppId);
                    CommonHelpers.logInfo("[CommonUtil] PAYMENT_MAP size : " + propertyMap.size());
                    return;
                }
            }
            CommonHelpers.logWarning("[CommonUtil] can't removeProperty, due to empty : " + appId);
        }
    }

    /**
     * Does nothing unless context, window and webView are all non-null. On API 21 and later it
     * colors the status and navigation bars from the dark or light resource and sets the decor
     * view's UI visibility flags. It then calls window.android.setDarkModeStatus in the page
     * through a javascript: URL.
     */
    public static void setDarkModeStatus(Context context, Window window, WebView webView) {
        if (!(context == null || window == null || webView == null)) {
            boolean isDarkMode = isDarkMode(context);
            if (Build.VERSION.SDK_INT >= 21) {
                Resources resources = context.getResources();
                if (isDarkMode) {
                    window.setStatusBarColor(resources.getColor(R.color.navigation_bar_dark));
                    window.setNavigationBarColor(context.getResources().getColor(R.color.navigation_bar_dark));
                    window.getDecorView().setSystemUiVisibility(0);
                } else {
                    window.setStatusBarColor(resources.getColor(R.color.navigation_bar_light));
                    window.setNavigationBarColor(context.getResources().getColor(R.color.navigation_bar_light));
                    window.getDecorView().setSystemUiVisibility(8208);
                }
            }
            CommonHelpers.logInfo("[CommonUtil] setDarkModeStatus, Black = " + window.getDecorView().getSystemUiVisibility());
            // The flag is sent as quoted text 'true' or 'false', so the page function receives a
            // string, not a boolean.
            StringBuilder sb = new StringBuilder("javascript:window.android.setDarkModeStatus('");
            sb.append(String.valueOf(isDarkMode));
            sb.append("')");
            webView.loadUrl(sb.toString());
        }
    }

    /**
     * Stores value under key in appId's map, creating that map on first use; a later call with the
     * same key replaces the value. Holding the lock on propertyMap makes creating the map and
     * putting the value one step for concurrent callers.
     */
    public static void setProperty(String appId, String key, String value) {
        StringHelpers.logInfo("[CommonUtil] setProperty key : ", key);
        synchronized (propertyMap) {
            Map map = (Map) propertyMap.get(appId);
            if (map == null) {
                map = new HashMap();
                propertyMap.put(appId, map);
            }
            map.put(key, value);
        }
    }
}
