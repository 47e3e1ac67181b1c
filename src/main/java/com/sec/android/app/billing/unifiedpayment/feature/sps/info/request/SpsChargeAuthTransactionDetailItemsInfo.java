package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

import com.samsung.android.sps.sdk.payment.Item;

/**
 * One line item of transaction details: an int amount, an item name, an int count and an Item.Type
 * from the SPS SDK. Unlike the parent details class, which keeps amount as a String, this class
 * has setters, so each field can change after construction.
 */
public class SpsChargeAuthTransactionDetailItemsInfo {
    private int amount;
    private String item;
    private int cnt;
    private Item.Type type;

    public SpsChargeAuthTransactionDetailItemsInfo(int amount, String item, int cnt, Item.Type type) {
        this.amount = amount;
        this.item = item;
        this.cnt = cnt;
        this.type = type;
    }

    public int getAmount() {
        return this.amount;
    }

    public int getCnt() {
        return this.cnt;
    }

    public String getItem() {
        return this.item;
    }
    public Item.Type getType() {
        return this.type;
    }
    public void setAmount(int amount) {
        this.amount = amount;
    }
    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
    public void setItem(String item) {
        this.item = item;
    }
    public void setType(Item.Type type) {
        this.type = type;
    }
}
