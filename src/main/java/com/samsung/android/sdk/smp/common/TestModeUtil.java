/*
 * Decides whether this device is a registered test device and sets SmpLog to match.
 * checkModeAndEnableLog takes one of two paths. With the Samsung push service, it asks SpsUtil for
 * a test device name. Otherwise it checks the register package's signing certificate against a
 * stored digest, then reads an app id and device name from that package's content provider, and
 * accepts only when the app id equals this app's id. A positive result stores the nickname in
 * static state, which isTestMode and getDeviceNickname read. The log mode then depends on whether
 * the log directory can be written.
 */
package com.samsung.android.sdk.smp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.spsclient.SpsUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

public class TestModeUtil {
    private static final String TAG = "TestModeUtil";

    /**
     * Result codes from the two check paths. The switch in checkModeAndEnableLog maps each code to
     * a log setting.
     */
    private static final int NOT_TEST_MODE = 0;
    private static final int TEST_MODE_BUT_NOT_WRITABLE = 1;
    private static final int TEST_MODE = 2;

    private final static String DIGEST_ALGORITHM = "SHA";
    private final static String SMP_TEST_REGISTER_PACKAGE = "com.samsung.android.smp.register";

    /**
     * An empty value means not a test device. It is set only on a match and never cleared in this
     * class.
     */
    private static String mNickname = "";
    /**
     * Set at the start of every check, whatever the outcome, so it means "checked", not "test
     * device".
     */
    private static boolean mTestModeChecked = false;

    /**
     * Compared with the SHA digest of each signature of the register package. SHA yields 20 bytes,
     * the same length as this array.
     */
    public static final byte[] SIGNATURE_APPLICATION = {
            (byte)0x39, (byte)0x77, (byte)0x4D, (byte)0xD8, (byte)0xE2, (byte)0xE6, (byte)0xDC, (byte)0xB2,
            (byte)0x70, (byte)0xF3, (byte)0x76, (byte)0x79, (byte)0x15, (byte)0x4C, (byte)0x05, (byte)0xE4,
            (byte)0xBD, (byte)0x3E, (byte)0xAE, (byte)0x53
    };

    public static int checkModeAndEnableLog(Context context) {
        int result;
        mTestModeChecked = true;

        if (DeviceInfo.isSamsungPushService(context)) {
            result = spsCheckMode(context);
        } else {
            String refinedAppId = GlobalData.getInstance().getAppId(context);
            result = nonSpsCheckMode(context, refinedAppId);
        }

        switch (result) {
            case TEST_MODE:
                SmpLog.setSmpLogSetting(context, true, true/*writable*/);
                SmpLog.hi(TAG, "Test mode: true, canWrite: true, v:3.0.9, " + context.getPackageName());
                break;

            case TEST_MODE_BUT_NOT_WRITABLE:
                SmpLog.setSmpLogSetting(context, true, false/*writable*/);
                SmpLog.hi(TAG, "Test mode: true, canWrite: false, v:3.0.9, " + context.getPackageName());
                break;

            case NOT_TEST_MODE:
                SmpLog.setSmpLogSetting(context, false, false/*writable*/);
                SmpLog.hi(TAG, "Test mode: false, v:3.0.9, " + context.getPackageName());
                break;
        }

        return result;
    }

    public static boolean checkRegisterAppSignature(Context context) {
        try {
            Signature[] appSignatures = DeviceInfo.getSignature(context, SMP_TEST_REGISTER_PACKAGE);

            if (appSignatures == null) {
                SmpLog.he(TAG, "error : register app signature is null");
                return false;
            }

            // check signature match
            for (Signature sig : appSignatures) {
                // digestBytes returns null when the algorithm is unavailable, and Arrays.equals
                // with null is false, so that case counts as no match. The loop accepts the first
                // signature that matches.
                if (sig != null && Arrays.equals(SIGNATURE_APPLICATION, digestBytes(sig.toByteArray()))) {
                    return true;
                }
            }
            SmpLog.he(TAG, "error : signature does not match");
        } catch (PackageManager.NameNotFoundException e) {
            // pass case
        } catch (Exception e) {
            SmpLog.he(TAG, "error : " + e.getMessage());
        }
        return false;
    }

    private static byte[] digestBytes(byte[] input) {
        try {
            return MessageDigest.getInstance(DIGEST_ALGORITHM).digest(input);
        } catch (Exception e) {
            SmpLog.e(TAG, e.getMessage());
        }
        return null;
    }

    public static String getDeviceNickname() {
        return mNickname;
    }

    /**
     * Creates the log directory if it is missing. An empty path, a failed mkdir, a read-only
     * directory or any exception all count as not writable.
     */
    private static boolean isNotWritable(Context context) {
        try {
            String path = SmpLog.getLogFilePath(context);
            if (TextUtils.isEmpty(path)) return true;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdir()) return true;
            }
            if (!file.canWrite()) return true;
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    public static boolean isTestMode() {
        return !TextUtils.isEmpty(mNickname);
    }

    public static boolean isTestModeChecked() {
        return mTestModeChecked;
    }

    private static int nonSpsCheckMode(Context context, String refinedAppId) {
        // The signature is checked first, so the provider is queried only when the installed
        // register app carries the expected certificate.
        if (!checkRegisterAppSignature(context)) {
            return NOT_TEST_MODE;
        }

        Uri url = Uri.parse("content://com.samsung.android.smp.testreg.provider/testinfo");
        Cursor c = null;
        try {
            c = context.getContentResolver().query(url, null, null, null, null);

            // Only the first row is read. A null app id makes equals throw, which lands in the
            // catch and gives NOT_TEST_MODE.
            if (c != null && c.moveToFirst()) {
                String aid = c.getString(c.getColumnIndex("aid"));
                String nickname = c.getString(c.getColumnIndex("devicename"));
                if (refinedAppId.equals(aid)) {
                    mNickname = nickname;
                    if (isNotWritable(context)) {
                        return TEST_MODE_BUT_NOT_WRITABLE;
                    }
                    return TEST_MODE;
                }
            }
        } catch (Exception e) {
            // ignore exception
            return NOT_TEST_MODE;
        } finally {
            // Runs on every exit from the try, including the test-mode returns, so the cursor is
            // always closed.
            if (c != null) {
                c.close();
            }
        }
        return NOT_TEST_MODE;
    }

    private static int spsCheckMode(Context context) {
        String nickname = SpsUtil.getTestDeviceName(context);
        // An empty or null name from SpsUtil means not a test device, and mNickname keeps its
        // previous value.
        if (TextUtils.isEmpty(nickname)) {
            return NOT_TEST_MODE;
        } else {
            mNickname = nickname;
            if (isNotWritable(context)) {
                return TEST_MODE_BUT_NOT_WRITABLE;
            } else {
                return TEST_MODE;
            }
        }
    }
}
