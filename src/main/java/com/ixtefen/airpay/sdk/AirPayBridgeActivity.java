/*
 * Receives payment result intents, on first launch or through onNewIntent, and passes the order
 * status and merchant order id to the subclass's onOrderResult. The pending request id is written
 * to the saved state bundle and rebuilt in onCreate after recreation. A result is delivered only
 * when no request is pending or the intent's "airpay_request" id compares equal to the pending
 * one. It is also delivered only if the intent carries "order_staus".
 */
package com.ixtefen.airpay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import s0.AirPayRequest;

/**
 * 将支付结果页面与应用解藕
 */
public abstract class AirPayBridgeActivity extends Activity {

    public AirPayRequest pendingRequest;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            int requestId = savedInstanceState.getInt("request_id", -1);
            if(requestId!=-1){
                pendingRequest = new AirPayRequest(requestId);
            }
        }
        // The launch intent is handled only on first creation, so a recreated activity does not
        // deliver the same result twice.
        if(savedInstanceState==null){
            handleResult(getIntent());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleResult(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 stands for no pending request and matches the default read back in onCreate.
        outState.putInt("request_id", pendingRequest==null? -1:pendingRequest.requestId);
    }

    public final void handleResult(Intent intent){
        AirPayRequest request = pendingRequest;
        AirPayRequest receivedRquest = new AirPayRequest(intent.getIntExtra("airpay_request", -1));
        Pair<String,Integer> orderStaus = null;
        if(request==null ||request.equals(receivedRquest)){
            if(intent.hasExtra("order_staus")){
                int status = intent.getIntExtra("order_staus", 0);
                String order = intent.getStringExtra("air_pay_merchant_order_id");
                orderStaus = new Pair<>(order,status);
            }
        }
        if(orderStaus!=null)
            onOrderResult(orderStaus.second,orderStaus.first);
    }

    /**
     * 支付结果
     * @param status 支付结果码
     * @param orderId 商户返回的订单号
     */
    public abstract void onOrderResult(int status,String orderId);
}
