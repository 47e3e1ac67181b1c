/*
 * Fills one shared ServerConfig with device details and the store server address: a salted SHA-256
 * of a device identifier, the sales code, SIM MCC and MNC, model, serial, network type and
 * language. collectDeviceInfo writes these fields in a fixed order of steps. The IMEI, serial,
 * hash, sales-code and network lookups catch their own exceptions and keep a default value.
 * isLegacyCarrier reads the mcc that collectDeviceInfo stored, so its answer depends on that
 * method having run. Device ID, sales code, MCC and MNC are cleared and read again on each call,
 * while model, serial and network type are filled only while still empty.
 */
package app.iap.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import account.signin.DateFormatHolder;
import androidx.appcompat.app.StringHelpers;
import app.payment.util.PaymentUtil;
import compat.ui.ViewCompat;
import zalvalia.payment.ServerConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

public abstract class DeviceInfoCollector {

    /**
     * Single process-wide instance that every collectDeviceInfo call overwrites in place, so
     * readers see whatever the last call stored.
     */
    public static final ServerConfig deviceInfo = new ServerConfig();

    // True on platform builds below SEP 140100 when the SIM's MCC is 440 or 441.
    public static boolean isLegacyCarrier() {
        // The property is read as a string with "0" as its default, so a missing property counts
        // as below the threshold. A non-numeric value would make parseInt throw
        // NumberFormatException.
        if (
                Integer.parseInt(SemSystemProperties.get("ro.build.version.sep", "0")) < 140100
                        && ("440".equals(deviceInfo.mcc) || "441".equals(deviceInfo.mcc))
        ) {
            return true;
        }
        return false;
    }

    /**
     * Steps run in this order: device ID, then its hash, then sales code, SIM codes, model,
     * serial, network type and language. The hash step reads the ID written just before it.
     */
    public static void collectDeviceInfo(Context context) {

        // Clearing these fields means the guarded branches below for device ID, sales code and SIM
        // codes run on every call instead of keeping an earlier result.
        deviceInfo.deviceId = "";
        deviceInfo.csc = "";
        // The store's address: the setting iap.server.url when it is set, its host and port then
        // going as the Host header.
        String server = System.getProperty("iap.server.url");
        deviceInfo.url = server == null ? "https://iap.store.example/iap/api/" : server;
        deviceInfo.host = server == null ? "" : Uri.parse(server).getAuthority();
        deviceInfo.mcc = "";
        deviceInfo.mnc = "";

        if (TextUtils.isEmpty(deviceInfo.deviceId)) {
            String imei = "";

            // On API 30 and later, when neither phone-state permission is granted, a fixed ID is
            // used and no telephony call is made. If either permission is granted, the IMEI path
            // runs.
            if (
                            (Build.VERSION.SDK_INT >= 30) &&
                            (
                                    PlatformCompat.checkReadPhoneStatePermission(context) != PackageManager.PERMISSION_GRANTED &&
                                            PlatformCompat.checkReadPrivilegedPhoneStatePermission(context) != PackageManager.PERMISSION_GRANTED
                                    )
            ) {

                imei = "000000000";

            } else {

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Both exceptions are logged and swallowed, which leaves imei at its empty start
                // value. A null result is also treated as empty by TextUtils.isEmpty, so the
                // serial fallback takes over in all of these cases.
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        imei = ViewCompat.getImei(telephonyManager);
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }
                } catch (SecurityException e) {
                    Log.e("b", "getIMEI: SecurityException " + e);
                } catch (NullPointerException e) {
                    Log.e("b", "getIMEI: NullPointerException " + e);
                }

                if (TextUtils.isEmpty(imei)) {

                    String serial = "";
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            serial = Build.getSerial();
                        } else {
                            serial = Build.SERIAL;
                        }
                    } catch (SecurityException e) {
                        Log.e("b", "getSerial: SecurityException " + e);
                    } catch (NullPointerException e) {
                        Log.e("b", "getSerial: NullPointerException " + e);
                    }

