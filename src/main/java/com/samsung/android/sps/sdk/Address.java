/*
 * Represents a postal address of six string fields that can be built step by step, parsed from
 * JSON, turned back into JSON, sent through a Parcel, or formatted for display. Builder collects
 * the values, and build hands the builder to the protected constructor, which copies them. Parcel
 * reading and writing must keep the same field order (country, state, city, zip, address1,
 * address2) because the values are positional.
 */
package com.samsung.android.sps.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Parcelable {
    /**
     * Used by the Android parcel machinery to rebuild an Address through the Parcel constructor.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Address> CREATOR
            = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    private String country;
    private String state;
    private String city;
    private String zip;
    private String address1;
    private String address2;

    protected Address(Builder builder) {
        this.country = builder.country;
        this.state = builder.state;
        this.city = builder.city;
        this.zip = builder.zip;
        this.address1 = builder.address1;
        this.address2 = builder.address2;
    }

    @SuppressWarnings("UnusedDeclaration")
    protected Address(Parcel in) {
        // Starts from an empty object, then fills every field from the parcel in the order they
        // were written.
        this();
        readFromParcel(in);
    }

    protected Address() {
        // Do nothing.
    }

    /**
     * optString returns an empty string for a missing key, so a parsed address has no null fields;
     * text that is not valid JSON is logged and yields null. Example: {"city":"Paris"} gives city
     * Paris and an empty string for each of the other five fields.
     */
    public static Address from(String address) {
        Address addressValue = null;
        try {
            JSONObject dataJson = new JSONObject(address);
            addressValue = new Builder()
                    .setAddress1(dataJson.optString("address1"))
                    .setAddress2(dataJson.optString("address2"))
                    .setZip(dataJson.optString("zip"))
                    .setCity(dataJson.optString("city"))
                    .setState(dataJson.optString("state"))
                    .setCountry(dataJson.optString("country"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addressValue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is set.
        return 0;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Public and mutating: reads six strings in the order writeToParcel writes them, overwriting
     * any current values.
     */
    public void readFromParcel(Parcel source) {
        this.country = source.readString();
        this.state = source.readString();
        this.city = source.readString();
        this.zip = source.readString();
        this.address1 = source.readString();
        this.address2 = source.readString();
    }

    /**
     * Method to convert the value of this instance to JSONObject object.
     * This JSONObject holds the value of this address Object.
     *
     * @return JSONObject of Address object
     */
    public JSONObject toJsonObject() {
        // Android's JSONObject.put removes the key when the value is null, so null fields are
        // absent from the output, and parsing that output with from turns them into empty strings.
        // On a JSONException the method returns null, which toJsonString passes on.
        JSONObject addressJson = new JSONObject();
        try {
            addressJson = addressJson.put("country", country)
                    .put("state", state)
                    .put("city", city)
                    .put("zip", zip)
                    .put("address1", address1)
                    .put("address2", address2);
        } catch (JSONException e) {
            e.printStackTrace();
            addressJson = null;
        }
        return addressJson;
    }

    /**
     * Method to convert the value of this instance to String representation
     * in JSON format. When this string is further converted to a JSON object, the
     * resulting object will have the same properties as this object as defined in
     * method {@link #toJsonObject() toJsonObject()}.
     *
     * @return this address object in jsonString format
     */
    public String toJsonString() {
        final JSONObject json = toJsonObject();
        return json != null ? json.toString() : null;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        // Each part is added only if it is non-empty, with its own fixed separator. Example: 1
        // Main St, Springfield, IL, 62701 and US give "1 Main St, Springfield, IL 62701,US"; the
        // comma before the country has no space, and an empty address1 leaves a leading separator.
        if (!TextUtils.isEmpty(address1)) {
            toString.append(address1);
        }
        if (!TextUtils.isEmpty(address2)) {
            toString.append(" " + address2);
        }
        if (!TextUtils.isEmpty(city)) {
            toString.append(", " + city);
        }
        if (!TextUtils.isEmpty(state)) {
            toString.append(", " + state);
        }
        if (!TextUtils.isEmpty(zip)) {
            toString.append(" " + zip);
        }
        if (!TextUtils.isEmpty(country)) {
            toString.append("," + country);
        }

        return toString.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel exactly; a new field must be added at the same
        // position in both methods.
        dest.writeString(this.country);
        dest.writeString(this.state);
        dest.writeString(this.city);
        dest.writeString(this.zip);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
    }

    /**
     * Builder class to build an address step by step.
     *
     */
    public static class Builder {
        private String country;
        private String state;
        private String city;
        private String zip;
        private String address1;
        private String address2;

        public Builder() {
            // Do nothing.
        }

        public Address build() {
            // The constructor copies the builder's fields, so changing or reusing the builder
            // afterwards does not affect addresses already built.
            return new Address(this);
        }

        /**
         * Setters return the builder for chaining; fields that are never set stay null.
         */
        public Builder setAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        public Builder setAddress2(String address2) {
            this.address2 = address2;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setZip(String zip) {
            this.zip = zip;
            return this;
        }
    }
}
