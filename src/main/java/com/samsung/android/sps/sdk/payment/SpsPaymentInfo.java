package com.samsung.android.sps.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sps.sdk.Address;
import com.samsung.android.sps.sdk.card.SpsCardInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for payment information.
 */
public class SpsPaymentInfo implements Parcelable {

    private SpsCardInfo cardInfo;
    private String transactionId;
    private String amount;
    private Address shippingAddress;
    private String merchantId;
    private String merchantName;
    private String currency;
    private List<Item> itemsList;

    protected SpsPaymentInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Container for payment information. Private constructor. This constructor instantiate a object
     * refer to builder values.
     *
     * @param builder
     */
    private SpsPaymentInfo(Builder builder) {
        cardInfo = builder.cardInfo;
        transactionId = builder.transactionId;
        // amount is stored already converted, e.g. "10.50" becomes "1050". Unparsable input is
        // stored as "0", not rejected.
        amount = makeAmount(builder.amount);
        shippingAddress = builder.shippingAddress;
        merchantId = builder.merchantId;
        merchantName = builder.merchantName;
        currency = builder.currency;
        // The list is kept by reference, so later changes to the caller's list show up in this
        // object until it is parceled.
        itemsList = builder.itemsList;
    }

    /**
     * Make amount value multiplying 100 for cents expression. if input is null or empty string,
     * amount is zero. if input is invalid, amount is zero.
     *
     * @param s
     * @return
     */
    private String makeAmount(String s) {
        String result = "0";
        if (s != null && s.trim().length() != 0) {
            String trimAmount = s.trim();
            try {
                BigDecimal amount = new BigDecimal(trimAmount);
                BigDecimal cents = new BigDecimal("100");
                BigDecimal amountInUnit = amount.multiply(cents);
                // toBigInteger truncates toward zero: "1.999" becomes 199.9 and then "199", and
                // "-0.004" becomes "0".
                result = amountInUnit.toBigInteger().toString();
            } catch (NumberFormatException e) {
                // Only NumberFormatException is caught. result then keeps its "0" default.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retrieve amount value of payment information.
     *
     * @return value of amount.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Retrieve card information of payment information.
     *
     * @return SpsCardInfo object.
     */
    public SpsCardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Retrieve currency of payment information.
     *
     * @return value of currency.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Retrieve list of items of payment information.
     *
     * @return list of items.
     */
    public List<Item> getItemsList() {
        return itemsList;
    }

    /**
     * Retrieve merchant ID of payment information.
     *
     * @return value of merchant ID.
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Retrieve merchant name of payment information.
     *
     * @return value of merchant name.
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Retrieve shipping address of payment information.
     *
     * @return Address object.
     */
    public Address getShippingAddress() {
        return shippingAddress;
    }

    /**
     * Retrieve transaction ID of payment information.
     *
     * @return value of transaction ID.
     */
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in readFromParcel. writeParcelable and writeValue
        // record a type marker, so null fields survive the round trip.
        dest.writeParcelable(cardInfo, 0);
        dest.writeValue(transactionId);
        dest.writeValue(amount);
        // Goes through writeValue, so Address must be a type Parcel can write. It is read back
        // with Address's class loader.
        dest.writeValue(shippingAddress);
        dest.writeValue(merchantId);
        dest.writeValue(merchantName);
        dest.writeValue(currency);
        // Each element is written with writeValue, which relies on Item being Parcelable.
        dest.writeList(itemsList);
    }

    public void readFromParcel(Parcel in) {
        // The list is created before reading because readList appends into an existing list. After
        // unparceling the field is therefore never null.
        itemsList = new ArrayList<>();
        // Uses the SDK class's loader so the unparceler can resolve SpsCardInfo, which the default
        // loader may not see.
        cardInfo = in.readParcelable(SpsCardInfo.class.getClassLoader());
        transactionId = (String)in.readValue(String.class.getClassLoader());
        amount = (String)in.readValue(String.class.getClassLoader());
        shippingAddress = (Address)in.readValue(Address.class.getClassLoader());
        merchantId = (String)in.readValue(String.class.getClassLoader());
        merchantName = (String)in.readValue(String.class.getClassLoader());
        currency = (String)in.readValue(String.class.getClassLoader());
        in.readList(itemsList, Item.class.getClassLoader());
    }

    public static final Creator<SpsPaymentInfo> CREATOR = new Creator<SpsPaymentInfo>() {

        @Override
        public SpsPaymentInfo createFromParcel(Parcel source) {
            return new SpsPaymentInfo(source);
        }

        @Override
        public SpsPaymentInfo[] newArray(int size) {
            return new SpsPaymentInfo[size];
        }
    };

    /**
     * Builder of SpsPaymentInfo object.
     */
    public static class Builder {
        private SpsCardInfo cardInfo;
        private String transactionId;
        private String amount;
        private Address shippingAddress;
        private String merchantId;
        private String merchantName;
        private String currency;
        private List<Item> itemsList;

        /**
         * Constructor of Builder.
         */
        public Builder() { }

        /**
         * Create a object refer to setted values into builer.
         *
         * @return SpsPaymentInfo object.
         */
        public SpsPaymentInfo build() {
            // No checks happen here, and unset fields stay null. payWithSamsung validates the
            // result before anything is sent.
            return new SpsPaymentInfo(this);
        }

        /**
         * Set amount of payment information.
         *
         * @param amount amount value of payment information.
         * @return Builder object.
         */
        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Set card information of payment information.
         *
         * @param cardInfo card information of payment information.
         * @return Builder object.
         */
        public Builder setCardInfo(SpsCardInfo cardInfo) {
            this.cardInfo = cardInfo;
            return this;
        }

        /**
         * Set currency of payment information.
         *
         * @param currency currency of payment information.
         * @return Builder object.
         */
        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Set item list of payment information.
         *
         * @param itemList itemlist of payment information.
         * @return Builder object.
         */
        public Builder setItemsList(List<Item> itemList) {
            this.itemsList = itemList;
            return this;
        }

        /**
         * Set Merchant ID of payment information.
         *
         * @param merchantId merchantId of payment information.
         * @return Builder object.
         */
        public Builder setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        /**
         * Set merchant name of payment information.
         *
         * @param merchantName merchantName of payment information.
         * @return Builder object.
         */
        public Builder setMerchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        /**
         * Set shipping address of payment information.
         *
         * @param shippingAddress shippingAddress of payment information.
         * @return Builder object.
         */
        public Builder setShippingAddress(Address shippingAddress) {
            this.shippingAddress = shippingAddress;
            return this;
        }

        /**
         * Set transaction ID of payment information.
         *
         * @param transactionId transactionId of payment information.
         * @return Builder object.
         */
        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
    }
}
