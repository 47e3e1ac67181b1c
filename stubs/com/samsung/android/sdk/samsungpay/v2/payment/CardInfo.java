package com.samsung.android.sdk.samsungpay.v2.payment;

/** Stand-in for the device pay app's partner SDK: a card the pay sheet selected. */
public class CardInfo {
}
