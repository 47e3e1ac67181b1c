/*
 * Builds lowercase hex digests of strings and bytes (SHA-256 by default, or MD5), URI-escapes
 * text, and AES-CBC encrypts or decrypts with a text key. encrypt and decrypt share getKey and the
 * same fixed IV. encrypt reverses its Base64 output character by character, so decrypt must
 * reverse it back before decoding. Text from one is readable by the other only with the same key
 * string.
 */
package com.fennetec.sdk.pay.demo.volley;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringHelper
{
	public static String Encrypt(String strSrc, String encName)
	{ // strSrc is the string to digest, encName is the digest algorithm name (SHA-256 when empty)
		MessageDigest md = null;
		String strDes = null;
		// getBytes uses the platform default charset, so non-ASCII input digests differently per
		// device encoding; a null strSrc throws here, before the try.
		byte[] bt = strSrc.getBytes();
		try
		{
			if (encName == null || encName.equals(""))
			{
				encName = "SHA-256";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e)
		{
		}
		// An unknown algorithm name is caught silently, leaving strDes null as the result.
		return strDes;
	}

	public static String UrlEncode(String src) throws UnsupportedEncodingException
	{
		URLEncoder.encode(src, "UTF-8");
		Uri.encode(src);
		return Uri.encode(src);
	}

	public static String bytes2Hex(byte[] bts)
	{ // a byte array to String
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++)
		{
			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather than
			// "ffffffff"; values below 16, such as 0x0a, give one digit, so a leading zero keeps
			// two characters per byte.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1)
			{
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	//-----------------------------AES----------------------//
	private static final String KEY_AES = "AES";
	private static final String ALGORITHM_AES = "AES/CBC/PKCS5Padding";

	@SuppressWarnings("unused")
	public static String decrypt(String encryptedText, String key) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec seckey = getKey(key);
		Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
		cipher.init(Cipher.DECRYPT_MODE, seckey, new IvParameterSpec("0106090204010107".getBytes()));
		byte[] cleartext = null;
		// the encrypted text is the Base64 string reversed
		String tmpStr = "";
		// Undoes the reversal applied by encrypt so the string is valid Base64 again.
		for (int i = encryptedText.length() - 1; i >= 0; i--)
		{
			tmpStr += encryptedText.charAt(i);
		}

		// A wrong key or altered text usually surfaces here as BadPaddingException.
		cleartext = cipher.doFinal(Base64.decode(tmpStr, Base64.DEFAULT));
		return new String(cleartext);
	}

	@SuppressWarnings("unused")
	public static String encrypt(String text, String key) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec seckey = getKey(key);
		Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
		cipher.init(Cipher.ENCRYPT_MODE, seckey, new IvParameterSpec("0106090204010107".getBytes()));
		byte[] ciphertext = cipher.doFinal(text.getBytes());
		String textBase64 = Base64.encodeToString(ciphertext, Base64.DEFAULT);
		// the Base64 result is returned reversed
		String retStr = "";
		for (int i = textBase64.length() - 1; i >= 0; i--)
		{
			retStr += textBase64.charAt(i);
		}
		return retStr;
	}

	private static SecretKeySpec getKey(String strKey)
	{
		// key bytes truncated or zero-padded to 16 bytes
		byte[] arrB = strKey.getBytes();
		byte[] arrTmp = new byte[16];
		// Key "abc" fills the first three bytes and the rest stay zero; bytes past 16 are dropped,
		// so the key is always 16 bytes (AES-128).
		for (int i = 0; i < arrB.length && i < arrTmp.length; i++)
		{
			arrTmp[i] = arrB[i];
		}
		SecretKeySpec skeyspec = new SecretKeySpec(arrTmp, KEY_AES);
		return skeyspec;
	}

	//-----------------------------MD5----------------------//
	public static String getMD5(byte[] bts)
	{
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String md5Str = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bts);
			byte[] mds = md.digest();
			char[] str = new char[32];
			int k = 0;

			// Each of the 16 digest bytes yields two characters, high nibble then low, e.g. 0xA3
			// gives 'a','3'; the & 0xF strips sign bits left by >>> on the widened negative byte.
			for (int i = 0; i < 16; i++)
			{
				byte b = mds[i];
				str[k++] = hexDigits[b >>> 4 & 0xF];
				str[k++] = hexDigits[b & 0xF];
			}

			md5Str = new String(str); //creating Hex string

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null when the digest cannot be computed, after the stack trace is printed.
		return md5Str;
	}
}
