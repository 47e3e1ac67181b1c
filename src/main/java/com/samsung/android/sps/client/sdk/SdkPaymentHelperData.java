/*
 * Pairs an SpsPaymentHelper with an int type that picks one of the three SDK variants named by the
 * constants.
 */
package com.samsung.android.sps.client.sdk;

import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;

public class SdkPaymentHelperData {
    public static final int TYPE_SDKV1 = 0;
    public static final int TYPE_SDKV2 = 1;
    public static final int TYPE_SDKV2_CUSTOMSHEET = 2;
    /**
     * The constructor does not set this, so it reads 0 (TYPE_SDKV1) until setType is called from
     * this package or a subclass.
     */
    private int type;
    private SpsPaymentHelper mPaymentHelper;

    public SdkPaymentHelperData(SpsPaymentHelper paymentHelper) {
        mPaymentHelper = paymentHelper;
    }

    public SpsPaymentHelper getPaymentHelper() {
        return mPaymentHelper;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }


}
