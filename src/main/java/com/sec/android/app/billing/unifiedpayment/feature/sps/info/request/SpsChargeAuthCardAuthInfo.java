/*
 * Wraps one authenticator string for the card-auth part of a charge authorization. It cannot be
 * changed after construction.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsChargeAuthCardAuthInfo {
    private String authenticator;

    public SpsChargeAuthCardAuthInfo(String authenticator) {
        this.authenticator = authenticator;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }
}
