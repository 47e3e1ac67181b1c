package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code of the operation; 0 is success. */
public interface SAConfirmListener {
    void onFinished(int errorCode);
}
