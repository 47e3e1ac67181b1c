package com.samsung.android.authfw.pass.common.args;

/**
 * Extra data an OCSP verification hands to the service as JSON. No caller in the app sets any.
 */
public class OcspAdditionalData implements Arguments {

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
    }
}
