package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. An address entry
 * of a payment sheet. No sheet is shown here, so no address is entered and the listener and error code go nowhere.
 */
public class AddressControl extends SheetControl {
    private CustomSheetPaymentInfo.Address address;

    public AddressControl(String controlId, SheetItemType itemType) {
        super(controlId, Controltype.ADDRESS);
    }

    public void setSheetUpdatedListener(SheetUpdatedListener listener) {
    }

    public CustomSheetPaymentInfo.Address getAddress() {
        return address;
    }

    public void setErrorCode(int errorCode) {
    }
}
