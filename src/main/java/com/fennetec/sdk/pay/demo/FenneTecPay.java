/*
 * Starts a payment and checks whether the device supports it, and defines the result codes that
 * callers receive. startCheilPay stores the callback and the progress-bar style in
 * FenneTecPayActivity's static fields, then launches that activity with the order JSON. The
 * activity reports one PAY_* code and a message through CheilPayResultCallback when it is
 * destroyed.
 */
package com.fennetec.sdk.pay.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import app.payment.util.PaymentUtil;

public class FenneTecPay {

    /**
     * Codes reported to onCheilPayResult. The activity's Alipay branch maps the status strings
     * "8000", "4000", "6001" and "6002" to the constants with those same values.
     */
    public static final int PAY_SUCCESS = 9000;
    public static final int PAY_ERR_HANDLING = 8000;
    public static final int PAY_ERR_FAILURE = 4000;
    public static final int PAY_ERR_CANCEL = 6001;
    public static final int PAY_ERR_NETWORK_AL = 6002;

    public static final int PAY_ERR_KEY = 1001;
    public static final int PAY_ERR_PARAMETER = 1002;
    public static final int PAY_ERR_REPEATED_PAYMENT = 1003;
    public static final int PAY_ERR_REPEATED_SUBMISSION = 1004;

    public static final int PAY_ERR_TIMEOUT = 5002;
    public static final int PAY_ERR_NETWORK = 5003;
    public static final int PAY_ERR_NoConnection = 5004;
    public static final int PAY_ERR_PARSE = 5005;
    public static final int PAY_ERR_SERVERS = 5006; // 服务器问题
    public static final int PAY_ERR_ERROR = 5007;// 其他错误
    //服务器错误
    public static final int PAY_ERR_SERVER = 4001;

    //支付失败
    public static final int PAY_ERR_NO_PAYMENT = 3001;

    /**
     * These equal the activity's MSG_ALIPAY, MSG_UNIONPAY and MSG_WEIXIN message codes.
     */
    public static final int PAY_ALPAY_FLAG = 78910;
    public static final int PAY_WEIXIN_FLAG = 78930;
    public static final int PAY_UNION_FLAG = 78920;

    public static final String PAY_SDK_VERSION = "3.0";

    /**
     * handlePaymentResponse compares these with PayChannelResult.code to choose the channel: 405
     * is Alipay, 406 is WeChat, 407 is UnionPay, and 411 is UnionPay through the wallet path.
     */
    public static final int PAY_SAMSUNG_SUCCESS = 411;
    public static final int PAY_AL_SUCCESS = 405;
    public static final int PAY_WX_SUCCESS = 406;
    public static final int PAY_YL_SUCCESS = 407;


    public interface QuerySamsungPayInfoCallback {
        public void onSuccess();
        public void onFail(String errorCode, String errorMsg);
    }

    /**
     * 判断 SDK 是否支持三星 Pay 支付
     */
	public static void isSupportSamsungPay(Activity activity, QuerySamsungPayInfoCallback callback)
	{
		boolean isSupport=PaymentUtil.isSamsungPayAvailable(activity);
		if(callback != null){
			if(isSupport){
				callback.onSuccess();
			}else{
				// On failure both arguments are empty strings, so the caller gets no reason.
				callback.onFail("","");
			}
		}
	}

	public static boolean isSupportSamsungPay(Activity activity) {
		return PaymentUtil.isSamsungPayAvailable(activity);
	}

    @SuppressLint("NewApi")
    @Deprecated
    public static Boolean checkNfc(Activity activity){
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // False when the device has no NFC adapter or the adapter is switched off.
        return adapter != null && adapter.isEnabled();
    }

    private static void gotoCheilPayActivity(Activity activity, CheilPayResultCallback payResult, String data){
        Intent intent= new Intent();
        intent.setClass(activity, FenneTecPayActivity.class);
        Bundle bundle = new Bundle();
        // FenneTecPayActivity.onCreate reads these exact keys, so renaming either side breaks the
        // launch.
        bundle.putString("OrderJson",data);
        intent.putExtra("OrderData", bundle);
        activity.startActivity(intent);
    }


    /**
     * 唤起支付
     */

    public static void startCheilPay(Activity activity,String data,CheilPayResultCallback payResult,int style){
        // If any argument is null the method returns without launching anything, and the callback
        // is never invoked.
        if(activity == null || payResult == null ||data == null){
            return;
        }
        // This must come before the launch, because the activity reports to whatever callback is
        // stored at the moment it is destroyed.
        FenneTecPayActivity.setResultCallback(payResult,style);
        gotoCheilPayActivity(activity,payResult,data);
    }

    @Deprecated
    private static void showNfcRemind(Activity activity){

    }


}
