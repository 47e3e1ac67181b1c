package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device pay app's partner SDK: the amount box of a custom pay sheet. */
public class AmountBoxControl extends SheetControl {
    private String currencyCode;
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

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public List<SheetItem> getItems() {
        return items;
    }

    public void addItem(String id, String title, double price, String extraPrice) {
        items.add(new SheetItem(id, title, price, extraPrice));
    }

    /** Replaces the price of the item with this id. */
    public void updateValue(String id, double price) {
        for (int i = 0; i < items.size(); i++) {
            SheetItem item = items.get(i);
            if (item.getId().equals(id)) {
                items.set(i, new SheetItem(id, item.getTitle(), price, null));
                return;
            }
        }
        throw new IllegalStateException("no item " + id);
    }

    public void setAmountTotal(double amountTotal, String text) {
        this.amountTotal = amountTotal;
        this.amountTotalText = text;
    }
}
