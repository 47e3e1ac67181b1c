/*
 * Holds one priced line of a payment and carries it across Binder and into JSON. NewBuilder
 * collects raw values and build passes them to the constructor, which turns the decimal amount
 * string into a whole number of hundredths. writeToParcel and readFromParcel must keep the same
 * field order, and CREATOR rebuilds items from that layout. toJsonObject exports the stored,
 * already converted values.
 */
package com.samsung.android.sps.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * container for item
 */
public class Item implements Parcelable {
    private String name;
    private String amount;
    private int cnt;
    private Type type;

    public enum Type {
        PRODUCT,
        TAX,
        SHIPPING
    }

    protected Item() {};

    protected Item(Parcel in) {
        readFromParcel(in);
    }

    public Item(NewBuilder newBuilder) {
        name = newBuilder.name;
        // The stored amount is the converted form, not the string passed to the builder.
        amount = makeAmount(newBuilder.amount);
        cnt = newBuilder.cnt;
        type = newBuilder.type;
    }

    /**
     * Multiplies by 100 and drops any fraction toward zero, so "12.345" gives "1234" and "-1.999"
     * gives "-199". A null, blank or unparsable input gives "0", and the parse error is only
     * printed.
     */
    private String makeAmount(String s) {
        String result = "0";
        if (s != null && s.trim().length() != 0) {
            String trimAmount = s.trim();
            try {
                BigDecimal amount = new BigDecimal(trimAmount);
                BigDecimal cents = new BigDecimal("100");
                BigDecimal amountInUnit = amount.multiply(cents);
                result = amountInUnit.toBigInteger().toString();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in readFromParcel.
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeInt(cnt);
        // An item built without a type is written as -1 and read back without one.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.amount = in.readString();
        this.cnt = in.readInt();
        /* Enum type */
        int i = in.readInt();
        // -1 means no type; any other int must be a valid index into Type.values().
        this.type = i == -1 ? null : Type.values()[i];
    }

    public JSONObject toJsonObject() {
        JSONObject itemJson = new JSONObject();
        try {
            // putOpt leaves out null values, so a missing name or type produces no key; cnt is
            // always present.
            itemJson = itemJson.
                    putOpt("item", this.name).
                    putOpt("amount", this.amount).
                    putOpt("cnt", this.cnt).
                    putOpt("type", this.type);
        } catch (JSONException e) {
            // putOpt adds to this same object, so after a failure the keys written before it
            // remain in the returned object.
            e.printStackTrace();
        }
        return itemJson;
    }

    /**
     * Unparcelling goes through the Item(Parcel) constructor, which delegates to readFromParcel.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public static class NewBuilder {
        private String name;
        private String amount;
        private int cnt;
        private Type type;

        /**
         * Each call makes a new Item, and the amount is converted at this point.
         */
        public Item build() {
            return new Item(this);
        }

        public NewBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public NewBuilder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public NewBuilder setCnt(int cnt) {
            this.cnt = cnt;
            return this;
        }

        public NewBuilder setType(Type type) {
            this.type = type;
            return this;
        }
    }
}
