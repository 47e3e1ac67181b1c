/*
 * Shares one static CommonNative; init sets its protocol version to 2.
 */
package com.sec.android.WSM;

public abstract class ProtocolConfig {

    public static final CommonNative cipher = new CommonNative();

	public static void init() {
        cipher.setProtocolVersion(2);
    }
}
