/*
 * Top-level add-card request carrying the app info, an encrypted payload string and an operation
 * name. Fields are set only by the constructor and have no getters.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsAddCardInfo {
    private SpsAddCardAppInfo app;
    private String encrypted;
    private String operation;

    public SpsAddCardInfo(SpsAddCardAppInfo app, String encrypted, String operation) {
        this.app = app;
        this.encrypted = encrypted;
        this.operation = operation;
    }
}
