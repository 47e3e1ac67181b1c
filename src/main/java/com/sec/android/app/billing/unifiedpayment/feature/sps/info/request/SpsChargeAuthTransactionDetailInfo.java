/*
 * Transaction details: amount and currency as strings, an item array and a merchant name, all
 * fixed at construction. getItems returns the stored array itself, so a change to one of its slots
 * is seen by every holder.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsChargeAuthTransactionDetailInfo {
    private String amount;
    private String currency;
    private SpsChargeAuthTransactionDetailItemsInfo[] items;
    private String merchantName;

    public SpsChargeAuthTransactionDetailInfo(String amount, String currency, SpsChargeAuthTransactionDetailItemsInfo[] items, String merchantName) {
        this.amount = amount;
        this.currency = currency;
        this.items = items;
        this.merchantName = merchantName;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public SpsChargeAuthTransactionDetailItemsInfo[] getItems() {
        return this.items;
    }

    public String getMerchantName() {
        return this.merchantName;
    }
}
