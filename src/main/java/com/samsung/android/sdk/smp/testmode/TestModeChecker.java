/*
 * Decides whether the device is registered as a test device and sets up SmpLog to match.
 * checkModeAndEnableLog picks one of two lookups: spsCheckMode asks SpsUtil for a test device
 * name, while nonSpsCheckMode first requires an installed register app whose signature digest
 * matches a built-in value and then queries that app's content provider with the app id. A
 * successful lookup stores the device nickname in static state, which isTestMode and
 * getDeviceNickname read. The result has three levels, because it also depends on whether the file
 * log can be written.
 */
package com.samsung.android.sdk.smp.testmode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.spsclient.SpsUtil;

import java.security.MessageDigest;
import java.util.Arrays;

public class TestModeChecker {
    /**
     * Mode codes returned by checkModeAndEnableLog; the two test values differ only in whether the
     * file log can be written.
     */
    private final static int TEST_MODE = 2;
    private final static int TEST_MODE_BUT_NOT_WRITABLE = 1;
    private final static int NOT_TEST_MODE = 0;
    private static final String TAG = "TestModeChecker";
    /**
     * Set as soon as a check starts, even if no test mode is found, so callers that test
     * isTestModeChecked do not run the check again.
     */
    private static boolean mTestModeChecked = false;

    /** digest algorithm */
    private static final String DIGEST_ALGORITHM = "SHA";

    /** signature of com.samsung.android.smp.register application */
    private final static byte[] SIGNATURE_APPLICATION = {(byte) 0x39, (byte) 0x77, (byte) 0x4D, (byte) 0xD8, (byte) 0xE2,
            (byte) 0xE6, (byte) 0xDC, (byte) 0xB2, (byte) 0x70, (byte) 0xF3, (byte) 0x76, (byte) 0x79,
            (byte) 0x15, (byte) 0x4C, (byte) 0x05, (byte) 0xE4, (byte) 0xBD, (byte) 0x3E, (byte) 0xAE, (byte) 0x53};

    private static final String SMP_TEST_REGISTER_PACKAGE = "com.samsung.android.smp.register";
    /**
     * Stays empty until a check finds a device name; isTestMode is derived from whether it is
     * non-empty.
     */
    private static String mNickname = "";
    private static final String APP_ID = "aid";

    public static boolean isTestModeChecked() {
        return mTestModeChecked;
    }

    /**
     * Returns 2, 1 or 0 and maps them to SmpLog.setSmpLogSetting flags (true, true), (true, false)
     * and (false, false); any other value falls into the non-test branch.
     */
    public static int checkModeAndEnableLog(Context context) {
        int mode;
        mTestModeChecked = true;

        if (DeviceInfoUtil.isSamsungPushService(context)) {
            mode = spsCheckMode(context);
        } else {
            mode = nonSpsCheckMode(context, InitOptionsHolder.getInstance().getAppId(context));
        }

        String sdkVersion = DeviceInfoUtil.getSmpSdkVersion(context);

        switch (mode) {
            case TEST_MODE:
                SmpLog.setSmpLogSetting(context, true, true);
                SmpLog.hi(TAG, "Test mode: true, canWrite: true, v:" + sdkVersion + ", " + context.getPackageName());
                break;
            case TEST_MODE_BUT_NOT_WRITABLE:
                SmpLog.setSmpLogSetting(context, true, false);
                SmpLog.hi(TAG, "Test mode: true, canWrite: false, v:" + sdkVersion + ", " + context.getPackageName());
                break;
            default:
                SmpLog.setSmpLogSetting(context, false, false);
                SmpLog.hi(TAG, "Test mode: false, v:" + sdkVersion + ", " + context.getPackageName());
                break;
        }

        return mode;
    }

    /**
     * Accepts the register app if any of its signatures hashes to SIGNATURE_APPLICATION. Null
     * entries are skipped, and a null digest from digestBytes never matches. A missing package
     * returns false without logging, while other failures log and return false.
     */
    private static boolean checkRegisterAppSignature(Context context) {
        boolean isValidSignature = false;

        try {
            Signature[] registerSignatures = DeviceInfoUtil.getSignature(context, SMP_TEST_REGISTER_PACKAGE);

            if (registerSignatures == null) {
                SmpLog.he(TAG, "error : register app signature is null");
                return false;
            }

            for (Signature registerSignature : registerSignatures) {
                if (registerSignature != null) {
                    byte[] digest = digestBytes(registerSignature.toByteArray());

                    if (Arrays.equals(SIGNATURE_APPLICATION, digest)) {
                        isValidSignature = true;
                        break;
                    }
                }
            }

            if (!isValidSignature) {
                SmpLog.he(TAG, "error : register app signature does not match. " +
                    "You may have to update Smp Device Register app to the latest version.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing : smp test device app is not installed.
        } catch (Exception e) {
            SmpLog.he(TAG, "error : " + e.getMessage());
        }

        return isValidSignature;
    }

    private static byte[] digestBytes(byte[] bytes) {
        try {
            // Returns null after logging if the algorithm is not available.
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            return messageDigest.digest(bytes);
        } catch (Exception e) {
            SmpLog.e(TAG, e.getMessage());
        }
        return null;
    }

    private static int nonSpsCheckMode(Context context, String appId) {
        if (!checkRegisterAppSignature(context)) {
            return NOT_TEST_MODE;
        }

        String devicenameKey = "devicename";
        String authority = "content://com.samsung.android.smp.testreg.provider/testinfo";
        Uri.Builder builder = Uri.parse(authority).buildUpon();
        // The app id is sent as the aid query parameter. Test mode needs the provider's first row
        // to echo the same value in its aid column; otherwise the returned aid is logged and test
        // mode stays off. Any exception, including a missing provider, gives NOT_TEST_MODE, and
        // the cursor is closed in every case.
        Uri uri = builder.appendQueryParameter(APP_ID, appId).build();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if(cursor != null && cursor.moveToFirst()) {
                String packageName = cursor.getString(cursor.getColumnIndex(APP_ID));
                String checkedNickname = cursor.getString(cursor.getColumnIndex(devicenameKey));
                if (appId.equals(packageName)) {
                    mNickname = checkedNickname;
                    // Whether the file log can be written only chooses between the two test
                    // levels.
                    return SmpLog.isFileLogNotWritable(context) ? TEST_MODE_BUT_NOT_WRITABLE : TEST_MODE;
                } else {
                    SmpLog.hi(TAG, "not test mode. aid is not matched. test aid: " + packageName);
                    return NOT_TEST_MODE;
                }
            }
            return NOT_TEST_MODE;
        } catch (Exception e) {
            // do nothing : smp test device app is not installed.
            return NOT_TEST_MODE;
        } finally {
            // close cursor
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int spsCheckMode(Context context) {
        String checkedNickname = SpsUtil.getTestDeviceName(context);
        // A null or empty name from SpsUtil means this is not a test device; a non-empty name
        // becomes the nickname.
        if (TextUtils.isEmpty(checkedNickname)) {
            return NOT_TEST_MODE;
        } else {
            mNickname = checkedNickname;
            return SmpLog.isFileLogNotWritable(context) ? TEST_MODE_BUT_NOT_WRITABLE : TEST_MODE;
        }
    }

    /**
     * True only after a check has stored a non-empty nickname; before checkModeAndEnableLog runs,
     * it returns false.
     */
    public static boolean isTestMode() {
        return !TextUtils.isEmpty(mNickname);
    }

    public static String getDeviceNickname() {
        return mNickname;
    }
}
