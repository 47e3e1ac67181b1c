/*
 * Holds one catalog item's fields as plain public strings, with the price also kept as a boxed
 * Double, and renders them as a labelled text block. Each field starts at an empty string or 0.0,
 * so describe never prints null for a field that was never set. PaymentItem embeds one of these
 * objects and calls describe from its own describe.
 */
package com.sec.android.app.billing.iap.network.response.vo;

import androidx.appcompat.app.StringHelpers;

public final class ItemInfo2 {
    public String currencyCode = "";
    public String currencyUnit = "";
    public String itemDesc = "";
    public String itemDownloadUrl = "";
    public String itemId = "";
    public String itemImageUrl = "";
    public String itemName = "";
    /**
     * Boxed so it can be assigned directly, but it starts at 0.0 rather than null, so appending it
     * prints "0.0" until a price is set.
     */
    public Double itemPrice = Double.valueOf(0.0d);
    public String itemPriceString = "";
    public String reserved1 = "";
    public String reserved2 = "";
    public String subscriptionDurationMultiplier = "";
    public String subscriptionDurationUnit = "";
    public String type = "";

    /**
     * Appends one "label : value" line per field in a fixed order, with no trailing newline after
     * the last value before the separator.
     */
    public final String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("ItemId          : ");
        sb.append(this.itemId);
        sb.append("\nItemName        : ");
        sb.append(this.itemName);
        sb.append("\nItemPrice       : ");
        sb.append(this.itemPrice);
        sb.append("\nItemPriceString : ");
        sb.append(this.itemPriceString);
        sb.append("\nCurrencyUnit    : ");
        sb.append(this.currencyUnit);
        sb.append("\nCurrencyCode    : ");
        sb.append(this.currencyCode);
        sb.append("\nItemDesc        : ");
        sb.append(this.itemDesc);
        sb.append("\nItemImageUrl    : ");
        sb.append(this.itemImageUrl);
        sb.append("\nItemDownloadUrl : ");
        sb.append(this.itemDownloadUrl);
        sb.append("\nReserved1       : ");
        sb.append(this.reserved1);
        sb.append("\nReserved2       : ");
        sb.append(this.reserved2);
        sb.append("\nType            : ");
        sb.append(this.type);
        sb.append("\nSubscriptionDurationUnit : ");
        sb.append(this.subscriptionDurationUnit);
        sb.append("\nSubscriptionDurationMultiplier : ");
        // The last value and a dashed separator line go to StringHelpers.appendToString, and its
        // result is returned as the whole description.
        return StringHelpers.appendToString(sb, this.subscriptionDurationMultiplier, "\n----------------------------------------------\n");
    }
}
