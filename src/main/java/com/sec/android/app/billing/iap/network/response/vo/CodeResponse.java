/*
 * Carries a numeric code with its name and value, on top of the inherited status fields.
 */
package com.sec.android.app.billing.iap.network.response.vo;

public final class CodeResponse extends ResponseBase {
    public int code = 0;
    public String name = "";
    public String value = "";
}
