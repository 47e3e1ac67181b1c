/*
 * Links a transaction id to its details, both fixed at construction. SpsChargeAuthInfo holds one
 * of these as its transaction.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsChargeAuthTransactionInfo {
    private SpsChargeAuthTransactionDetailInfo details;
    private String id;

    public SpsChargeAuthTransactionInfo(SpsChargeAuthTransactionDetailInfo details, String id) {
        this.details = details;
        this.id = id;
    }

    public SpsChargeAuthTransactionDetailInfo getDetails() {
        return this.details;
    }

    public String getId() {
        return this.id;
    }
}
