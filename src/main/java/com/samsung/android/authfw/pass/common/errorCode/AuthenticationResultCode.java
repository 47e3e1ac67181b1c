/*
 * Integer results for authentication: 0 means no error, 1 to 5 name distinct failures, and 255
 * marks an unknown error.
 */
package com.samsung.android.authfw.pass.common.errorCode;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AuthenticationResultCode {
    public static final int NO_ERROR = 0;
    public static final int USER_CANCEL = 1;
    public static final int LOCK_OUT = 2;
    public static final int NOT_SUPPORTED_AUTHNR_TYPE = 3;
    public static final int AUTHENTICATION_FAIL = 4;
    public static final int LOCAL_AUTHENTICATION_FAIL = 5;
    public static final int ERROR_UNKNOWN = 255;

    /**
     * Lint checks ints annotated with ErrorCode against these seven values. SOURCE retention drops
     * the annotation after compilation.
     */
    @IntDef({NO_ERROR, USER_CANCEL, LOCK_OUT, NOT_SUPPORTED_AUTHNR_TYPE, AUTHENTICATION_FAIL, LOCAL_AUTHENTICATION_FAIL, ERROR_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}
}
