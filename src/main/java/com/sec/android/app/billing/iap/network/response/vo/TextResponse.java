/*
 * Carries a message plus a name and value pair, on top of the inherited status fields.
 */
package com.sec.android.app.billing.iap.network.response.vo;

public final class TextResponse extends ResponseBase {
    public String message = "";
    public String name = "";
    public String value = "";
}
