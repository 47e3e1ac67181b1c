package com.fennetec.sdk.pay.demo.volley;

import com.fennetec.sdk.pay.entity.ErrorMessage;

public class NetApi {
    /**
     * Gets either the parsed response or the error, the other one null.
     */
    public interface VolleyCallBack {
        void onResponse(Object response, ErrorMessage errorMessage);
    }
}
