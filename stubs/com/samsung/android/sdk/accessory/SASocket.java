package com.samsung.android.sdk.accessory;

import java.io.IOException;

/**
 * Stand-in for the accessory SDK's connection socket. With no accessory framework, a socket is
 * never connected, so send fails.
 */
public abstract class SASocket {
    private final String name;

    protected SASocket(String name) {
        this.name = name;
    }

    public void send(int channelId, byte[] data) throws IOException {
        throw new IOException(name + ": not connected");
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
