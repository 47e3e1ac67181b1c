/*
 * Holds one shared DefaultConfig, created once when the class initializes.
 */
package app.payment;

import config.DefaultConfig;

public abstract class DefaultsHolder {
    public static final DefaultConfig defaultHelper = new DefaultConfig();
}
