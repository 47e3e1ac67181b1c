/*
 * Single-method callback reporting a string result together with an integer code.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface IRunnableCallback {
    void onResult(String result, int code);
}
