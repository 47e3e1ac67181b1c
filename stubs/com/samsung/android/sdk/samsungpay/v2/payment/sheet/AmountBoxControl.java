package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device pay app's partner SDK: the amount box of a custom pay sheet. */
public class AmountBoxControl extends SheetControl {
    private final String currencyCode;
    private final List<SheetItem> items = new ArrayList<>();
    private double amountTotal;
    private String amountTotalText;

    public AmountBoxControl(String controlId, String currencyCode) {
        super(controlId, Controltype.AMOUNTBOX);
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<SheetItem> getItems() {
        return items;
    }

    public void addItem(String id, String title, double price, String extraPrice) {
        items.add(new SheetItem(id, title, price, extraPrice));
    }

    public void setAmountTotal(double amountTotal, String text) {
        this.amountTotal = amountTotal;
        this.amountTotalText = text;
    }
}
