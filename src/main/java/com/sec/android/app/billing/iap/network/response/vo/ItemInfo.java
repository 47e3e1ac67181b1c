package com.sec.android.app.billing.iap.network.response.vo;

/**
 * The item of a purchase as the server describes it when the purchase starts
 * (initUnifiedPurchase): price and currency display, the payment server to use, tax and
 * subscription terms. Filled by ResponseXmlParser.parseItem, one field per response element.
 */
public final class ItemInfo extends AccountWebViewClient {
    public String addGiftCardUrl;
    public String appServiceId;
    public String authAppId;
    public String baseString;
    public String countryCode;
    public String currencyCode;
    public String currencySymbol;
    public String currencyUnitPrecedes;
    public String decimalFractionPosition;
    public String exceptionPaymentMethods;
    public String extraData;
    public String freeTrialPeriod;
    public String freeTrialUsed;
    public String getGiftCardUrl;
    public String getTaxInfoUrl;
    public String itemId;
    public String itemName;
    public String itemPrice;
    public String itemPriceString;
    public String itemType;
    public String mcc;
    public String notiPaymentResultUrl;
    public String optional1;
    public String requestOrderUrl;
    public String signature;
    public String storeRequestId;
    public String subscriptionPeriod;
    public String subscriptionPeriodType;
    public String subscriptionStartDate;
    public String taxAmount;
    public String taxIncluded;
    public String telNoForCs;
    public String testUserAuthKey;
    public String timeStamp;
    public String unifiedPaymentType;
    public String upServerUrl;
    public String userId;
    /** The group of the item; not in the response, the purchase screen keeps the requested one. */
    public String itemGroupId;
    /**
     * Carrier billing (ARS) notice code and flag. The response parser knows no element for them,
     * so they stay null and the purchase screen takes its no-code branch.
     */
    public String arsCode;
    public String arsFlag;
}
