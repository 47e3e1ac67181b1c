package com.samsung.android.sps.client.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sps.client.sdk.controller.card.SpsCardHelper;
import com.samsung.android.sps.client.sdk.controller.common.SpsCommonHelper;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;

/**
 * Load helpers for cards, payments, and other common operations
 */
public abstract class SpsSDKManagerBase {

    protected static final String TAG = "SpsSDKManagerBase";

    /**
     * Intent actions that pick which helper's binder onBind returns.
     */
    protected static final String SPS_PAYMENT_SERVICE =
            "com.samsung.android.sps.sdk.service.PaymentService";
    protected static final String CARD_OP_SERVICE =
            "com.samsung.android.sps.sdk.service.CardService";
    protected static final String COMMON_APP_SERVICE =
            "com.samsung.android.sps.sdk.service.CommonService";

    protected SpsPaymentHelper mPaymentHelper;
    protected SpsCardHelper mCardHelper;
    protected SpsCommonHelper mCommonHelper;

    public SpsSDKManagerBase() {

    }

    /**
     * The overridable factories run inside the constructor, so overrides must not depend on
     * subclass fields. They run in the order payment, common, card. Any factory may return null.
     */
    public SpsSDKManagerBase(Context context) {
        mPaymentHelper = makePaymentHelper(context);
        mCommonHelper = makeCommonHelper(context);
        mCardHelper = makeCardHelper(context);
    }

    /**
     * Notifies helpers that the service is destroyed.
     */
    public void destroyService() {
        Log.d(TAG, "destroyService");
        // The null checks cover factories that return null when they have no helper for a group.
        if (mPaymentHelper != null) {
            mPaymentHelper.notifyDestoryService();
        }
        if (mCardHelper != null) {
            mCardHelper.notifyDestoryService();
        }
        if (mCommonHelper != null) {
            mCommonHelper.notifyDestoryService();
        }

    }

    /**
     * When a service bind to this service, this service choose the
     * helper base on group which client application require.
     */
    public IBinder getBinder(Intent intent) {
        // An intent without an action matches no group and falls through to the null binder.
        String action = intent.getAction();
        Log.d(TAG, "getBinder: " + action);
        if (CARD_OP_SERVICE.equals(action) && mCardHelper != null) {
            return mCardHelper.getBinder();
        } else if (SPS_PAYMENT_SERVICE.equals(action) && mPaymentHelper != null) {
            return mPaymentHelper.getBinder();
        } else if (COMMON_APP_SERVICE.equals(action) && mCommonHelper != null) {
            return mCommonHelper.getBinder();
        }
        // Reached for an unknown action or a missing helper. The null binder goes back from
        // onBind.
        Log.e(TAG, "unable to get binder");
        return null;
    }

    public SpsCardHelper getCardHelper() {
        return mCardHelper;
    }

    public SpsCommonHelper getCommonHelper() {
        return mCommonHelper;
    }

    public SpsPaymentHelper getPaymentHelper() {
        return mPaymentHelper;
    }

    /*
        Must return null if no such helper class
    */
    protected abstract SpsPaymentHelper makePaymentHelper(Context context);

    protected abstract SpsCardHelper makeCardHelper(Context context);

    protected abstract SpsCommonHelper makeCommonHelper(Context context);

}
