package com.samsung.android.sdk.samsungpay.v2.payment;

/** Stand-in for the device pay app's partner SDK: the payment a pay sheet shows. */
public class PaymentInfo {
    /** The amount of a payment. */
    public static class Amount {
    }
}
