/*
 * Mutable holder of five string inputs with public getters, plus two static constants reached
 * through static getters without an instance.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

public class SpsPrepareInfo {

    /**
     * Same for every instance and only readable through getAppId.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_VERSION = "50150";

    private String mAdditionalData;
    private String mAuthenticatorType;
    private String mBizCode;
    private String mSvcEventID;
    private String mSvcUserID;

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppVersion() {
        return APP_VERSION;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    public String getAuthenticatorType() {
        return mAuthenticatorType;
    }

    public String getBizCode() {
        return mBizCode;
    }

    public String getSvcEventID() {
        return mSvcEventID;
    }

    public String getSvcUserID() {
        return mSvcUserID;
    }

    /**
     * Package-private unlike the other setters, so only code in this package can set the
     * additional data.
     */
    void setAdditionalData(String mAdditionalData) {
        this.mAdditionalData = mAdditionalData;
    }

    public void setAuthenticatorType(String mAuthenticatorType) {
        this.mAuthenticatorType = mAuthenticatorType;
    }

    public void setBizCode(String mBizCode) {
        this.mBizCode = mBizCode;
    }

    public void setSvcEventID(String mSvcEventID) {
        this.mSvcEventID = mSvcEventID;
    }

    public void setSvcUserID(String mSvcUserID) {
        this.mSvcUserID = mSvcUserID;
    }
}
