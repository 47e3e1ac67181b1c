package com.sec.android.WSM;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the WSM library's message cipher (native wsm2_jni never loaded). Plain Java:
 * AES-CTR under a key derived from the session and key id; the cipher text is the encrypted text
 * followed by a 32-byte HMAC-SHA256 tag over it, so it is 32 bytes longer than the plain text.
 */
public final class a_2 {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final byte[] key;
    private byte[] lastNonce = new byte[16];

    public a_2(r session, long keyId, long[] keyIds) throws WSMException {
        if (session == null) {
            throw new WSMException("no session");
        }
        key = session.key(keyId);
    }

    private byte[] ctr(byte[] in, int len, byte[] iv) throws WSMException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(in, 0, len);
        } catch (Exception e) {
            throw new WSMException(e.getMessage());
        }
    }

    /** Encrypts plain[0..plainLen) with the nonce into out (plainLen + 32 bytes). */
    public void g(byte[] plain, int plainLen, byte[] nonce, int nonceLen, byte[] out, int outLen) throws WSMException {
        if (outLen < plainLen + 32) {
            throw new WSMException("output too short");
        }
        byte[] iv = Arrays.copyOf(r.hmac(key, "iv", Arrays.copyOf(nonce, nonceLen)), 16);
        lastNonce = iv;
        byte[] body = ctr(plain, plainLen, iv);
        System.arraycopy(body, 0, out, 0, plainLen);
        System.arraycopy(r.hmac(key, "tag", body), 0, out, plainLen, 32);
    }

    /** Checks the tag and decrypts cipher[0..cipherLen) into plain, with the nonce of the last h(). */
    public void b(byte[] cipher, int cipherLen, byte[] plain, int plainLen) throws WSMException {
        if (cipherLen < 32) {
            throw new WSMException("cipher text too short");
        }
        byte[] body = Arrays.copyOf(cipher, cipherLen - 32);
        if (!MessageDigest.isEqual(r.hmac(key, "tag", body), Arrays.copyOfRange(cipher, cipherLen - 32, cipherLen))) {
            throw new WSMException("tag mismatch");
        }
        byte[] text = ctr(body, body.length, lastNonce);
        System.arraycopy(text, 0, plain, 0, Math.min(plainLen, text.length));
    }

    /** Fills nonce[0..len) with a fresh random nonce, which the peer then encrypts with. */
    public void h(byte[] nonce, int len) throws WSMException {
        byte[] fresh = new byte[len];
        RANDOM.nextBytes(fresh);
        System.arraycopy(fresh, 0, nonce, 0, len);
        lastNonce = Arrays.copyOf(r.hmac(key, "iv", fresh), 16);
    }
}
