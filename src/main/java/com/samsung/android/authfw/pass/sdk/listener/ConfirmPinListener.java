package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code, its message and, on success, the account data secret key. */
public interface ConfirmPinListener {
    void onFinished(int errorCode, String message, byte[] saDataSecretKey);
}
