/*
 * Holds a card's token, PAN, CVV and enableSave2Pay flag as plain fields with getters and setters.
 * SpsWebviewClient fills one from the query parameters of the registration success url and passes
 * it to SpsWebViewListener.onTokenReady.
 */
package com.samsung.android.sps.client.ui.webview;

/**
 * This class contains card specific information
 */
public class CardInfo {
    private String token;
    private String pan;
    private String cvv;
    /**
     * Defaults to false until set. SpsWebviewClient sets it false only when its decoded parameter
     * equals "false", ignoring case.
     */
    private boolean enableSave2Pay;

    public String getCvv() {
        return cvv;
    }

    public String getPan() {
        return pan;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnableSave2Pay() {
        return enableSave2Pay;
    }


    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setEnableSave2Pay(boolean enableSave2Pay) {
        this.enableSave2Pay = enableSave2Pay;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
