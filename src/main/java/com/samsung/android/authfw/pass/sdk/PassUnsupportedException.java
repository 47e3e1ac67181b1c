package com.samsung.android.authfw.pass.sdk;

/**
 * Thrown when the device has no pass framework the SDK can use.
 */
public class PassUnsupportedException extends Exception {
    public PassUnsupportedException(String message) {
        super(message);
    }
}
