package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

/** Stand-in for the device pay app's partner SDK: the payment a pay sheet shows. */
public class PaymentInfo {
    public enum PaymentProtocol { PROTOCOL_3DS }

    public enum AddressInPaymentSheet { NEED_BILLING_SPAY }

    private String merchantId;
    private String merchantName;
    private String orderNumber;
    private Amount amount;
    private PaymentProtocol paymentProtocol;
    private List<SpaySdk.Brand> allowedCardBrands;
    private boolean recurringEnabled;
    private AddressInPaymentSheet addressInPaymentSheet;
    private Address billingAddress;

    /** The billing address the user chose on the sheet; null until one is chosen. */
    public Address getBillingAddress() {
        // In this stub nothing ever sets the billing address, so this always returns null, whereas
        // the public SDK fills it with the address the user picks on the pay sheet.
        return billingAddress;
    }

    /** The amount of a payment. */
    public static class Amount {
        private String totalPrice;
        private String currencyCode;
        private String itemTotalPrice;
        private String shippingPrice;
        private String tax;

        public static class Builder {
            private final Amount amount = new Amount();

            public Builder setTotalPrice(String value) { amount.totalPrice = value; return this; }
            public Builder setCurrencyCode(String value) { amount.currencyCode = value; return this; }
            public Builder setItemTotalPrice(String value) { amount.itemTotalPrice = value; return this; }
            public Builder setShippingPrice(String value) { amount.shippingPrice = value; return this; }
            public Builder setTax(String value) { amount.tax = value; return this; }
            public Amount build() { return amount; }
        }
    }

    /** An address chosen on the sheet. */
    public static class Address {
        private String postalCode;
        private String state;
        private String city;

        public String getPostalCode() { return postalCode; }
        public String getState() { return state; }
        public String getCity() { return city; }
    }

    public static class Builder {
        private final PaymentInfo info = new PaymentInfo();

        public Builder setMerchantId(String value) { info.merchantId = value; return this; }
        public Builder setMerchantName(String value) { info.merchantName = value; return this; }
        public Builder setOrderNumber(String value) { info.orderNumber = value; return this; }
        public Builder setAmount(Amount value) { info.amount = value; return this; }
        public Builder setPaymentProtocol(PaymentProtocol value) { info.paymentProtocol = value; return this; }
        public Builder setAllowedCardBrands(List<SpaySdk.Brand> value) { info.allowedCardBrands = value; return this; }
        public Builder setRecurringEnabled(boolean value) { info.recurringEnabled = value; return this; }
        public Builder setAddressInPaymentSheet(AddressInPaymentSheet value) { info.addressInPaymentSheet = value; return this; }
        public PaymentInfo build() { return info; }
    }
}
