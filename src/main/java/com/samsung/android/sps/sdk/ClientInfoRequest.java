/*
 * Carries merchant, token, version and server details for a client information request and passes
 * them between processes as a Parcelable. Builder defaults to the production base URI and server
 * id, and setTestEnvironment switches both to staging together. build passes the builder to the
 * private constructor, which wraps the server id and service type in a PartnerInfo. The SDK
 * version is fixed in the constructor rather than taken from the builder, and parcel reading and
 * writing move eight values in one fixed order.
 */
package com.samsung.android.sps.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;

/**
 * Model class to hold data fields necessary for requesting Client information from the Sps server.
 *
 */
public class ClientInfoRequest implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ClientInfoRequest> CREATOR
            = new Parcelable.Creator<ClientInfoRequest>() {
        @Override
        public ClientInfoRequest createFromParcel(Parcel source) {
            return new ClientInfoRequest(source);
        }

        @Override
        public ClientInfoRequest[] newArray(int size) {
            return new ClientInfoRequest[size];
        }
    };


    private static final String PRODUCTION_BASE_URI =
            "https://api-partner.samsungpayment.com:4443/partner";

    private static final String STAGING_BASE_URI =
            "https://api-partner.stg.samsungpayment.com/partner";

    private static final String PRODUCTION_SERVER_ID = "c6301d23a1a14dc6b2c93c";

    private static final String STAGING_SERVER_ID = "5abcb5f5826b47678db081";

    private String baseUri;

    /**
     * Built once from the builder's server id and a Bundle holding the service type; replaced
     * entirely when the request is read from a parcel.
     */
    private PartnerInfo mSpayPartnerInfo;
    private String merchantId;
    private String merchantName;
    private String clientVersionName;
    private String sdkVersion;
    private String accessToken;
    private String mAddressList;
    /**
     * The Builder has no setter for uid and uid is not written to the parcel, so it is always 0.
     */
    private int uid;


    @SuppressLint("StringFormatInvalid")
    private ClientInfoRequest(Builder builder) {
        Bundle bundle = new Bundle();
        // The service type goes under a fixed key; if setPartnerServiceType was never called, the
        // Bundle holds null under that key.
        bundle.putString("SERVICE TYPE :", builder.type);
        this.mSpayPartnerInfo = new PartnerInfo(builder.serverId, bundle);
        this.uid = builder.uid;
        this.merchantName = builder.merchantName;
        this.merchantId = builder.merchantId;
        this.accessToken = builder.accessToken;
        this.mAddressList = builder.billingAddrs;
        this.clientVersionName = builder.clientVersionName;
        this.baseUri = builder.baseUri;
        // Formats to 1.0.04 on every build, regardless of any builder value.
        this.sdkVersion = String.format("%d.%d.%02d", 1, 0, 4);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected ClientInfoRequest(Parcel source) {
        // The no-argument path builds from a default Builder, so production defaults and a fresh
        // PartnerInfo exist briefly until readFromParcel overwrites all eight parcelled fields.
        this();
        readFromParcel(source);
    }

    private ClientInfoRequest() {
        this(new Builder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public String getClientVersionName() {
        return clientVersionName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPrimitiveAddress() {
        return mAddressList;
    }
    public String getSdkVersion() {
        return sdkVersion;
    }

    public PartnerInfo getSpayPartnerInfo() {
        return mSpayPartnerInfo;
    }

    public void readFromParcel(Parcel source) {
        // writeValue and readValue tag each value with its type, so PartnerInfo needs its class
        // loader here; the order of the eight reads must match writeToParcel.
        this.mSpayPartnerInfo = (PartnerInfo) source.readValue(PartnerInfo.class.getClassLoader());
        this.merchantId = (String) source.readValue(String.class.getClassLoader());
        this.merchantName = (String) source.readValue(String.class.getClassLoader());
        this.mAddressList = (String) source.readValue(String.class.getClassLoader());
        this.clientVersionName = (String) source.readValue(String.class.getClassLoader());
        this.sdkVersion = (String) source.readValue(String.class.getClassLoader());
        this.accessToken = (String) source.readValue(String.class.getClassLoader());
        this.baseUri = (String) source.readValue(String.class.getClassLoader());
    }

    /**
     * These setters change a request after build; the new values are what the next writeToParcel
     * sends.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAddressList(String address) {
        this.mAddressList = address;
    }

    public void setClientVersionName(String clientVersionName) {
        this.clientVersionName = clientVersionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as readFromParcel; a new field must be added at the same position in both
        // methods.
        dest.writeValue(this.mSpayPartnerInfo);
        dest.writeValue(this.merchantId);
        dest.writeValue(this.merchantName);
        dest.writeValue(this.mAddressList);
        dest.writeValue(this.clientVersionName);
        dest.writeValue(this.sdkVersion);
        dest.writeValue(this.accessToken);
        dest.writeValue(this.baseUri);
    }

    /**
     * Builder class to build the client information request step by step.
     *
     */
    public static class Builder {

        private String accessToken;
        private String baseUri;
        private String merchantId;
        private String merchantName;
        private String serverId;
        private String type;
        private int uid;
        private String clientVersionName;
        private String billingAddrs;
        public Builder() {
            // Production base URI and server id are the defaults, so a request built without
            // calling setTestEnvironment targets production.
            this.baseUri = PRODUCTION_BASE_URI;
            this.serverId = PRODUCTION_SERVER_ID;
        }

        public ClientInfoRequest build() {
            return new ClientInfoRequest(this);
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * The address string is stored as given and later returned unchanged by
         * getPrimitiveAddress.
         */
        public Builder setBillingAddr(String billingAddrs) {
            this.billingAddrs = billingAddrs;
            return this;
        }

        public Builder setClientVersionName(String version) {
            this.clientVersionName = version;
            return this;
        }

        public Builder setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public Builder setMerchantName(String name) {
            this.merchantName = name;
            return this;
        }

        public Builder setPartnerServiceType(String type) {
            this.type = type;
            return this;
        }

        public Builder setTestEnvironment() {
            // Sets the staging server id and staging base URI together so the pair stays
            // consistent; the builder has no method to switch back.
            this.serverId = STAGING_SERVER_ID;
            this.baseUri = STAGING_BASE_URI;
            return this;
        }
    }
}