                    // Fall back to the serial, then to the Android ID when the serial is unusable.
                    imei = serial;
                    // A null or empty serial, either all-zero string or "unknown" counts as
                    // unusable. The Android ID is then tried, and a fixed string is used if that
                    // is empty too.
                    if (TextUtils.isEmpty(serial) || "0000000000".equals(serial) || "00000000000".equals(serial) || "unknown".equals(serial)) {
                        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (TextUtils.isEmpty(imei)) {
                            imei = "00000000000";
                        }
                    }
                }

            }

            deviceInfo.deviceId = imei;
        }

        if (!TextUtils.isEmpty(deviceInfo.deviceId)) {
            String orgIMEI = deviceInfo.deviceId;
            String pk = "HASH_SALT_PLACEHOLDER";
            String PW = null;

            if (!TextUtils.isEmpty(orgIMEI)) {
                // The ID with pk appended is hashed. getBytes uses the platform default charset.
                String hash_input = StringHelpers.concat(orgIMEI, pk);

                MessageDigest sh;
                try {
                    sh = MessageDigest.getInstance("SHA-256");
                    sh.update(hash_input.getBytes());
                    byte byteData[] = sh.digest();

                    // Lower-case hex, two digits per byte.
                    StringBuffer SHA256HashCode = new StringBuffer();
                    for (int i = 0; i < byteData.length; i++) {
                        // Adding 0x100 forces three hex digits, and substring(1) drops the leading
                        // 1. Byte 0x0a gives 266, then "10a", then "0a". Byte -1 masks to 255,
                        // gives 511, "1ff", then "ff". The 32 digest bytes yield 64 characters.
                        SHA256HashCode.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
                    }
                    PW = SHA256HashCode.toString();
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
            }

            // If SHA-256 is unavailable, PW stays null, so hashedDeviceId is overwritten with null
            // rather than left at its old value.
            deviceInfo.hashedDeviceId = PW;
        }

        if (TextUtils.isEmpty(deviceInfo.csc)) {
            String salesCode = "WIFI";
            SimpleDateFormat[] formats = DateFormatHolder.dateFormats;
            // Reflection reaches the hidden SystemProperties.get(key, default). "WIFI" is both
            // that default and the value kept when the class loader is null or any listed
            // exception is thrown. get is static, so the receiver passed to invoke is ignored.
            try {
                ClassLoader cLoader = context.getClassLoader();
                if (cLoader != null) {
                    Class<?> spClass = cLoader.loadClass("android.os.SystemProperties");
                    Method method = spClass.getMethod("get", new Class[]{String.class, String.class});
                    salesCode = (String) method.invoke(spClass, "ro.csc.sales_code", "WIFI");

                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            deviceInfo.csc = salesCode;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (TextUtils.isEmpty(deviceInfo.mcc)) {
            String simOperator = telephonyManager.getSimOperator();
            // getSimOperator gives the MCC followed by the MNC. "12345" splits into mcc "123" and
            // mnc "45", while "123" alone gives an empty mnc. Null or fewer than three characters
            // clears both.
            if (simOperator == null || simOperator.length() < 3) {
                deviceInfo.mcc = "";
                deviceInfo.mnc = "";
            } else {
                if (simOperator.length() != 3) {
                    deviceInfo.mcc = simOperator.substring(0, 3);
                    deviceInfo.mnc = simOperator.substring(3, simOperator.length());
                } else {
                    deviceInfo.mcc = simOperator;
                    deviceInfo.mnc = "";
                }
            }
        }

        // model, serial and networkType are not cleared at the start, so they keep their first
        // values on later calls. replaceFirst takes a regex and strips only the first "VENDOR-".
        if (TextUtils.isEmpty(deviceInfo.model)) {
            deviceInfo.model = android.os.Build.MODEL.replaceFirst("VENDOR-", "");
        }
        if (TextUtils.isEmpty(deviceInfo.serial)) {
            deviceInfo.serial = Build.SERIAL;
        }
        // "0" means Wi-Fi is enabled and the supplicant state is COMPLETED. Anything else,
        // including a null WifiManager or any other exception, leaves "1".
        if (TextUtils.isEmpty(deviceInfo.networkType)) {
            String tempNetworkType = "1";
            try {
                WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (true == wfm.isWifiEnabled()) {
                    WifiInfo wInfo = wfm.getConnectionInfo();
                    if (wInfo != null) {
                        SupplicantState state = wInfo.getSupplicantState();
                        if (SupplicantState.COMPLETED == state) {
                            tempNetworkType = "0";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceInfo.networkType = tempNetworkType;
        }

        deviceInfo.languageCode = PaymentUtil.getLanguageCode(context);

        Log.i("b", "mcc = " + deviceInfo.mcc +
                ", mnc = " + deviceInfo.mnc +
                ", model = " + deviceInfo.model +
                ", network type = " + deviceInfo.networkType +
                ", url = " + deviceInfo.url +
                ", host = " + deviceInfo.host
        );
    }
}
