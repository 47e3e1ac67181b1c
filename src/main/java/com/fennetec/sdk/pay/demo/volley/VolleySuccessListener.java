/*
 * Parses a successful HTTP body as JSON into BaseResponse and passes either a result or an
 * ErrorMessage to the NetApi callback, with the other one null. A result field of "0" means
 * success. For order requests, the reply's code names the payment channel and errmsg carries a
 * URL-encoded channel message, and both are copied into a new OrderResponse. Any other result is
 * an error whose numeric code ServerCodeChecker translates. A missing body, unparsable JSON, a
 * missing result field or an unknown channel each become a format error.
 */
package com.fennetec.sdk.pay.demo.volley;

import com.fennetec.sdk.pay.config.Const;
import com.fennetec.sdk.pay.demo.volley.response.BaseResponse;
import com.fennetec.sdk.pay.entity.ErrorMessage;
import com.fennetec.sdk.pay.entity.response.OrderResponse;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.net.URLDecoder;


public class VolleySuccessListener implements Response.Listener {
    private NetApi.VolleyCallBack volleyCallback;
    /**
     * Only its type is used: an OrderResponse instance selects order-reply handling, and the
     * object itself is never filled.
     */
    private Object responseType;

    @Override
    public void onResponse(Object response) {
        // Volley's raw Listener delivers an Object, and the cast expects the request to deliver
        // the body as a String.
        onResponse((String) response);
    }

    public VolleySuccessListener(Object responseType, NetApi.VolleyCallBack volleyCallback) {
        this.responseType = responseType;
        this.volleyCallback = volleyCallback;
    }

    public void onResponse(String body) {

        ErrorMessage errorMessage;
        if (body != null) {
            BaseResponse baseResponse = null;
            try {
                // Gson throws on malformed JSON and returns null for an empty body. In both cases
                // baseResponse stays null and the format-error branch below reports it.
                baseResponse = new Gson().fromJson(body, BaseResponse.class);
            } catch (Exception ex) {
                // unparsable data is reported as a format error below
            }
            if (baseResponse != null) {
                String resultCode = baseResponse.result;
                if (resultCode != null) {
                    if ("0".equals(resultCode)) {
                        if (responseType instanceof OrderResponse) {
                            OrderResponse response = new OrderResponse();
                            try {


                                // For example, code "406" sets channel code 406, while a null or
                                // "500" code matches nothing and is reported as 5006 without
                                // decoding errmsg.
                                if (Const.API_RET_SUCCESS_AL_CODES.equals(baseResponse.code)) {
                                    response.setChannelCode(Const.API_RET_SUCCESS_AL_CODE);
                                } else if (Const.API_RET_SUCCESS_WX_CODES.equals(baseResponse.code)) {
                                    response.setChannelCode(Const.API_RET_SUCCESS_WX_CODE);
                                } else if (Const.API_RET_SUCCESS_YL_CODES.equals(baseResponse.code)) {
                                    response.setChannelCode(Const.API_RET_SUCCESS_YL_CODE);

                                }else if(Const.API_RET_SUCCESS_SA_CODES.equals(baseResponse.code)){
                                    response.setChannelCode(Const.API_RET_SUCCESS_SA_CODE);
                                }else {
                                    errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_SERVER_ERROR);
                                    errorMessage.errmsg = "服务器返回数据格式错误无Channel Code";
                                    volleyCallback.onResponse(null, errorMessage);
                                    return;
                                }
                                // URLDecoder turns "+" into a space and "%xx" escapes into UTF-8
                                // characters. A malformed escape throws IllegalArgumentException
                                // and a null errmsg throws NullPointerException, and both end in
                                // the catch below as code 5007.
                                response.setChannelMessage(URLDecoder.decode(baseResponse.errmsg, "UTF-8"));
                                volleyCallback.onResponse(response, null);
                            } catch (Exception e) {
                                errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_ERROR);
                                errorMessage.errmsg = "Response URLDecoder Error";
                                volleyCallback.onResponse(null, errorMessage);
                            }
                        }
                    } else {

                        // A numeric code gets its meaning from ServerCodeChecker; any other code is a format error.
                        try {
                            // For example, code "1003" gives 1003 with the repeated-payment text,
                            // while "abc" or null makes parseInt throw NumberFormatException and
                            // is reported as 5005.
                            errorMessage = ServerCodeChecker.getServerErrorInfo(Integer.parseInt(baseResponse.code));
                        } catch (NumberFormatException e) {
                            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_PARSE_ERROR);
                            errorMessage.errmsg = "服务器返回数据格式错误";
                        }
                        volleyCallback.onResponse(null, errorMessage);
                    }
                } else {
                    errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_PARSE_ERROR);
                    errorMessage.errmsg = "服务器返回数据格式错误";
                    volleyCallback.onResponse(null, errorMessage);
                }
            } else {
                errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_PARSE_ERROR);
                errorMessage.errmsg = "服务器返回数据格式错误";
                volleyCallback.onResponse(null, errorMessage);
            }
        } else {
            // A null body is reported as 5006, while the other format errors use 5005.
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_SERVER_ERROR);
            errorMessage.errmsg = "服务器返回数据格式错误";
            volleyCallback.onResponse(null, errorMessage);
        }
    }
}
