package com.samsung.android.authfw.pass.common.utils;

/**
 * Argument checks shared by the SDK's facades and argument classes.
 */
public final class Preconditions {

    private Preconditions() {
        throw new AssertionError();
    }

    /**
     * Throws IllegalArgumentException with the given message when the condition is false.
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
