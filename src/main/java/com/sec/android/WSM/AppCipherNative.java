/*
 * Declares JNI methods for deriving an app key from a server session, generating nonces, and
 * encrypting or decrypting with a nonce check. They are implemented in the wsm2_jni library, which
 * is loaded when the class initializes.
 */
package com.sec.android.WSM;

class AppCipherNative {
	public native long createAppKey(long serverSession, int udir3er, int[] key,
			int dataType);

	public native int encryptWithNonce(
		long appSession, byte[] plainData, long dataLen, byte[] eKey, int eKeyLen, byte[] encryptedData, long encryptedDataLen
	);

	public native int generateNonce(long session, byte[] nonce, int len);

	public native int decryptAndCheckNonce(long appSession, byte[] plainData,
			long dataLen, byte[] eKey, long eKeyLen);

    static{
        System.loadLibrary("wsm2_jni");
        System.loadLibrary("wsm2_jni");
    }
}
