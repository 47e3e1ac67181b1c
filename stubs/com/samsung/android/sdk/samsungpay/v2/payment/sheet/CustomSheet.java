package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device pay app's partner SDK: a custom pay sheet and its controls. */
public class CustomSheet {
    private final List<SheetControl> sheetControls = new ArrayList<>();

    public List<SheetControl> getSheetControls() {
        return sheetControls;
    }
}
