/*
 * Holds one card entry as a card type and a last-4 string, both set at construction and readable
 * through the getters or the public fields.
 */
package com.samsung.android.sps.common.browser;

public class SpsBrowserCardListItem  {
    public String cardType;
    public String cardLast4;

    public SpsBrowserCardListItem(String cardType, String cardLast4) {
        this.cardType = cardType;
        this.cardLast4 = cardLast4;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardLast4() {
        return cardLast4;
    }

}
