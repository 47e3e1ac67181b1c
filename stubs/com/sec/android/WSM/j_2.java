package com.sec.android.WSM;

/**
 * Stand-in for the WSM library's static setup: selects the protocol version.
 */
public final class j_2 {
    static int protocolVersion = 2;

    private j_2() {
    }

    public static void c(int version) {
        protocolVersion = version;
    }
}
