/*
 * Supplies a status code and a timestamp to each flat response object, both zero until set.
 */
package com.sec.android.app.billing.iap.network.response.vo;

public abstract class ResponseBase {
    public int statusCode = 0;
    public long timestamp = 0;
}
