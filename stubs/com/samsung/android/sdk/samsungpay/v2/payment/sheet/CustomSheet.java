package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. The controls of a payment sheet, by id.
 */
public class CustomSheet {
    private final Map<String, SheetControl> controls = new LinkedHashMap<>();

    public void addControl(SheetControl control) {
        controls.put(control.getControlId(), control);
    }

    public SheetControl getSheetControl(String controlId) {
        return controls.get(controlId);
    }

    public void updateControl(SheetControl control) {
        if (!controls.containsKey(control.getControlId())) {
            throw new IllegalStateException("no control " + control.getControlId());
        }
        controls.put(control.getControlId(), control);
    }
}
