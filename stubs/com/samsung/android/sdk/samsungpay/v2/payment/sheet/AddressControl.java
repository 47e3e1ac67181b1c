package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. An address entry of a payment sheet, with the error code shown on it.
 */
public class AddressControl extends SheetControl {
    private SheetUpdatedListener listener;
    private CustomSheetPaymentInfo.Address address;
    private int errorCode;

    public AddressControl(String controlId, SheetItemType itemType) {
        super(controlId, Controltype.ADDRESS);
    }

    public void setSheetUpdatedListener(SheetUpdatedListener listener) {
        this.listener = listener;
    }

    public CustomSheetPaymentInfo.Address getAddress() {
        return address;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
