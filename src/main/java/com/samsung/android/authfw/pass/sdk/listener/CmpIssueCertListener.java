package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code and, on success, the data the operation returned. */
public interface CmpIssueCertListener {
    void onFinished(int errorCode, byte[] data);
}
