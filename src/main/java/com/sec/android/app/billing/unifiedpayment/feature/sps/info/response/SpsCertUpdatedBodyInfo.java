/*
 * Body of a certificate-update response: a code string and a server part carrying the certificate
 * list. Gson fills it through SpsCertUpdatedInfo.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

public class SpsCertUpdatedBodyInfo {
    private String code;
    private SpsCertUpdatedServerInfo server;

    public String getCode() {
        return this.code;
    }

    public SpsCertUpdatedServerInfo getServer() {
        return this.server;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setServer(SpsCertUpdatedServerInfo server) {
        this.server = server;
    }
}
