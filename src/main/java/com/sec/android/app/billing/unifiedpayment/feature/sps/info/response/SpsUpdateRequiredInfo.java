package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.a.a.af;
import com.a.a.k;

public class SpsUpdateRequiredInfo {
    private String api;
    private String updateRequired;
    private String url;

    /**
     * Returns null when parsing throws af. Other exceptions are not caught here.
     */
    public static final SpsUpdateRequiredInfo parseJSON(String jsonElement) {
        SpsUpdateRequiredInfo info = null;
        try {
            info = (SpsUpdateRequiredInfo) new k().a(jsonElement, SpsUpdateRequiredInfo.class);
        } catch (af e) {
        }
        return info;
    }

    public String getApi() {
        return this.api;
    }

    /**
     * UpdateRequired is kept as a String, so callers compare text rather than a boolean.
     */
    public String getUpdateRequired() {
        return this.updateRequired;
    }

    public String getUrl() {
        return this.url;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setUpdateRequired(String updateRequired) {
        this.updateRequired = updateRequired;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
