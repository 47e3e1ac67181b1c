package com.samsung.android.authfw.pass.common;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the authenticators the pass service knows. The names travel as they are in arguments
 * and results; integerValueOf gives the short number the SDK writes to its logs instead.
 */
public final class AuthenticatorType {
    public static final String NONE = "None";
    public static final String AUTHENTICATOR_TYPE_FINGERPRINT = "Fingerprint";
    public static final String AUTHENTICATOR_TYPE_IRIS = "Iris";
    public static final String AUTHENTICATOR_TYPE_FACE = "Face";
    public static final String AUTHENTICATOR_TYPE_PASSWORD = "Password";

    /**
     * The position of a name is its log number, so NONE is 0 and an unknown name is -1.
     */
    private static final List<String> TYPES = Arrays.asList(NONE, AUTHENTICATOR_TYPE_FINGERPRINT,
            AUTHENTICATOR_TYPE_IRIS, AUTHENTICATOR_TYPE_FACE, AUTHENTICATOR_TYPE_PASSWORD);

    private AuthenticatorType() {
        throw new AssertionError();
    }

    public static boolean contains(String type) {
        return type != null && TYPES.contains(type);
    }

    public static int integerValueOf(String type) {
        return TYPES.indexOf(type);
    }
}
