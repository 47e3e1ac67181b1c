/*
 * Plain holder for a response's error message, code and result strings.
 */
package com.fennetec.sdk.pay.demo.volley.response;

public class BaseResponse {
    public String errmsg;
    public String code;
    public String result;
}
