package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. The kinds of payment sheet items.
 */
public enum SheetItemType {
    BILLING_ADDRESS, SHIPPING_ADDRESS
}
