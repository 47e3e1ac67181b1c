/*
 * Checks a server for a newer build of the billing package and installs it through a
 * PackageInstaller session. checkSelfUpdate first stores the activity, device info and callback on
 * the instance, then buildUpdateCheckUri reads them to compose a query of device, network and
 * version fields, and the request runs on a background thread. getUpdateCheckResult pulls the
 * result code out of the server's XML reply, and installSilentUpdate opens an install session
 * whose work goes on in another thread. The other static helpers supply hashed device ids, ABI and
 * oneui values, the install-status IntentSender and dialog dismissal.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.StringHelpers;

import app.dialog.CustomDialogFragment;

import com.sec.android.app.billing.unifiedpayment.info.DeviceInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.helpers.CommonHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instance fields are shared state between calls: checkSelfUpdate fills activity, deviceInfo and
 * responseCallback, buildUpdateCheckUri sets updateCheckUrl and reads countryCode,
 * installSilentUpdate sets packageInstaller, and dismissDialogs reads both dialog fields.
 */
public final class InstallUpdateUtil {
    public Activity activity;
    public final String countryCode;
    public DeviceInfo deviceInfo;
    public String deviceKey;
    public String sessionKey;
    public String updateCheckUrl;
    public ProgressDialog progressDialog;
    public PackageInstaller packageInstaller;
    public boolean pending = false;
    public IResponseCallback responseCallback = null;
    public CustomDialogFragment dialogFragment = null;

    public InstallUpdateUtil(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * util.activity must already be set, since the installer comes from its package manager. If
     * createSession throws, sessionId stays -1 and that value is what InstallSessionRunnable
     * receives. The session work runs on a new thread, so this method returns at once.
     */
    public static void installSilentUpdate(InstallUpdateUtil util) {
        CommonHelpers.logInfo("[PackageInstallUtil] installNewSilentUpdate, L OS or higher");
        util.packageInstaller = util.activity.getPackageManager().getPackageInstaller();
        CommonHelpers.logInfo("[PackageInstallUtil] createSession");
        // Full install, internal storage only
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
        sessionParams.setInstallLocation(1);
        // Ties the session to the billing package name.
        sessionParams.setAppPackageName("com.sec.android.app.billing");
        int sessionId = -1;
        try {
            sessionId = util.packageInstaller.createSession(sessionParams);
        } catch (IOException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] createSession, IOException");
        }
        InstallSessionRunnable runnable = new InstallSessionRunnable(util, sessionId);
        new Thread(runnable).start();
    }

