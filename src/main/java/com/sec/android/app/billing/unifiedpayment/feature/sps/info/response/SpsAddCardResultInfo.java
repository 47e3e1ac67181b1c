/*
 * Add-card response model filled by Gson: a card, a decrypted part and an encrypted string. Each
 * stays null when its key is absent from the JSON. parseJSON creates a new Gson on every call.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SpsAddCardResultInfo {
    private SpsGetCardInfo card;
    private SpsAddCardDecryptedInfo decrypted;
    private String encrypted;

    /**
     * Returns null when parsing throws JsonSyntaxException. Other exceptions are not caught here.
     */
    public static final SpsAddCardResultInfo parseJSON(String jsonElement) {
        SpsAddCardResultInfo info = null;
        try {
            // Gson fills fields by name through reflection, so renaming a field changes which JSON
            // key it reads.
            info = new Gson().fromJson(jsonElement, SpsAddCardResultInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    public SpsGetCardInfo getCard() {
        return this.card;
    }

    public SpsAddCardDecryptedInfo getDecrypted() {
        return this.decrypted;
    }

    public String getEncrypted() {
        return this.encrypted;
    }

    public void setCard(SpsGetCardInfo card) {
        this.card = card;
    }

    public void setDecrypted(SpsAddCardDecryptedInfo decrypted) {
        this.decrypted = decrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }
}
