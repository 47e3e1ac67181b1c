package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code and, on success, the data the operation returned. */
public interface DSVRawDataListener {
    void onFinished(int errorCode, byte[] data);
}
