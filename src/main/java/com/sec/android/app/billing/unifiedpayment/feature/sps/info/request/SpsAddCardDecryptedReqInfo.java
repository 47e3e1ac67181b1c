/*
 * Mutable holder for public key bytes, the key's exponent and modulus strings, and a token. All
 * fields are public, so the accessors are optional. They do no checking, and getPubKey returns the
 * stored array itself.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsAddCardDecryptedReqInfo {
    public byte[] pubKey;
    public String pubKeyExp;
    public String pubKeyMod;
    public String token;

    public byte[] getPubKey() {
        return this.pubKey;
    }

    public String getPubKeyExp() {
        return this.pubKeyExp;
    }

    public String getPubKeyMod() {
        return this.pubKeyMod;
    }

    public String getToken() {
        return this.token;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public void setPubKeyExp(String pubKeyExp) {
        this.pubKeyExp = pubKeyExp;
    }

    public void setPubKeyMod(String pubKeyMod) {
        this.pubKeyMod = pubKeyMod;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
