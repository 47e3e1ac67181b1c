/*
 * Holds one card record as the SPS server sends it, built from a JSON element by key name and
 * carried across processes as a Parcelable. The JSON constructor reads every field with opt
 * getters, so missing keys become empty strings, zero or false instead of throwing. The card
 * manager reads the ID, network, last four, billing address, assets and CVV flag to build SDK card
 * info and to match cards later. writeToParcel and readFromParcel use one shared field order.
 */
package com.samsung.android.sps.common.cardMgr;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SpsServerCardInfo implements Parcelable {
    /**
     * Used by Parcel to rebuild instances through the private Parcel constructor; newArray only
     * allocates an empty array.
     */
    public static final Creator<SpsServerCardInfo> CREATOR = new Creator<SpsServerCardInfo>() {
        public SpsServerCardInfo createFromParcel(Parcel in) {
            return new SpsServerCardInfo(in);
        }

        public SpsServerCardInfo[] newArray(int size) {
            return new SpsServerCardInfo[size];
        }
    };
    /**
     * State names as constants; the state field keeps whatever string the server sent, and nothing
     * in this class compares it against these.
     */
    public static String CARD_STATE_ENROLLED = "ENROLLED";
    public static String CARD_STATE_NON_ENROLLED = "NON_ENROLLED";
    public static String CARD_STATE_SUSPENDED = "SUSPENDED";
    public static String CARD_STATE_EXPIRED = "EXPIRED";

    private String assets;
    private String billingAddress;
    private String billingId;
    /**
     * Filled with optLong, so a missing or unconvertible value becomes 0.
     */
    private long created;
    /**
     * Filled with optInt, so a missing or unconvertible month or year becomes 0.
     */
    private int expiryMonth;
    private int expiryYear;
    private String guid;
    private String id;
    private String last4;
    private long lastActivity;
    private String network;
    private String pgId;
    private String state;
    private boolean txnCvvRequired;

    /**
     * Copies values straight from the JSON keys; billingAddress comes from the key "address", and
     * assets is kept as a raw string. Example: {"id":"c1"} gives ID c1, empty network and last
     * four, expiry 0 and 0, and txnCvvRequired false.
     */
    public SpsServerCardInfo(JSONObject cardInfo) {
        String id = cardInfo.optString("id");
        String guid = cardInfo.optString("guid");
        String billingId = cardInfo.optString("billingId");
        String network = cardInfo.optString("network");
        String last4 = cardInfo.optString("last4");
        String pgId = cardInfo.optString("pgId");
        // optBoolean also accepts the strings "true" and "false" in any case; any other value
        // gives false.
        boolean txnCvvRequired = cardInfo.optBoolean("txnCvvRequired");
        String state = cardInfo.optString("state");
        int expiryMonth = cardInfo.optInt("expiryMonth");
        int expiryYear = cardInfo.optInt("expiryYear");
        String billingAddress = cardInfo.optString("address");
        long lastActivity = cardInfo.optLong("lastActivity");
        long created = cardInfo.optLong("created");
        String assets = cardInfo.optString("assets");

        this.id = id;
        this.guid = guid;
        this.billingId = billingId;
        this.network = network;
        this.last4 = last4;
        this.pgId = pgId;
        this.txnCvvRequired = txnCvvRequired;
        this.state = state;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.billingAddress = billingAddress;
        this.lastActivity = lastActivity;
        this.created = created;
        this.assets = assets;
    }

    /**
     * Used only by CREATOR; fields are filled by readFromParcel in the written order.
     */
    private SpsServerCardInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public String getAssets() {
        return assets;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getBillingId() {
        return billingId;
    }

    public long getCreated() {
        return created;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public String getNetwork() {
        return network;
    }

    public String getPgId() {
        return pgId;
    }

    public String getState() {
        return state;
    }

    public boolean isTxnCvvRequired() {
        return txnCvvRequired;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in one method
     * without the other shifts every later read. The CVV flag travels as the string "true" or
     * "false" and is parsed back with Boolean.valueOf, so any other string, or null, reads as
     * false.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        guid = parcel.readString();
        billingId = parcel.readString();
        network = parcel.readString();
        last4 = parcel.readString();
        pgId = parcel.readString();
        txnCvvRequired = Boolean.valueOf(parcel.readString());
        state = parcel.readString();
        expiryMonth = parcel.readInt();
        expiryYear = parcel.readInt();
        billingAddress = parcel.readString();
        lastActivity = parcel.readLong();
        created = parcel.readLong();
        assets = parcel.readString();
    }

    public void setAsssets(String assets) {
        this.assets = assets;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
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

    /**
     * The order here defines the parcel layout that readFromParcel depends on; the flags argument
     * i is not used.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(guid);
        parcel.writeString(billingId);
        parcel.writeString(network);
        parcel.writeString(last4);
        parcel.writeString(pgId);
        // Written as a string rather than a byte or int, matching the Boolean.valueOf read on the
        // other side.
        parcel.writeString(Boolean.toString(txnCvvRequired));
        parcel.writeString(state);
        parcel.writeInt(expiryMonth);
        parcel.writeInt(expiryYear);
        parcel.writeString(billingAddress);
        parcel.writeLong(lastActivity);
        parcel.writeLong(created);
        parcel.writeString(assets);
    }

}
