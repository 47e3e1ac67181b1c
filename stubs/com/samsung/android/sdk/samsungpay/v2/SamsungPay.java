package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

/**
 * Stand-in for the device pay app's partner SDK entry class; the code only constructs it.
 */
public class SamsungPay extends SpaySdk {
    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        super(context, partnerInfo);
    }
}
