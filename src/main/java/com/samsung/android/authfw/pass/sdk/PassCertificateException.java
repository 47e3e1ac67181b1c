package com.samsung.android.authfw.pass.sdk;

/**
 * A certificate operation the service refused, with the reason as a code.
 */
public class PassCertificateException extends Exception {
    public static final int DEFAULT = 0;
    public static final int UVI_MISMATCH = 1;
    public static final int VERIFICATION_METHOD_MISMATCH = 2;

    private final int mErrorCode;

    public PassCertificateException(int errorCode) {
        super("certificate error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
