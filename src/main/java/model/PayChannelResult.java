package model;

/**
 * The partner-pay server's answer to an order submit: the pay channel's code (405 Alipay, 406 WeChat,
 * 407 UnionPay, 411 the device pay app) and the channel's pay data.
 */
public final class PayChannelResult {
    public int code;
    public String data;
}
