/*
 * Card model that Gson parses from card responses. It is the card of an add-card result and each
 * element of a get-card list. Field names match the JSON keys, with address as a nested object and
 * assets as a list of SpsGetCardAssertsInfo entries.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import java.util.ArrayList;

public class SpsGetCardInfo {
    private SpsGetCardAddressInfo address;
    private ArrayList<SpsGetCardAssertsInfo> assets;
    private String cardHolder;
    /**
     * Gson builds the object through the implicit no-argument constructor, so this initializer
     * runs. The value stays 1 when the JSON omits ctc.
     */
    private int ctc = 1;
    /**
     * Plain ints, so a missing month or year reads as 0 rather than null.
     */
    private int expiryMonth;
    private int expiryYear;
    private String id;
    /**
     * Kept as a String, so a value such as 0042 keeps its leading zeros.
     */
    private String last4;
    private String name;
    private String network;
    private String pgId;
    private String state;
    /**
     * A missing key reads as false.
     */
    private boolean txnCvvRequired;

    public SpsGetCardAddressInfo getAddress() {
        return this.address;
    }

    public ArrayList<SpsGetCardAssertsInfo> getAssets() {
        return this.assets;
    }

    public String getCardHolder() {
        return this.cardHolder;
    }

    public int getCtc() {
        return this.ctc;
    }

    public int getExpiryMonth() {
        return this.expiryMonth;
    }

    public int getExpiryYear() {
        return this.expiryYear;
    }

    public String getId() {
        return this.id;
    }

    public String getLast4() {
        return this.last4;
    }

    public String getName() {
        return this.name;
    }

    public String getNetwork() {
        return this.network;
    }

    public String getPgId() {
        return this.pgId;
    }

    public String getState() {
        return this.state;
    }

    public boolean isTxnCvvRequired() {
        return this.txnCvvRequired;
    }

    public void setAddress(SpsGetCardAddressInfo address) {
        this.address = address;
    }

    public void setAssets(ArrayList<SpsGetCardAssertsInfo> assets) {
        this.assets = assets;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCtc(int ctc) {
        this.ctc = ctc;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPgId(String pgId) {
        this.pgId = pgId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTxnCvvRequired(boolean txnCvvRequired) {
        this.txnCvvRequired = txnCvvRequired;
    }
}
