/*
 * Carries the channel code and message returned for a payment request, each set and read through
 * plain accessors; the code stays 0 until it is set.
 */
package com.fennetec.sdk.pay.entity.response;

/**
 * 请求支付结果的实体类
 */

public class OrderResponse {
    private int channelCode;//错误代码
    private String channelMessage;//错误信息

    public int getChannelCode() {
        return channelCode;
    }

    public String getChannelMessage() {
        return channelMessage;
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelMessage(String channelMessage) {
        this.channelMessage = channelMessage;
    }
}
