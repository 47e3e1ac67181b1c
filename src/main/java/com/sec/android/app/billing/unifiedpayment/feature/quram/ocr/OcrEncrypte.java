/*
 * Holds one RSA key pair per instance and uses it to encrypt strings with the public key and
 * decrypt them with the private key, using OAEP padding with SHA-1 and Base64 text without line
 * breaks. The pair is generated once in the constructor. If generation fails the pair stays null,
 * and every method then returns an empty string instead of working on a key. Text encrypted by one
 * instance can only be decrypted with the matching private key.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr;

import android.util.Base64;

import androidx.appcompat.app.StringHelpers;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.helpers.CommonHelpers;

public class OcrEncrypte {

  private KeyPair mKeyPair;

  public OcrEncrypte() {
    CommonHelpers.logInfo("[OcrEncrypte] onCreate");
    try {
      // Any exception here is logged and swallowed, leaving mKeyPair null.
      mKeyPair = genRSAKeyPair();
    }catch (Exception e) {
      StringHelpers.appendMessageAndLogError(e, new StringBuilder("[OcrEncrypte] Exception : "));
    }
  }

  public String decryptRSA(String encrypedStr) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String decryptRSAStr = "";
    if(mKeyPair != null && mKeyPair.getPrivate() != null) {
      Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
      // Input must be Base64 of one ciphertext block, which for a 1024-bit key is 128 bytes or 172
      // Base64 chars; a key or padding mismatch makes doFinal throw BadPaddingException to the
      // caller.
      byte[] decryptedByte = Base64.decode(encrypedStr.getBytes(), Base64.NO_WRAP);
      cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
      byte[] descryedData = cipher.doFinal(decryptedByte);
      decryptRSAStr = new String(descryedData, "utf-8");
    }
    return decryptRSAStr;
  }

  public String encryptRSA(String plain) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String encryptRSAStr = "";
    if(mKeyPair != null && mKeyPair.getPublic() != null) {
      Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, mKeyPair.getPublic());
      // With a 1024-bit key and OAEP SHA-1, plain may encode to at most 128 - 2*20 - 2 = 86 bytes,
      // and longer input makes doFinal throw. The 128-byte result becomes 172 Base64 chars.
      encryptRSAStr = Base64.encodeToString(cipher.doFinal(plain.getBytes()),Base64.NO_WRAP);
    } else {
      CommonHelpers.logInfo("[OcrEncrypte] encryptRSA mKeyPair null");
    }
    return encryptRSAStr;
  }

  public KeyPair genRSAKeyPair() throws NoSuchAlgorithmException {
    KeyPair keyPair;
    SecureRandom random = new SecureRandom();
    KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
    // Each call makes a fresh 1024-bit pair from a new SecureRandom; calling this again does not
    // replace mKeyPair.
    keygen.initialize(1024, random);
    keyPair = keygen.genKeyPair();
    return keyPair;
  }

  public String getPrivateString() {
    String privateString = "";
    if(mKeyPair != null && mKeyPair.getPrivate() != null) {
      // Exports the private key's encoded (PKCS#8) bytes as Base64.
      privateString = Base64.encodeToString(mKeyPair.getPrivate().getEncoded(),Base64.NO_WRAP);
    } else {
      CommonHelpers.logInfo("[OcrEncrypte] encryptRSA mKeyPair null");
    }
    return privateString;
  }
}
