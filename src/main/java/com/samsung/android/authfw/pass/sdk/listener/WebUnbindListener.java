package com.samsung.android.authfw.pass.sdk.listener;

/** Told the result code and the text result of the operation. */
public interface WebUnbindListener {
    void onFinished(int errorCode, String result);
}
