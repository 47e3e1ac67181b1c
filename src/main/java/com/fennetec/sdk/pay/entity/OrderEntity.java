/*
 * Merchant order data held as public strings: first the request envelope (service, partner,
 * charset, sign type, signature), then the order's own details.
 */
package com.fennetec.sdk.pay.entity;

/**
 * 商户订单信息
 *
 */

public class OrderEntity {

    public String service;
    public String partner;
    public String _input_charset;
    public String sign_type;
    public String sign;

    public String out_trade_no;
    public String subject;
    public String payment_type;
    public String seller_id;
    /**
     * The fee is kept as a string, so no numeric format is checked here.
     */
    public String total_fee;
    public String body;
    public String notify_url;
}
