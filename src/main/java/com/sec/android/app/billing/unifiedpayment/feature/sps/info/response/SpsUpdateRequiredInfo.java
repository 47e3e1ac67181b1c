/*
 * Update-required response parsed by Gson into three strings: an api name, an updateRequired value
 * and a url.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SpsUpdateRequiredInfo {
    private String api;
    /**
     * A String rather than a boolean. Gson's string reading turns a JSON true into the text
     * "true", so callers compare text.
     */
    private String updateRequired;
    private String url;

    /**
     * Returns null when parsing throws JsonSyntaxException. Other exceptions are not caught here.
     */
    public static final SpsUpdateRequiredInfo parseJSON(String jsonElement) {
        SpsUpdateRequiredInfo info = null;
        try {
            info = new Gson().fromJson(jsonElement, SpsUpdateRequiredInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    public String getApi() {
        return this.api;
    }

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
