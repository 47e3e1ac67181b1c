/*
 * Encrypts and decrypts strings with AES, using a key and IV both derived from the name of the
 * first device account of one fixed type. simpleEncrypt hashes that name repeatedly into a key and
 * IV, runs AES/CBC/PKCS5Padding, and returns lowercase hex prefixed with a version marker.
 * simpleDecrypt derives the same key and IV and picks a path from the prefix: marked input goes
 * through CBC, and unmarked input goes through the provider's default AES transformation. Failures
 * inside either call, including a missing account, are logged and returned as null.
 */
package com.samsung.android.authfw.pass.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.samsung.android.authfw.pass.common.utils.Preconditions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String TAG = EncryptionUtil.class.getSimpleName();
    /**
     * Marker prepended to every encrypted result; checkVersion compares the first two characters
     * of the input against it.
     */
    private static final String PRESENT_VERSION = "v!";

    /**
     * Result codes of checkVersion. VERSION_WRONG has no case in simpleDecrypt's switch, so
     * decrypt stays null and null is returned.
     */
    private static final int VERSION_FIRST = 1;
    private static final int VERSION_ZERO = 0;
    private static final int VERSION_WRONG = -1;

    private static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";

    /**
     * Arguments are checked before the try block, so whatever Preconditions raises is not caught
     * here; only failures inside the try are logged and turned into null.
     */
    public static String simpleEncrypt(Context context, String data) {
        Preconditions.checkArgument(context != null, "context is invalid");
        Preconditions.checkArgument(data != null && !data.isEmpty(), "input is invalid");

        try {
            byte[] saClientId = getSamsungAccount(context);

            byte[] iv = getIv(saClientId);
            byte[] key = getKey(saClientId);

            // getBytes uses the default charset, and simpleDecrypt rebuilds the String with the
            // same default, so a round trip relies on both sides sharing it.
            byte[] encrypt = encrypt(data.getBytes(), key, iv);
            // Example: 5 input bytes pad to one 16-byte block, giving 32 hex characters, and the
            // two-character marker makes 34.
            return addVersion(bytesToHex(encrypt));

        } catch (Exception e) {
            sdkLog.e(TAG, "Exception : " + e.getMessage());
        }
        return null;
    }

    public static String simpleDecrypt(Context context, String data) {
        Preconditions.checkArgument(context != null, "context is invalid");
        Preconditions.checkArgument(data != null && !data.isEmpty(), "input is invalid");

        try {
            byte[] saClientId = getSamsungAccount(context);

            byte[] iv = getIv(saClientId);
            byte[] key = getKey(saClientId);
            byte[] decrypt = null;

            switch (checkVersion(data)) {
                case VERSION_FIRST:
                    data = removerVersion(data);
                    decrypt = decrypt(hexToByte(data), key, iv);
                    break;

                // Input not starting with 'v' is the older format and is decoded as hex in full,
                // with no prefix stripped.
                case VERSION_ZERO:
                    // for handling previous version input
                    decrypt = decryptVersion0(hexToByte(data), key, iv);
                    break;
            }

            // Both decrypt helpers throw rather than return null, so null here means checkVersion
            // returned VERSION_WRONG.
            if (decrypt == null) {
                sdkLog.e(TAG, "decrypt fail");
                return null;
            }
            return new String(decrypt);

        } catch (Exception e) {
            sdkLog.e(TAG, "Exception : " + e.getMessage());
        }
        return null;
    }


    /**
     * Takes the first account of the type and uses its name's default-charset bytes. Having no
     * account throws, which both public methods catch and turn into null.
     */
    private static byte[] getSamsungAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] oaccounts = accountManager.getAccountsByType(
                SAMSUNG_ACCOUNT_TYPE);

        if(oaccounts != null && oaccounts.length > 0){
            return oaccounts[0].name.getBytes();
        }
        throw new IllegalStateException("fail to get sa");
    }

    /**
     * SHA-256 applied 20 times yields 32 bytes, an AES-256 key. Key and IV depend only on the
     * account name, so changing either iteration count makes earlier ciphertexts undecryptable.
     */
    private static byte[] getKey(byte[] saClientId) {
        try {
            byte[] raw = saClientId;
            for (int i = 0; i < 20; i++) {
                raw = generateKeyHash(raw);
            }
            return raw;

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("fail to create key");
        }
    }

    /**
     * Continues the same hash chain to 25 rounds, five past the key. The first 16 bytes are kept
     * because a CBC IV must match the 16-byte AES block.
     */
    private static byte[] getIv(byte[] saClientId) {
        try {
            byte[] raw = saClientId;
            for (int i = 0; i < 25; ++i) {
                raw = generateKeyHash(raw);
            }
            return Arrays.copyOf(raw, 16);

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("fail to create iv");
        }
    }

    private static byte[] generateKeyHash(byte[] raw) throws NoSuchAlgorithmException{
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(raw);
        return md.digest();
    }

    private static byte[] encrypt(byte[] data, byte[] keyData, byte iv[]) {
        try {
            SecretKeySpec skeyByteArray = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyByteArray, new IvParameterSpec(iv));

            return cipher.doFinal(data);

        } catch (Exception e) {
            // Any cipher error is rethrown as IllegalArgumentException, which simpleEncrypt
            // catches.
            throw new IllegalArgumentException("fail to encrypt data : " + e.getMessage());
        }
    }

    private static byte[] decrypt(byte[] data, byte[] keyData, byte iv[]) {
        try {
            SecretKeySpec skeyByteArray = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeyByteArray, new IvParameterSpec(iv));

            return cipher.doFinal(data);

        } catch (Exception e) {
            // A wrong key or a damaged last block usually shows up as a padding failure in doFinal
            // and ends up here.
            throw new IllegalArgumentException("fail to decrypt data");
        }
    }

    private static byte[] decryptVersion0(byte[] data, byte[] keyData, byte iv[]) {
        try {
            SecretKeySpec skeyByteArray = new SecretKeySpec(keyData, "AES");
            // A bare "AES" transformation uses the provider's default mode and padding with no IV,
            // matching how the older format was decrypted.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeyByteArray);

            return cipher.doFinal(data);

        } catch (Exception e) {
            throw new IllegalArgumentException("fail to decrypt data v0");
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The & 0xFF keeps indexes
     * non-negative: byte -1 becomes 255, giving "ff".
     */
    private static String bytesToHex(byte[] input) {
        char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

        char[] hexChars = new char[input.length * 2];
        for (int j = 0; j < input.length; j++) {
            int v = input[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads two characters per byte, so "0aff" gives {10, -1}. An odd trailing character is
     * dropped, and a non-hex pair throws NumberFormatException, which simpleDecrypt catches.
     */
    private static byte[] hexToByte(String input) {
        byte[] output = new byte[input.length() / 2];
        for (int i = 0; i < output.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(input.substring(index, index + 2), 16);
            output[i] = (byte) j;
        }
        return output;
    }

    /**
     * "v!..." gives VERSION_FIRST, "vX..." gives VERSION_WRONG, and anything else gives
     * VERSION_ZERO. Hex output never begins with 'v', so legacy input cannot be mistaken for
     * marked input. A lone "v" makes substring throw, which simpleDecrypt catches.
     */
    private static int checkVersion(String data) {
        if ('v' != data.charAt(0)) {
            return VERSION_ZERO;
        }

        String subData = data.substring(0, 2);
        if (subData.equals(PRESENT_VERSION)) {
            return VERSION_FIRST;
        }

        sdkLog.e(TAG, "VERSION_WRONG");
        return VERSION_WRONG;
    }

    /**
     * Drops the two-character marker and keeps the hex body.
     */
    private static String removerVersion(String data) {
        int endIndex = data.length();
        return data.substring(2, endIndex);
    }

    private static String addVersion(String data) {
        return new StringBuilder(PRESENT_VERSION).append(data).toString();
    }
}
