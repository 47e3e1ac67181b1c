package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. A control of the payment sheet, found by its id.
 */
public abstract class SheetControl {
    private final String controlId;

    protected SheetControl(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }
}
