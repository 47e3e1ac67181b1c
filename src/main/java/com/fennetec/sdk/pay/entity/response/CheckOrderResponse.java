/*
 * Carries one flag, true when the checked order was paid, read and written through a getter and
 * setter.
 */
package com.fennetec.sdk.pay.entity.response;

/**
 * 检查订单是否支付成功的实体类
 */

public class CheckOrderResponse {
    private boolean payResult;//订单支付结果，true：true,false：false

    public boolean isPayResult() {
        return payResult;
    }

    public void setPayResult(boolean payResult) {
        this.payResult = payResult;
    }
}
