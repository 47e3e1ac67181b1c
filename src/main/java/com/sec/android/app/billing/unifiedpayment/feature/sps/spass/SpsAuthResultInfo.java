/*
 * Parcelable holder of nine string results that can also be filled by Jackson from JSON, where
 * unknown properties are skipped. The parcel constructor and writeToParcel move the fields in one
 * fixed order, which differs from the field declaration order: the authenticator type goes last
 * and the signature just before it.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are dropped instead of failing binding, so extra fields in a response do
 * not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpsAuthResultInfo implements Parcelable {

    /**
     * Raw Creator type; the platform uses it to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public SpsAuthResultInfo createFromParcel(Parcel parcel) {
            return new SpsAuthResultInfo(parcel);
        }

        @Override
        public SpsAuthResultInfo[] newArray(int size) {
            return new SpsAuthResultInfo[size];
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
    private String sSignature;

    public SpsAuthResultInfo() {}

    /**
     * Reads must match writeToParcel one for one; adding a field in only one of the two shifts
     * every later value into the wrong field.
     */
    public SpsAuthResultInfo(Parcel parcel)  {
        languageCode = parcel.readString();
        requestID = parcel.readString();
        sPassAccountKeyCert = parcel.readString();
        sPassAuthToken = parcel.readString();
        sPassBindAssertion = parcel.readString();
        sPassDeviceRootKeyCert = parcel.readString();
        sPassEventId = parcel.readString();
        sSignature = parcel.readString();
        sPassAuthenticatorType = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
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

    public String getsSignature() {
        return sSignature;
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

    public void setsSignature(String sSignature) {
        this.sSignature = sSignature;
    }

    /**
     * flags is not used; the order here is the one the parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(languageCode);
        parcel.writeString(requestID);
        parcel.writeString(sPassAccountKeyCert);
        parcel.writeString(sPassAuthToken);
        parcel.writeString(sPassBindAssertion);
        parcel.writeString(sPassDeviceRootKeyCert);
        parcel.writeString(sPassEventId);
        parcel.writeString(sSignature);
        parcel.writeString(sPassAuthenticatorType);
    }
}
