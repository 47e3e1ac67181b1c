/*
 * A plain mutable holder. The no-argument constructor leaves every field null, and setters exist
 * only for the number, expiry and holder name, so the address fields can be filled only through
 * the full constructor.
 */
package com.samsung.android.sps.common.browser;

/**
 * Card details the browser's card-capture service returns: the number, expiry, holder name and
 * billing address. Any field may be null.
 */
public class SpsBrowserCardDetailInfo {
    private String accountNumber;
    private String expiryDate;
    private String cardHolderName;
    private String zip;
    private String addressLine1;
    private String addressLine2;
    private String country;
    private String state;
    private String city;

    /**
     * Leaves all nine fields null; afterwards only the account number, expiry date and holder name
     * can still be set.
     */
    public SpsBrowserCardDetailInfo() {
    }

    /**
     * All nine arguments are Strings, so passing them in the wrong order still compiles; the order
     * here is the order of the fields.
     */
    public SpsBrowserCardDetailInfo(String accountNumber, String expiryDate, String cardHolderName, String zip,
            String addressLine1, String addressLine2, String country, String state, String city) {
        this.accountNumber = accountNumber;
        this.expiryDate = expiryDate;
        this.cardHolderName = cardHolderName;
        this.zip = zip;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.country = country;
        this.state = state;
        this.city = city;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * The zip code and the other address fields have no setters, so they keep whatever the
     * constructor was given.
     */
    public String getZip() {
        return zip;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }
}
