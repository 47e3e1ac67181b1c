package com.samsung.android.sdk.smp;

/**
 * Exceptions the SDK's public calls throw.
 */
public class SmpException {

    /**
     * A required argument of a public call is null.
     */
    public static class NullArgumentException extends Exception {
        public NullArgumentException(String message) {
            super(message);
        }
    }
}
