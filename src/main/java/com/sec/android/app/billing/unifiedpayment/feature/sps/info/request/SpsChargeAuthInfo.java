/*
 * Charge authorization built from card auth, a card id, an int ctc, a nonce and a transaction. All
 * fields are fixed at construction and exposed only through getters. SpsChargeInfo pairs this
 * object with app info and an hmac.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsChargeAuthInfo {
    private SpsChargeAuthCardAuthInfo cardAuth;
    private String cardId;
    /**
     * An int, matching the int ctc carried by SpsGetCardInfo.
     */
    private int ctc;
    private String nonce;
    private SpsChargeAuthTransactionInfo transaction;

    public SpsChargeAuthInfo(SpsChargeAuthCardAuthInfo cardAuth, String cardId, int ctc, String nonce, SpsChargeAuthTransactionInfo transaction) {
        this.cardAuth = cardAuth;
        this.cardId = cardId;
        this.ctc = ctc;
        this.nonce = nonce;
        this.transaction = transaction;
    }

    public SpsChargeAuthCardAuthInfo getCardAuth() {
        return this.cardAuth;
    }

    public String getCardId() {
        return this.cardId;
    }

    public int getCtc() {
        return this.ctc;
    }

    public String getNonce() {
        return this.nonce;
    }

    public SpsChargeAuthTransactionInfo getTransaction() {
        return this.transaction;
    }
}
