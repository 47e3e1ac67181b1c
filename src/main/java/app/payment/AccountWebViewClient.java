package app.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin defaults of the plugin loaders (CallbackHelper): short plugin names and the class
 * each stands for, and the default implementation of a plugin type, which this program has none
 * of.
 */
public class AccountWebViewClient {
    public static final Map aliases = new HashMap();

    public static Object createInstance(Class type) {
        throw new IllegalStateException("No default implementation of " + type.getName());
    }
}
