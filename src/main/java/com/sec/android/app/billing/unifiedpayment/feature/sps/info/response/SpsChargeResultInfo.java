/*
 * Charge response model read from JSON by Gson. It holds card details, a decrypted part carrying
 * the auth nonce, an encrypted string and the transaction id.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SpsChargeResultInfo {
    private SpsChargeCardInfo card;
    private SpsChargeDecryptedInfo decrypted;
    private String encrypted;
    private String transactionId;

    /**
     * Returns null when parsing throws JsonSyntaxException. Other exceptions are not caught here. Callers must
     * handle a null result.
     */
    public static final SpsChargeResultInfo parseJSON(String jsonElement) {
        SpsChargeResultInfo info = null;
        try {
            // Gson ignores keys that match no field and leaves missing fields null. Valid JSON
            // with none of these keys therefore yields a non-null result whose fields are all
            // null.
            info = new Gson().fromJson(jsonElement, SpsChargeResultInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    public SpsChargeCardInfo getCard() {
        return this.card;
    }

    /**
     * Null unless the JSON has a decrypted object, so check for null before calling getAuthNonce.
     */
    public SpsChargeDecryptedInfo getDecrypted() {
        return this.decrypted;
    }

    public String getEncrypted() {
        return this.encrypted;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setCard(SpsChargeCardInfo card) {
        this.card = card;
    }

    public void setDecrypted(SpsChargeDecryptedInfo decrypted) {
        this.decrypted = decrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
