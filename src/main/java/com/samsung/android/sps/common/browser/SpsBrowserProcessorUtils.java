/*
 * Supports the browser card fetch. One helper asks the PackageManager whether any service resolves
 * an intent, which decides between the browser and its edge variant before binding. The other
 * turns the CARD_DATA bundle of a details reply into a SpsBrowserCardDetailInfo, or into null when
 * required fields are missing.
 */
package com.samsung.android.sps.common.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class SpsBrowserProcessorUtils {
    private final static String TAG = SpsBrowserProcessorUtils.class.getSimpleName();

    private final static String HEX_STRING_REGULAR_EXPRESSION = "[0-9a-fA-F]*";

    /**
     * Keys inside the reply's CARD_DATA bundle.
     */
    private final static String CARD_INFO_ATTR_CARD_NUMBER = "cardNumber";
    private final static String CARD_INFO_ATTR_EXPIRY_DATE = "expiryDate";
    private final static String CARD_INFO_ATTR_CARD_HOLDER_NAME = "cardHolderName";
    private final static String CARD_INFO_ATTR_ZIP = "zipCode";
    private final static String CARD_INFO_ATTR_ADDRESSLINE1 = "addressLine1";
    private final static String CARD_INFO_ATTR_ADDRESSLINE2 = "addressLine2";
    private final static String CARD_INFO_ATTR_COUNTRY = "country";
    private final static String CARD_INFO_ATTR_STATE = "state";
    private final static String CARD_INFO_ATTR_CITY = "city";

    /**
     * Returns false for a null context or intent, or when queryIntentServices, called with no
     * flags, finds no matching service.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        return list != null && list.size() > 0;

    }

    /**
     * Returns null unless both the card number and the expiry are present. The other seven fields
     * are read with getString and may be null, e.g. a bundle without zipCode gives a null zip. A
     * value stored under a non-String type also reads as null.
     */
    public static SpsBrowserCardDetailInfo getCardInfoFromBundle(Bundle bundle) {
        if (bundle == null || bundle.get(CARD_INFO_ATTR_CARD_NUMBER) == null
                || bundle.get(CARD_INFO_ATTR_EXPIRY_DATE) == null) {
            return null;
        }
        SpsBrowserCardDetailInfo cardInfo = new SpsBrowserCardDetailInfo(
                bundle.getString(CARD_INFO_ATTR_CARD_NUMBER), bundle.getString(CARD_INFO_ATTR_EXPIRY_DATE),
                bundle.getString(CARD_INFO_ATTR_CARD_HOLDER_NAME), bundle.getString(CARD_INFO_ATTR_ZIP),
                bundle.getString(CARD_INFO_ATTR_ADDRESSLINE1), bundle.getString(CARD_INFO_ATTR_ADDRESSLINE2),
                bundle.getString(CARD_INFO_ATTR_COUNTRY), bundle.getString(CARD_INFO_ATTR_STATE),
                bundle.getString(CARD_INFO_ATTR_CITY));

        return cardInfo;
    }
}
