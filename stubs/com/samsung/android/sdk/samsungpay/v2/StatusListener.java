package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** Stand-in for the device pay app's partner SDK: the answer to a status request. */
public interface StatusListener {
    void onSuccess(int status, Bundle data);

    void onFail(int errorCode, Bundle data);
}
