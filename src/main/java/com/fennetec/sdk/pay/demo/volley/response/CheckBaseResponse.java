/*
 * Plain holder for a check response: a success flag and a code string.
 */
package com.fennetec.sdk.pay.demo.volley.response;

public class CheckBaseResponse {
    public boolean success;
    public String code;
}
