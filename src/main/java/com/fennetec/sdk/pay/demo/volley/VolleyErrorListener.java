/*
 * Receives Volley request failures, picks a result code from the failure's class, and passes an
 * ErrorMessage with a null result to the NetApi callback. When the request was an order query, a
 * "checkOrder" text replaces the default message, and the code stays the same.
 */
package com.fennetec.sdk.pay.demo.volley;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennetec.sdk.pay.config.Const;
import com.fennetec.sdk.pay.config.StringConst;
import com.fennetec.sdk.pay.entity.ErrorMessage;


public class VolleyErrorListener implements Response.ErrorListener {
    private NetApi.VolleyCallBack volleyCallback;
    /**
     * Set once at construction; when true, the "order still being confirmed" texts are used.
     */
    private boolean isCheckOrder;

    public VolleyErrorListener(NetApi.VolleyCallBack volleyCallback, boolean isCheckOrder) {
        this.volleyCallback = volleyCallback;
        this.isCheckOrder = isCheckOrder;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        ErrorMessage errorMessage;
        // Order matters: in Volley NoConnectionError extends NetworkError, so it must be tested
        // first or a lost connection would be reported as 5003 instead of 5004.
        if (volleyError instanceof TimeoutError) {
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_TIMEOUT_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderTimeOut;

        } else if (volleyError instanceof NoConnectionError) {
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_NoConnection_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderNoConnect;
        } else if (volleyError instanceof NetworkError) {
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_NETWORK_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderNetWork;
        } else if (volleyError instanceof ParseError) {
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_PARSE_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderParse;
        } else if (volleyError instanceof ServerError) {
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_SERVER_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderServer;
        } else {
            // Any other VolleyError subclass, or a plain VolleyError, is reported as 5007.
            errorMessage = ErrorMessage.getErrorMessage(Const.API_RET_ERR_ERROR);
            if (isCheckOrder)
                errorMessage.errmsg = StringConst.ErrorMessage.checkOrderOther;
        }

        // With no callback the failure is not reported anywhere.
        if (volleyCallback != null) {
            volleyCallback.onResponse(null, errorMessage);
        }
    }
}
