/*
 * Top-level charge request pairing app info and an authorization with an hmac string. It has no
 * getters.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsChargeInfo {
    private SpsAddCardAppInfo app;
    private SpsChargeAuthInfo auth;
    private String hmac;

    public SpsChargeInfo(SpsAddCardAppInfo app, SpsChargeAuthInfo auth, String hmac) {
        this.app = app;
        this.auth = auth;
        this.hmac = hmac;
    }
}