    /**
     * The requestCode tells PendingIntents apart. With FLAG_UPDATE_CURRENT, a second call with the
     * same code reuses the existing one and replaces its extras. The install_complete broadcast is
     * limited to this app's package. The method returns null only when getBroadcast yields null.
     */
    public static IntentSender createIntentSender(Activity activity, int requestCode) {
        CommonHelpers.logInfo("[PackageInstallUtil] createIntentSender");
        // Mutable, so the installer can fill in the status extras
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, new Intent("install_complete").setPackage(activity.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (pendingIntent != null) {
            return pendingIntent.getIntentSender();
        }
        return null;
    }

    /**
     * Null-safe: a dialog that is already hidden is left alone.
     */
    public static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns "no" below API 21, where the ABI lists don't exist. It returns "64" whenever any
     * 64-bit ABI is listed, even if 32-bit code also runs, "32" for 32-bit-only devices, and "ex"
     * when both lists are empty.
     */
    public static String getAbiType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "no";
        }
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return "64";
        }
        if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return "32";
        }
        return "ex";
    }

    /**
     * Returns the MD5 digest of value as single-line Base64 (flag 2 is NO_WRAP), or "" if the
     * charset or algorithm is unavailable. value must be non-null.
     */
    public static String getHash(String value) {
        CommonHelpers.logInfo("[PackageInstallUtil] getHash");
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // ISO-8859-1 gives one byte per char, so value.length() equals the byte count and the
            // whole string is digested.
            messageDigest.update(value.getBytes("iso-8859-1"), 0, value.length());

            return Base64.encodeToString(messageDigest.digest(), 2);

        } catch (UnsupportedEncodingException e) {
            CommonHelpers.logInfo("[PackageInstallUtil] getHash, UnsupportedEncodingException");
            return "";
        } catch (NoSuchAlgorithmException e) {
            CommonHelpers.logInfo("[PackageInstallUtil] getHash, NoSuchAlgorithmException");
            return "";
        }
    }

    /**
     * Reads the system property as an int. The result is -1 when the property is absent, below API
     * 24, or when the read throws; the catch takes any exception, not only the kind its log names.
     */
    public static int getOneUiVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return SemSystemProperties.getInt("ro.build.version.oneui", -1);
            } catch (Exception e) {
                CommonHelpers.logInfo("[PackageInstallUtil] getOneUIVersion, NullPointerException");
            }
        }
        return -1;
    }

    /**
     * Takes the first usable id in this order: getPrimaryImei on API 34+, getImei on 26–33,
     * getDeviceId below that. If that is null or empty, it falls back to the build serial unless
     * that is empty or "unknown". The chosen id is returned hashed by getHash. "" comes back when
     * nothing is usable, or when reading throws a SecurityException or a NullPointerException (for
     * example when getSystemService returns null).
     */
    public static String getPrimaryUniqueId(Activity activity) {
        String imei;
        String idString2;
        CommonHelpers.logInfo("[PackageInstallUtil] getPrimaryUniqueId");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService("phone");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                imei = telephonyManager.getPrimaryImei();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();

            } else {
                imei = telephonyManager.getDeviceId();
            }

            if (imei == null || imei.length() <= 0) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    idString2 = Build.getSerial();

                } else {
                    idString2 = Build.SERIAL;
                }
                if (idString2 == null || idString2.length() <= 0 || "unknown".equals(idString2)) {
                    return "";
                }
                return getHash(idString2);
            }
            return getHash(imei);
        } catch (SecurityException e) {
            CommonHelpers.logInfo("[PackageInstallUtil] getPrimaryUniqueId, SecurityException");
            return "";
        } catch (NullPointerException e) {
            CommonHelpers.logInfo("[PackageInstallUtil] getPrimaryUniqueId, NullPointerException");
            return "";
        }
    }

    /**
     * Walks every start tag, keeping the text of the last resultCode, resultMsg, versionCode and
     * versionName seen; only resultCode is returned and the rest are just logged. For example,
     * "<r><resultCode>0</resultCode></r>" returns "0". A null xml is parsed as an empty string.
     * Because resultCode is declared outside the try, an exception thrown after the tag was read
     * still returns the value read; otherwise the result is null.
     */
    public static String getUpdateCheckResult(String xml) {
        CommonHelpers.logInfo("[PackageInstallUtil] getUpdateCheckResult");
        String resultMsg = null;
        String resultCode = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();

            pullParser.setInput(new StringReader(xml != null ? xml : ""));
            String versionCode = null;
            String versionName = null;
            // 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = pullParser.getEventType(); eventType != 1; eventType = pullParser.next()) {
                if (eventType == 2) {
                    if ("resultCode".equals(pullParser.getName())) {
                        resultCode = pullParser.nextText();
                    } else if ("resultMsg".equals(pullParser.getName())) {
                        resultMsg = pullParser.nextText();
                    } else if ("versionCode".equals(pullParser.getName())) {
                        versionCode = pullParser.nextText();
                    } else if ("versionName".equals(pullParser.getName())) {
                        versionName = pullParser.nextText();
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[PackageInstallUtil] getUpdateCheckResult, resultCode = ");
            sb.append(resultCode);
            sb.append(", resultMsg = ");
            sb.append(resultMsg);
            sb.append(", versionCode = ");
            sb.append(versionCode);
            sb.append(", versionName = ");
            sb.append(versionName);
            CommonHelpers.logInfo(sb.toString());
            return resultCode;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] getUpdateCheckResult, XmlPullParserException");
        } catch (IOException e2) {
            e2.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] getUpdateCheckResult, IOException");
        } catch (NullPointerException e3) {
            e3.printStackTrace();
            CommonHelpers.logError("[PackageInstallUtil] getUpdateCheckResult, NullPointerException");
        }
        return resultCode;
    }

    /**
     * Compares against four service ids ignoring case. It returns true only when one matches and
     * packageName is not the store package; any other id gives false. appServiceId must be
     * non-null because equalsIgnoreCase is called on it, while a null packageName simply counts as
     * not the store package.
     */
    public static boolean isSelfUpdate(String packageName, String appServiceId) {
        CommonHelpers.logInfo("[PackageInstallUtil] isSelfUpdate, appServiceId = " + appServiceId + ", packageName = " + packageName);


        if (appServiceId.equalsIgnoreCase("<APP_SERVICE_ID_1>")
                || appServiceId.equalsIgnoreCase("<APP_SERVICE_ID_2>")
                || appServiceId.equalsIgnoreCase("<APP_SERVICE_ID_3>")
                || appServiceId.equalsIgnoreCase("<APP_SERVICE_ID_4>")) {
            return !"com.sec.android.app.samsungapps".equals(packageName);
        }

        return false;
    }

    /**
     * The assignments must come first, because buildUpdateCheckUri reads this.activity and
     * this.deviceInfo. The request runs on a new thread with a GearServiceConnection built on this
     * instance, so this method returns before any reply arrives.
     */
    public final void checkSelfUpdate(Activity activity, IResponseCallback responseCallback, DeviceInfo deviceInfo, String version) {
        StringHelpers.logInfo("[PackageInstallUtil] checkSelfUpdate, libraryVersion = ", version);
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.responseCallback = responseCallback;
        Uri.Builder uri = buildUpdateCheckUri(version);
        RequestRunnable task = new RequestRunnable(this.activity, String.valueOf(uri), "", new GearServiceConnection(this, 0));
        new Thread(task).start();
    }

    public final Uri.Builder buildUpdateCheckUri(String version) {
        // The stub.server.url system property overrides the base address; otherwise the default is
        // used.
        this.updateCheckUrl = System.getProperty("stub.server.url", "https://updates.example") + "/stub/stubUpdateCheck.as";
        String mcc = this.deviceInfo.getMcc();
        String mnc = this.deviceInfo.getMnc();
        String csc = this.deviceInfo.getCsc();
        Uri.Builder buildUpon = Uri.parse(this.updateCheckUrl).buildUpon();
        buildUpon.appendQueryParameter("appId", "com.sec.android.app.billing");
        buildUpon.appendQueryParameter("callerId", "com.sec.android.app.billing");
        // This is string concatenation, not arithmetic: version "1234" becomes "12340000".
        // callerVersion below gets the same value.
        buildUpon.appendQueryParameter("versionCode", version + "0000");
        // getPrimaryUniqueId already hashes the id, and it may be "". The result then goes through
        // CommonHelpers.encImei together with the build serial.
        buildUpon.appendQueryParameter("encImei", CommonHelpers.encImei(getPrimaryUniqueId(this.activity), Build.SERIAL));
        buildUpon.appendQueryParameter("deviceId", this.deviceInfo.getDeviceID());
        // Wall-clock time minus uptime gives the boot time in epoch milliseconds. For example, now
        // = 1,700,000 with 500,000 since boot gives 1,200,000.
        buildUpon.appendQueryParameter("systemId", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        buildUpon.appendQueryParameter("callerVersion", version + "0000");
        buildUpon.appendQueryParameter("abiType", getAbiType());
        buildUpon.appendQueryParameter("extuk", Settings.Secure.getString(this.activity.getContentResolver(), "android_id"));
        // Sent as decimal text, so an unknown version goes out as "-1".
        buildUpon.appendQueryParameter("oneUiVersion", String.format("%d", Integer.valueOf(getOneUiVersion())));
        // mcc and mnc travel together: if either one is missing, both are sent empty.
        if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            buildUpon.appendQueryParameter("mcc", "");
            buildUpon.appendQueryParameter("mnc", "");
        } else {
            buildUpon.appendQueryParameter("mcc", mcc);
            buildUpon.appendQueryParameter("mnc", mnc);
        }
        // An empty or null csc is sent as the literal NONE rather than blank.
        if (!TextUtils.isEmpty(csc)) {
            buildUpon.appendQueryParameter("csc", csc);
        } else {
            buildUpon.appendQueryParameter("csc", "NONE");
        }
        buildUpon.appendQueryParameter("cc", this.countryCode);
        buildUpon.appendQueryParameter("sdkVer", this.deviceInfo.getOsVersion());
        buildUpon.appendQueryParameter("pd", "0");
        return buildUpon;
    }

    /**
     * Unlike dismissProgress, this dismisses the progress dialog without checking isShowing. The
     * fragment's dialog is dismissed only when the fragment has created one.
     */
    public final void dismissDialogs() {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        DialogFragment dialogFragment = this.dialogFragment;
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            this.dialogFragment.getDialog().dismiss();
        }
    }
}
