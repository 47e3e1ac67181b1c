package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. The amounts of a payment sheet: priced items and the total.
 */
public class AmountBoxControl extends SheetControl {
    private final Map<String, Double> items = new LinkedHashMap<>();
    private String currencyCode;
    private double amountTotal;
    private String totalFormat;

    public AmountBoxControl(String controlId, String currencyCode) {
        super(controlId);
        this.currencyCode = currencyCode;
    }

    public void addItem(String itemId, String title, double price, String extraPrice) {
        items.put(itemId, price);
    }

    public void updateValue(String itemId, double price) {
        if (!items.containsKey(itemId)) {
            throw new IllegalStateException("no item " + itemId);
        }
        items.put(itemId, price);
    }

    public void setAmountTotal(double amountTotal, String format) {
        this.amountTotal = amountTotal;
        this.totalFormat = format;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getValue(String itemId) {
        Double price = items.get(itemId);
        return price == null ? 0.0d : price;
    }

    public double getAmountTotal() {
        return amountTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
