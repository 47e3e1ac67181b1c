package com.samsung.android.authfw.pass.common.args;

/**
 * An argument or result object that travels to and from the pass service as JSON.
 */
public interface Arguments {
    String toJson();

    /**
     * Throws IllegalArgumentException when a field breaks the rules of the class.
     */
    void validate();

    interface Builder {
        Arguments build();
    }
}
