package com.sec.android.app.billing.iap.common;

import com.sec.android.app.billing.iap.network.response.vo.ItemInfo;

/**
 * The store client's process-wide settings: the purchase it keeps once the server has started one.
 */
public final class BillingSettings {
    /** The item of the last purchase the server started. */
    public static ItemInfo cachedPurchaseData;

    private BillingSettings() {
    }

    /** The client always keeps the purchase it was given, as the purchase screen does. */
    public static boolean isCachingEnabled() {
        return true;
    }
}
