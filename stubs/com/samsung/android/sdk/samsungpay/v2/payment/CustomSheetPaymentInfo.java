package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. A payment to show on the wallet's payment sheet: the merchant, the order, the card brands
 * allowed, whether an address is asked for, and the sheet's controls.
 */
public class CustomSheetPaymentInfo {
    public enum AddressInPaymentSheet {
        DO_NOT_SHOW, NEED_BILLING_SPAY
    }

    private String merchantId;
    private String merchantName;
    private String orderNumber;
    private AddressInPaymentSheet addressInPaymentSheet = AddressInPaymentSheet.DO_NOT_SHOW;
    private List<SpaySdk.Brand> allowedCardBrands = new ArrayList<>();
    private boolean cardHolderNameEnabled;
    private CustomSheet customSheet;
    private Bundle extraPaymentInfo;

    public CustomSheet getCustomSheet() {
        return customSheet;
    }

    @Override
    public String toString() {
        return "CustomSheetPaymentInfo{merchant=" + merchantId + "/" + merchantName + ", order=" + orderNumber
                + ", address=" + addressInPaymentSheet + ", brands=" + allowedCardBrands
                + ", holderName=" + cardHolderNameEnabled + ", extra=" + extraPaymentInfo + "}";
    }

    /** A billing address entered on the sheet. */
    public static class Address {
        private final String postalCode;
        private final String state;
        private final String city;

        public Address(String postalCode, String state, String city) {
            this.postalCode = postalCode;
            this.state = state;
            this.city = city;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getState() {
            return state;
        }

        public String getCity() {
            return city;
        }
    }

    public static class Builder {
        private final CustomSheetPaymentInfo info = new CustomSheetPaymentInfo();

        public Builder setMerchantId(String merchantId) {
            info.merchantId = merchantId;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            info.merchantName = merchantName;
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            info.orderNumber = orderNumber;
            return this;
        }

        public Builder setAddressInPaymentSheet(AddressInPaymentSheet addressInPaymentSheet) {
            info.addressInPaymentSheet = addressInPaymentSheet;
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            info.allowedCardBrands = brands;
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean enabled) {
            info.cardHolderNameEnabled = enabled;
            return this;
        }

        public Builder setCustomSheet(CustomSheet customSheet) {
            info.customSheet = customSheet;
            return this;
        }

        public Builder setExtraPaymentInfo(Bundle extra) {
            info.extraPaymentInfo = extra;
            return this;
        }

        public CustomSheetPaymentInfo build() {
            return info;
        }
    }
}
