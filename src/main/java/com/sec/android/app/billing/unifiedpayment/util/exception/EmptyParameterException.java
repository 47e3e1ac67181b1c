package com.sec.android.app.billing.unifiedpayment.util.exception;

/**
 * Thrown by the mandatory-parameter check (CommonHelpers.checkMandatory) for a null value, an empty string or an empty
 * array.
 */
public class EmptyParameterException extends Exception {
    public EmptyParameterException() {
        super("mandatory parameter is null or empty");
    }
}
