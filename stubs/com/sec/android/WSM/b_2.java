package com.sec.android.WSM;

/**
 * Stand-in for the watch secure-messaging (WSM) library's message buffer: one handshake message.
 */
public final class b_2 {
    private final byte[] data;

    public b_2(byte[] data) {
        this.data = data;
    }

    public byte[] b() {
        return data;
    }
}
