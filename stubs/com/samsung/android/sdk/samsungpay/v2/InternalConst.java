package com.samsung.android.sdk.samsungpay.v2;

/** Stand-in for the device pay app's partner SDK: base of the SDK's constant holders. */
public class InternalConst {
}
