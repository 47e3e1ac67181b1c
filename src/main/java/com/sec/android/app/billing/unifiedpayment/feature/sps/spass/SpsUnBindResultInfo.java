/*
 * Plain holder of three strings with getters and setters; unlike the auth and bind results it is
 * neither Parcelable nor annotated for Jackson.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

public class SpsUnBindResultInfo {

    private String languageCode;
    private String requestID;
    private String sPassEventId;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getsPassEventId() {
        return sPassEventId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setsPassEventId(String sPassEventId) {
        this.sPassEventId = sPassEventId;
    }
}
