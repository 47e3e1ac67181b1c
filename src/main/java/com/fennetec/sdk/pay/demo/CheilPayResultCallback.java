/*
 * Receives the final payment result code and message from the payment activity.
 */
package com.fennetec.sdk.pay.demo;

public interface CheilPayResultCallback {
	void onCheilPayResult(int state ,String message);
}
