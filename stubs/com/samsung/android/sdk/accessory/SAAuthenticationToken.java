package com.samsung.android.sdk.accessory;

/**
 * Stand-in for the accessory SDK's peer authentication token (a certificate blob).
 */
public class SAAuthenticationToken {
    private final byte[] key;

    public SAAuthenticationToken(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
