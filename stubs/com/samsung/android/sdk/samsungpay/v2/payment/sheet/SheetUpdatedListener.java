package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. Told that the user changed a control of the payment sheet.
 */
public interface SheetUpdatedListener {
    void onResult(String controlId, CustomSheet customSheet);
}
