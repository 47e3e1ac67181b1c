package com.sec.android.WSM;

/**
 * Stand-in for the WSM library's session key (ESAP key), kept to resume a session later.
 */
public final class l {
    final byte[] key;

    l(byte[] key) {
        this.key = key;
    }
}
