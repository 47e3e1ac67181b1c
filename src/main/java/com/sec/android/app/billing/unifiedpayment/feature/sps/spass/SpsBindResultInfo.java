/*
 * Parcelable holder of eight string results, filled by setters or by Jackson from JSON with
 * unknown properties ignored. It has the same fields as the auth result except the signature, and
 * writeToParcel and the parcel constructor move them in one fixed order with the authenticator
 * type last.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored, so response fields with no matching setter are dropped
 * rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpsBindResultInfo implements Parcelable {

    /**
     * Raw Creator used by the platform to rebuild single instances and arrays from a parcel.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public SpsBindResultInfo createFromParcel(Parcel parcel) {
            return new SpsBindResultInfo(parcel);
        }

        @Override
        public SpsBindResultInfo[] newArray(int size) {
            return new SpsBindResultInfo[size];
        }
    };

    private String languageCode;
    private String requestID;
    private String sPassAccountKeyCert;
    private String sPassAuthToken;
    private String sPassAuthenticatorType;
    private String sPassBindAssertion;
    private String sPassDeviceRootKeyCert;
    private String sPassEventId;

    public SpsBindResultInfo() {}

    /**
     * Reads follow writeToParcel exactly; the authenticator type is read last even though it is
     * declared fifth, and the two lists must change together.
     */
    public SpsBindResultInfo(Parcel parcel)  {
        languageCode = parcel.readString();
        requestID = parcel.readString();
        sPassAccountKeyCert = parcel.readString();
        sPassAuthToken = parcel.readString();
        sPassBindAssertion = parcel.readString();
        sPassDeviceRootKeyCert = parcel.readString();
        sPassEventId = parcel.readString();
        sPassAuthenticatorType = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getSPassAccountKeyCert() {
        return sPassAccountKeyCert;
    }

    public String getSPassAuthToken() {
        return sPassAuthToken;
    }

    public String getSPassBindAssertion() {
        return sPassBindAssertion;
    }

    public String getSPassDeviceRootKeyCert() {
        return sPassDeviceRootKeyCert;
    }

    public String getSPassEventId() {
        return sPassEventId;
    }

    public String getsPassAuthenticatorType() {
        return sPassAuthenticatorType;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setSPassAccountKeyCert(String sPassAccountKeyCert) {
        this.sPassAccountKeyCert = sPassAccountKeyCert;
    }

    public void setSPassAuthToken(String sPassAuthToken) {
        this.sPassAuthToken = sPassAuthToken;
    }

    public void setSPassBindAssertion(String sPassBindAssertion) {
        this.sPassBindAssertion = sPassBindAssertion;
    }

    public void setSPassDeviceRootKeyCert(String sPassDeviceRootKeyCert) {
        this.sPassDeviceRootKeyCert = sPassDeviceRootKeyCert;
    }

    public void setSPassEventId(String sPassEventId) {
        this.sPassEventId = sPassEventId;
    }

    public void setsPassAuthenticatorType(String sPassAuthenticatorType) {
        this.sPassAuthenticatorType = sPassAuthenticatorType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(languageCode);
        parcel.writeString(requestID);
        parcel.writeString(sPassAccountKeyCert);
        parcel.writeString(sPassAuthToken);
        parcel.writeString(sPassBindAssertion);
        parcel.writeString(sPassDeviceRootKeyCert);
        parcel.writeString(sPassEventId);
        parcel.writeString(sPassAuthenticatorType);
    }
}
