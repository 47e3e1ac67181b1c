package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. A card the user picked on the payment sheet.
 */
public class CardInfo {
    private final String cardId;
    private final SpaySdk.Brand brand;

    public CardInfo(String cardId, SpaySdk.Brand brand) {
        this.cardId = cardId;
        this.brand = brand;
    }

    public String getCardId() {
        return cardId;
    }

    public SpaySdk.Brand getBrand() {
        return brand;
    }
}
