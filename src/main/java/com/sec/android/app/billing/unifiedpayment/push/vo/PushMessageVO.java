/*
 * Holds the identifiers carried by one push message: request and reference ids, store name and id,
 * and whether the default client is enabled. It is a mutable bean whose constructor sets all five
 * fields, with a getter and setter for each and a one-line toString.
 */
package com.sec.android.app.billing.unifiedpayment.push.vo;

public class PushMessageVO {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    boolean enableDefaultClient;
    String reqID;
    String refID;
    String storeName;
    String storeID;

    /**
     * The flag comes last here though it is declared first; no argument is checked, so any string
     * may be null.
     */
    public PushMessageVO(String reqID, String refID, String storeName, String storeID, boolean enableDefaultClient) {
        this.reqID = reqID;
        this.refID = refID;
        this.storeName = storeName;
        this.enableDefaultClient = enableDefaultClient;
        this.storeID = storeID;
    }

    public String getRefID() {
        return this.refID;
    }

    public String getReqID() {
        return this.reqID;
    }

    public String getStoreID() {
        return this.storeID;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public boolean isEnableDefaultClient() {
        return this.enableDefaultClient;
    }

    public void setEnableDefaultClient(boolean enableDefaultClient) {
        this.enableDefaultClient = enableDefaultClient;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }

    public void setReqID(String reqID) {
        this.reqID = reqID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Each string is wrapped in single quotes and a null one prints as the word null inside them,
     * e.g. reqID='null'; the flag prints unquoted as true or false.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PushMessageVO{reqID='");
        sb.append(this.reqID);
        sb.append('\'');
        sb.append(", refID='");
        sb.append(this.refID);
        sb.append('\'');
        sb.append(", storeName='");
        sb.append(this.storeName);
        sb.append('\'');
        sb.append(", storeID='");
        sb.append(this.storeID);
        sb.append('\'');
        sb.append(", enableDefaultClient=");
        sb.append(this.enableDefaultClient);
        sb.append('}');
        return sb.toString();
    }
}
