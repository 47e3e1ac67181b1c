package com.samsung.android.sdk.smp;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.interfaceimpl.SmpInterfaceImpl;

import java.util.Map;
import java.util.Set;

/**
 * Set of APIs for managing additional app filter information.<br>
 * For example, you may set "age" to "20".<br>
 */
public class SmpAppFilter {

    /**
     * Clears the given information value.
     *
     * @param context An application context to use
     * @param key     Predefined or custom defined information key
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void clear(Context context, String key) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        // TextUtils.isEmpty rejects both null and "". An empty key is reported with the same "key
        // is null" message.
        if (TextUtils.isEmpty(key)) throw new SmpException.NullArgumentException("key is null");
        // The checks run before delegation, so the implementation never receives a null context or
        // an empty key from this class.
        SmpInterfaceImpl.clearAppFilter(context, key);
    }

    /**
     * Clears all information values.
     *
     * @param context An application context to use
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void clearAll(Context context) throws SmpException.NullArgumentException {
        // Only the context is checked because there is no key to validate.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        SmpInterfaceImpl.clearAllAppFilter(context);
    }

    /**
     * Gets the given information value.
     *
     * @param context An application context to use
     * @param key     Predefined or custom defined information key
     * @return Current information value
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static String get(Context context, String key) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (TextUtils.isEmpty(key)) throw new SmpException.NullArgumentException("key is null");
        return SmpInterfaceImpl.getAppFilter(context, key);
    }

    /**
     * Gets all information keys.
     *
     * @param context An application context to use
     * @return The set of information keys
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static Set<String> keySet(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        return SmpInterfaceImpl.appFilterKeySet(context);
    }

    /**
     * Sets information key and value.<br>
     * Key must not be null or empty. A null value is stored as "".<br>
     *
     * @param context An application context to use
     * @param key     Predefined or custom defined information key
     * @param value   Information value
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void set(Context context, String key, String value) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (TextUtils.isEmpty(key)) throw new SmpException.NullArgumentException("key is null");

        // A null value is stored as "". This overload therefore never passes null as a value.
        if (value == null) value = "";

        SmpInterfaceImpl.setAppFilter(context, key, value);
    }

    /**
     * Sets information key and value pairs.<br>
     *
     * @param context An application context to use
     * @param data    Information keys and values
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void set(Context context, Map<String, String> data) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        // Only the map itself is checked. Its keys and values go on unchecked, unlike the
        // single-pair overload, which rejects empty keys and replaces null values.
        if (data == null) throw new SmpException.NullArgumentException("data is null");

        SmpInterfaceImpl.setAppFilter(context, data);
    }

}
