package com.sec.android.app.billing.unifiedpayment.feature.sps.service;

import android.content.Context;

import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;

/**
 * Hands SpsBillingSDKService the one SpsSDKManager that the service and the pay screens share,
 * with the billing app's operation manager set on it.
 */
public class SpsManagerFactory extends SpsSDKManager {

    private SpsManagerFactory(Context context) {
        super(context);
    }

    public static synchronized SpsSDKManager getSpsManager(Context context) {
        if (mSpsOperationManager == null) {
            mSpsOperationManager = SpsBillingOperationManager.getInstance(context);
        }
        return SpsSDKManager.getInstance(context);
    }
}
