/*
 * Four result callbacks, each reporting success as a boolean; two also pass a result string.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface IResponseCallback {
    void onCardCaptureResult(boolean success);

    void onPengtaiResult(boolean success, String result);

    void onSamsungPayResult(boolean success, String result);

    void onSelfUpdateResult(boolean success);
}
