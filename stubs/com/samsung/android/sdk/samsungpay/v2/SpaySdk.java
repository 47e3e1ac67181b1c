package com.samsung.android.sdk.samsungpay.v2;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. Shared constants: the wallet's status codes, card brands and service types.
 */
public abstract class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SPAY_APP_NOT_FOUND = -1;

    public enum Brand {
        VISA, MASTERCARD, AMERICANEXPRESS, DISCOVER
    }

    public enum ServiceType {
        INAPP_PAYMENT
    }
}
