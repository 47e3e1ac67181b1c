package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code, the validity of the transaction in seconds and when it was sent. */
public interface SimpleLogInTransactionListener {
    void onFinished(int errorCode, int expireSec, long sentTime);
}
