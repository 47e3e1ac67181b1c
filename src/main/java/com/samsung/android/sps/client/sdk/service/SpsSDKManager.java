/*
 * Supplies the concrete helpers behind the process-wide manager: the base constructor calls the
 * three factory methods, and each one pairs a helper with its own controller built from the same
 * context. getInstance creates the single instance on its first call under the class lock, so the
 * context passed then is the one every helper keeps.
 */
package com.samsung.android.sps.client.sdk.service;

import android.content.Context;

import com.samsung.android.sps.client.sdk.controller.card.SpsCardController;
import com.samsung.android.sps.client.sdk.controller.card.SpsCardHelper;
import com.samsung.android.sps.client.sdk.controller.common.SpsCommonController;
import com.samsung.android.sps.client.sdk.controller.common.SpsCommonHelper;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentController;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;
import com.samsung.android.sps.common.SpsOperationManager;

/**
 * Load helpers for cards, payments, and other common operations
 */
public class SpsSDKManager extends SpsSDKManagerBase {

    protected static SpsSDKManager sInstance;
    protected static SpsOperationManager mSpsOperationManager;

    protected SpsSDKManager(Context context) {
        super(context);
    }

    public static synchronized SpsSDKManager getInstance(Context context) {
        if (sInstance == null) {
            // Later calls ignore their context argument and return this same instance.
            sInstance = new SpsSDKManager(context);
        }
        return sInstance;
    }

    public static SpsOperationManager getSpsOperationManager() {
        return mSpsOperationManager;
    }

    @Override
    protected SpsCardHelper makeCardHelper(Context context) {
        // Runs from the base constructor before this class's constructor body, so it may use only
        // its argument.
        return new SpsCardHelper(context, new SpsCardController(context));
    }

    @Override
    protected SpsCommonHelper makeCommonHelper(Context context) {
        return new SpsCommonHelper(context, new SpsCommonController(context));
    }

    @Override
    protected SpsPaymentHelper makePaymentHelper(Context context) {
        return new SpsPaymentHelper(context, new SpsPaymentController(context));
    }
}
