package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

/**
 * Stand-in for the device pay app's partner SDK base class (outside code, not served by a
 * registry). Holds the caller's context and partner info; the pay app itself is absent here.
 */
public abstract class SpaySdk {
    /** The pay app's status (StatusListener.onSuccess) and error reasons. */
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;
    public static final int ERROR_SPAY_APP_NOT_FOUND = -1;

    protected Context context;
    protected PartnerInfo partnerInfo;

    protected SpaySdk(Context context, PartnerInfo partnerInfo) {
        this.context = context;
        this.partnerInfo = partnerInfo;
    }

    public PartnerInfo getPartnerInfo() {
        return partnerInfo;
    }

    public String getVersionName() {
        return "2.0";
    }

    protected boolean isValidContextAndServiceId(PartnerInfo info) {
        return context != null && info != null && info.getServiceId() != null && !info.getServiceId().isEmpty();
    }

    /** Card networks; an unknown name converts to UNKNOWN. */
    public enum Brand {
        VISA, MASTERCARD, AMERICANEXPRESS, DISCOVER, UNKNOWN;

        public static Brand convert(String name) {
            if (name == null) {
                return UNKNOWN;
            }
            switch (name.toUpperCase()) {
                case "VI":
                case "VISA":
                    return VISA;
                case "MC":
                case "MASTER":
                case "MASTERCARD":
                    return MASTERCARD;
                case "AX":
                case "AMEX":
                case "AMERICANEXPRESS":
                    return AMERICANEXPRESS;
                case "DS":
                case "DISCOVER":
                    return DISCOVER;
                default:
                    return UNKNOWN;
            }
        }
    }

    /** API levels that a call asks of the pay app. */
    public enum SdkApiLevel {
        LEVEL_1_1("1.1"), LEVEL_1_2("1.2");

        private final String level;

        SdkApiLevel(String level) {
            this.level = level;
        }

        public String getLevel() {
            return level;
        }
    }

    /** The partner services the pay app offers. */
    public enum ServiceType {
        INAPP_PAYMENT
    }
}
