/*
 * Maps a numeric error code to an ErrorMessage that carries the same code and a fixed Chinese text
 * for network timeout, network error, no connection, parse, server or request failures.
 */
package com.fennetec.sdk.pay.entity;

public class ErrorMessage {
    public int code;
    public String errmsg;

    public static ErrorMessage getErrorMessage(int errCode){
        ErrorMessage errorMessage = new ErrorMessage();
        // Only codes 5002 to 5007 are recognised; any other code falls through and returns an
        // instance with code 0 and a null errmsg, the field defaults, so callers see the same
        // result as for code 0.
        switch (errCode){
            case 5002:
                errorMessage.code = 5002;
                errorMessage.errmsg = "网络超时";
                break;
            case 5003:
                errorMessage.code = 5003;
                errorMessage.errmsg = "网络错误";
                break;
            case 5004:
                errorMessage.code = 5004;
                errorMessage.errmsg = "网络没有连接";
                break;
            case 5005:
                errorMessage.code = 5005;
                errorMessage.errmsg = "解析错误";
                break;
            case 5006:
                errorMessage.code = 5006;
                errorMessage.errmsg = "服务器错误";
                break;
            case 5007:
                errorMessage.code = 5007;
                errorMessage.errmsg = "请求错误";
                break;
        }
        return errorMessage;
    }
}
