/*
 * Decrypted part of a charge response, carrying only the auth nonce.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

public class SpsChargeDecryptedInfo {
    private String authNonce;

    public String getAuthNonce() {
        return this.authNonce;
    }

    public void setAuthNonce(String authNonce) {
        this.authNonce = authNonce;
    }
}
