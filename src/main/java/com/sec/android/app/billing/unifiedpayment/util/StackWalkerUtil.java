/*
 * Creates a StackWalker with the given options and an estimated depth of 16 frames.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import java.util.Set;

public abstract class StackWalkerUtil {
    public static StackWalker getStackWalker(Set<StackWalker.Option> set) {
        return StackWalker.getInstance(set, 16);
    }
}
