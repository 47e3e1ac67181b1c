/*
 * Static helpers for the payment SDK: writing timestamped log files under a fixed external-storage
 * folder, checking whether a vendor wallet app, its SDK service, a secure-element agent and NFC
 * are present, pulling an order id out of JSON, hashing an app's signing certificate, and sending
 * the user to the app settings page when permissions are missing. Logging only happens when the
 * log folder already exists, because getLogPath returns null otherwise and nothing here creates
 * the folder. The wallet check calls hasNfc as its last step, and the permission dialog's settings
 * button calls startAppSettings.
 */
package com.fennetec.sdk.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils {

    /**
     * 获取log文件的路径
     */
    private static String getLogPath(){

        // Stays null when the log folder is absent, which makes saveFile skip writing.
        String path=null;

        //判断日志文件夹是否存在
        if (hasErrorDirectory()) {
            File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
            String dirPath = sdDir.getAbsolutePath() + File.separator + "pengtaipaylog";

            // A new name is built on every call from the current time to the second, so a call at
            // 14:05:09 gives a name ending _14-05-09.log; two calls in the same second give the
            // same file.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            Date curDate = new Date(System.currentTimeMillis());
            String timeStr = formatter.format(curDate)+".log";

            String newDirPath = dirPath+ File.separator+timeStr;

            path = newDirPath;
        }

        return path;

    }

    /**
     * 判断日志文件夹是否存在，不存在则返回false
     */
    public static boolean hasErrorDirectory(){

        //首先判断 是否有SD卡
        boolean hasSDCard = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);// 判断是否有sd卡

        // Defaults to false, so a missing or unmounted card reports no log folder.
        boolean hasErrDir=false;

        // Only MEDIA_MOUNTED counts; a read-only mount also reports false.
        if (hasSDCard) {

            File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
            String dirPath = sdDir.getAbsolutePath() + File.separator + "pengtaipaylog";

            File newPath = new File(dirPath);

            // exists() is also true for a plain file of that name, not only for a directory.
            hasErrDir= newPath.exists();

        }

        return hasErrDir;
    }

    /**
     * 检查支付是否可用
     * @param ca
     * @return
     */
    public static boolean checkSamsungPayAvailability(Activity ca) {
        // Every failing step logs its reason under this tag and returns false at once, so later
        // steps are skipped; true means all five steps passed.
        String tag = "pengtai_checksamsungpay";
        // Step 1: Check device brand.
        String deviceBrand = Build.BRAND;
        String manufacture = Build.MANUFACTURER;
        final String samsung = "Samsung";
        // Fails only when neither the brand nor the manufacturer equals the fixed name, ignoring
        // case; a match on either one is enough.
        if (samsung.compareToIgnoreCase(deviceBrand) != 0 && samsung.compareToIgnoreCase(manufacture) != 0) {
            Log.e(tag, "Payment failure----This is not SAMSUNG device");
            return false;
        }

        // Step 2: Check if SamsungPay is available
        try {
            // The PackageInfo is discarded; the call only serves to throw NameNotFoundException
            // when the wallet app is not installed.
            ca.getPackageManager().getPackageInfo("com.samsung.android.spay", PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            Log.e(tag, "Payment failure----There is no SAMSUNGPAY package");
            return false;
        }

        // Compares the wallet's signing certificate with the platform's own; any result but
        // SIGNATURE_MATCH fails, including an unknown-package result.
        int signatureCheckResult = ca.getPackageManager().checkSignatures("android", "com.samsung.android.spay");
        if (signatureCheckResult != PackageManager.SIGNATURE_MATCH) {
            Log.e(tag, "Payment failure----Integrity check failed");
            return false;
        }

        // Step 3: Check if SPay SDK service is available
        ComponentName cm = new ComponentName("com.samsung.android.spay",
                "com.samsung.android.spay.sdk.v2.service.SPaySDKV2Service");
        try {
            // Looks up the wallet's SDK service by its explicit class name; only its existence is
            // tested.
            ca.getPackageManager().getServiceInfo(cm,
                    PackageManager.GET_SERVICES);
        } catch (NameNotFoundException exception) {
            Log.e(tag, "Payment failure----Spay SDK Service doesn't exist");
            return false;
        }

        // Step 4: Check if device is eSE model.
        try {
            ca.getPackageManager().getPackageInfo("com.skms.android.agent",
                    PackageManager.GET_SERVICES);
        } catch (NameNotFoundException exception) {
            Log.e(tag, "Payment failure----No eSE Model");
            return false;
        }

        // Step 5: Check if NFC Hardware is available.
        if (hasNfc(ca) == false) {
            Log.e(tag, "Payment failure----No nfc");
            return false;
        }

        return true;
    }






    /**
     * 从订单信息中获得cporderid
     * @param orderJSON 获取订单成功后返回的订单JSON数据
     * @return cporderid
     */
    public static String getCpOrderId(String orderJSON) {
        String cporderid = null;
        try {
            // The key is matched ignoring case, and the value is returned as is. A null argument
            // throws, since only JSONException is caught.
            JSONObject jObj = new JSONObject(orderJSON);
            // All keys are scanned rather than stopping at the first match, so if several keys
            // differ only in case, the last one the iterator yields wins.
            Iterator<String> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("cporderid".equalsIgnoreCase(key)) {
                    // getString converts a non-string value to text, so a numeric value 123 comes
                    // back as "123".
                    cporderid = jObj.getString(key);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a top level that is not an object gives null, the same as a
            // missing key.
            cporderid = null;
        }

        return cporderid;
    }



    /**
     * 获取应用签名证书的SHA256摘要，并以Base64编码返回
     * @param context
     * @param pkgName 需要进行验证的app包名
     */
    public static String getbase64Binary(Activity context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        String str = null;

        try {
            PackageInfo pi = pm.getPackageInfo(pkgName,PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, even when the app is signed with several
            // certificates.
            byte[] publicKey = pi.signatures[0].toByteArray();
            ByteArrayInputStream ba = new ByteArrayInputStream(publicKey);
            // The signature bytes are parsed as an X.509 certificate and re-encoded with
            // getEncoded, so the digest covers the encoded certificate.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate oc = (X509Certificate) cf.generateCertificate(ba);
            MessageDigest md = MessageDigest.getInstance("SHA256");
            md.update(oc.getEncoded());
            byte[] publicKeySHA = md.digest();
            // Base64.DEFAULT adds a line break, so the 32-byte digest becomes 44 characters plus a
            // trailing newline, which callers comparing strings must allow for.
            str = Base64.encodeToString(publicKeySHA,Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
            // Any listed failure is only printed; str stays null and null is returned.
            e.printStackTrace();
        }

        return str;
    }


    /**
     * 判断设备是否支持NFC
     * @param context
     * @return 支持 return true 否则return false
     */
    public static boolean hasNfc(Activity context) {
        boolean nfc = false;
        PackageManager pm = context.getPackageManager();
        // Reports whether the system declares the NFC feature, not whether NFC is switched on.
        nfc = pm.hasSystemFeature("android.hardware.nfc");
        return nfc;
    }


    /**
     * 保存日志文件
     * */
    public static void saveFile(String log) {

        String filePath= getLogPath();

        // An empty path means there is no card or no log folder; the log is then dropped silently.
        if(TextUtils.isEmpty(filePath)){
            return;
        }

        FileOutputStream outSteam = null;
        try {

            // Append mode, so saves within the same second add to one file instead of overwriting
            // it.
            outSteam = new FileOutputStream(filePath,true);

            // getBytes uses the platform default charset; a null log throws NullPointerException,
            // which the catch below only prints.
            outSteam.write(log.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the write succeeded; a failed open
            // leaves it null, so there is nothing to close.
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 缺少权限时，弹出提示信息对话框
     * 此对话框的有的监听，点击取消，点击设置，如果点击设置，就会调到 设置页面。
     *
     * @param activity
     */
    public static void showMissingPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。"
                + "\n\n最后点击两次后退按钮，即可返回。");

        // 取消
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            // Empty handler: the dialog just closes and the activity stays as it is.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 设置
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                startAppSettings(activity);
            }
        });

        // Not cancelable, so back presses and outside taps cannot dismiss it; one of the two
        // buttons must be pressed.
        builder.setCancelable(false);

        // Shown on the given activity's window, so it must be called from the UI thread while that
        // activity is alive.
        builder.show();
    }

    /**
     *  启动应用的设置
     *
     * @param context
     */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the system settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity, as
        // showMissingPermissionDialog does.
        context.startActivity(intent);
    }

}
