package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device pay app's partner SDK: a custom pay sheet and its controls, by id. */
public class CustomSheet {
    private final List<SheetControl> sheetControls = new ArrayList<>();

    public List<SheetControl> getSheetControls() {
        return sheetControls;
    }

    public void addControl(SheetControl control) {
        sheetControls.add(control);
    }

    public SheetControl getSheetControl(String controlId) {
        for (SheetControl control : sheetControls) {
            if (control.getControlId().equals(controlId)) {
                return control;
            }
        }
        return null;
    }

    public void updateControl(SheetControl control) {
        for (int i = 0; i < sheetControls.size(); i++) {
            if (sheetControls.get(i).getControlId().equals(control.getControlId())) {
                sheetControls.set(i, control);
                return;
            }
        }
        throw new IllegalStateException("no control " + control.getControlId());
    }
}
