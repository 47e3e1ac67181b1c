package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** Stand-in for the device pay app's partner SDK: one line of an amount box. */
public class SheetItem {
    private final String id;
    private final String title;
    private final double price;
    private final String extraPrice;

    public SheetItem(String id, String title, double price, String extraPrice) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.extraPrice = extraPrice;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
