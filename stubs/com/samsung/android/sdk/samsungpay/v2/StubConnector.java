package com.samsung.android.sdk.samsungpay.v2;

/** Stand-in for the device pay app's partner SDK: receives the stub of a bound service. */
public interface StubConnector {
    void onReceivedStub(Object stub);

    void onFailed(ServiceHelper.BindingResult result);
}
