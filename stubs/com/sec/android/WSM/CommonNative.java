package com.sec.android.WSM;

/**
 * Stand-in for the WSM library's native common calls (library wsm2_jni is never loaded here):
 * the protocol version goes to the plain-Java session classes.
 */
public class CommonNative {
    public void setProtocolVersion(int version) {
        j_2.c(version);
    }
}
