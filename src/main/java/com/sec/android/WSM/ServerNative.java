/*
 * Declares JNI methods from the wsm2_jni library, which is loaded at class initialization, for a
 * native server session. init returns a long handle, and the other methods take it to read a key,
 * exchange client challenges, build a confirm message or destroy the session.
 */
package com.sec.android.WSM;

class ServerNative {

	public native long init(String pwd, String config);

	public native int getESAPKey(long serverSession, byte[] key);

	public native int destroy(long serverSession);

	public native int generateClientChallenge(long serverSession,
			byte[] challenge);

	public native int checkAndGenerateClientResponse(long serverSession,
			byte[] clientChallenge, byte[] challenge1);

	public native int recheckAndGenerateClientResponse(long serverSession,
			byte[] clientChallenge, byte[] challenge1);

	public native int generateConfirmMessage(long serverSession,
			StringBuilder confirmMsg);

    static{
        System.loadLibrary("wsm2_jni");
        System.loadLibrary("wsm2_jni");
    }

}
