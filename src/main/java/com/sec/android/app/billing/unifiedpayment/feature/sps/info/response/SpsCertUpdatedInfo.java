/*
 * Root of a certificate-update response: a body object and headers held as one string. The
 * certificates are reached through getBody().getServer().getCertificates(), and any step in that
 * chain may be null.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SpsCertUpdatedInfo {
    private SpsCertUpdatedBodyInfo body;
    private String headers;

    /**
     * Returns null when parsing throws JsonSyntaxException. Other exceptions are not caught here.
     */
    public static final SpsCertUpdatedInfo parseJSON(String jsonElement) {
        SpsCertUpdatedInfo info = null;
        try {
            // Because headers is a String, JSON in which headers is an object fails with
            // JsonSyntaxException, so the whole result becomes null.
            info = new Gson().fromJson(jsonElement, SpsCertUpdatedInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    public SpsCertUpdatedBodyInfo getBody() {
        return this.body;
    }

    public String getHeaders() {
        return this.headers;
    }

    public void setBody(SpsCertUpdatedBodyInfo body) {
        this.body = body;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
