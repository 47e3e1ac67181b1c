package com.samsung.android.sdk.samsungpay.v2;

/** Stand-in for the device pay app's partner SDK: a stub that connects to a bound service. */
public interface ServiceStub {
    void connectStub(StubConnector connector);

    void disConnectStub();
}
