package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** Stand-in for the device pay app's partner SDK: one control of a custom pay sheet. */
public abstract class SheetControl {
    public enum Controltype {
        AMOUNTBOX, ADDRESS
    }

    private final String controlId;
    private final Controltype controltype;

    protected SheetControl(String controlId, Controltype controltype) {
        this.controlId = controlId;
        this.controltype = controltype;
    }

    public String getControlId() {
        return controlId;
    }

    public Controltype getControltype() {
        return controltype;
    }
}
