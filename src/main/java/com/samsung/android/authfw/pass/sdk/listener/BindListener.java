package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

/** Told the result code and, on success, the result of the operation; null otherwise. */
public interface BindListener {
    void onFinished(int errorCode, AuthenticateResult authenticateResult);
}
