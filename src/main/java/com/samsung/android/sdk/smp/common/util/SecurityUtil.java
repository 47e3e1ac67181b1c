/*
 * Decrypts hex-encoded AES/CBC ciphertext using a key and IV taken from the bytes of the app's own
 * first signing certificate. decode reads the signature through getSignature and splits its first
 * 32 bytes into key and IV. It then turns the hex text into bytes with toByteFromHex and returns
 * the UTF-8 plaintext.
 */
package com.samsung.android.sdk.smp.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;


    /**
     * Null or empty text is returned unchanged. Any failure is printed and yields null, for
     * example a missing signature, a signature shorter than 32 bytes, bad hex or wrong padding.
     */
    public static String decode(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return text;

        String result = null;

        try {
            byte[]           ivByte           = new byte[IV_LENGTH];
            byte[]           keyByte          = new byte[KEY_LENGTH];
            byte[]           ivAndKey         = getSignature(context);
            SecretKeySpec    secretKey        = null;
            IvParameterSpec  ivParameterSpec  = null;

            // the app signature supplies the key followed by the IV
            System.arraycopy(ivAndKey, 0, keyByte, 0, KEY_LENGTH);
            System.arraycopy(ivAndKey, KEY_LENGTH, ivByte, 0, IV_LENGTH);

            secretKey       = new SecretKeySpec(keyByte, "AES");
            ivParameterSpec = new IvParameterSpec(ivByte);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            byte[] SECURITY = cipher.doFinal(toByteFromHex(text));
            result = new String(SECURITY, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] getSignature(Context context) {
        PackageManager pm     = context.getPackageManager();
        try {
            String         pkgName= context.getPackageName();
            PackageInfo    pkgInfo= pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // Only the first signature is used; any further signatures of the package are ignored.
            Signature      sig    = pkgInfo.signatures[0];

            return sig.toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A null here makes the arraycopy in decode throw, and decode catches that.
        return null;
    }

    private static byte[] toByteFromHex(String encryptText) {
        if (encryptText == null)
            return null;

        // Two hex digits make one byte; with an odd length the last digit is ignored.
        byte[] bytesArray = new byte[encryptText.length() / 2];

        for (int i = 0; i < bytesArray.length; i++) {
            // Parsing as a short and then casting keeps values above 127. For "0aff" the bytes are
            // 10 and then 255, which is stored as -1.
            bytesArray[i] = (byte) Short.parseShort(encryptText.substring(2 * i, 2 * i + 2), 16);
        }

        return bytesArray;
    }
}
