/*
 * Holds the app's identifying fields. Both SpsAddCardInfo and SpsChargeInfo embed it as their app
 * field.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.request;

public class SpsAddCardAppInfo {
    private String devKeyHash;
    private String id;
    private String version;

    public SpsAddCardAppInfo(String devKeyHash, String id, String version) {
        this.devKeyHash = devKeyHash;
        this.id = id;
        this.version = version;
    }
}
