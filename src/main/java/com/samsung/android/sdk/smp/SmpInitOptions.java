package com.samsung.android.sdk.smp;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SmpInitOptions
 */
public class SmpInitOptions {

    /**
     * Keyed by enum, so each option holds one value, and a repeated set replaces the earlier
     * value.
     */
    private Map<Option, String> options;

    /**
     * Constructor
     */
    public SmpInitOptions() {
        options = new HashMap<>();
    }

    /**
     * Set the optional Options
     *
     * @param key   keys of init options
     * @param value value of init key
     * @return returns SmpInitOptions after putting new key
     */
    public SmpInitOptions set(Option key, String value) {
        // Null values are stored as given. After set(key, null), has(key) is true while get(key)
        // is null.
        options.put(key, value);

        return this;
    }

    /**
     * check the key of options is available
     *
     * @param key key of init options
     * @return existence of the key
     */
    public boolean has(Option key) {
        return options.containsKey(key);
    }

    /**
     * get value from option key
     *
     * @param key key of init options
     * @return returns value of init key is present
     */
    public String get(Option key) {
        return options.get(key);
    }

    @Override
    public String toString() {
        // Only options that are present are printed, always in the fixed order D, U, S, M whatever
        // the set order. For example, " D:true S:true".
        StringBuilder sb = new StringBuilder();
        if (options.containsKey(Option.ENABLE_DEBUG_MODE)) {
            sb.append(" D:").append(options.get(Option.ENABLE_DEBUG_MODE));
        }
        if (options.containsKey(Option.ENABLE_USER_BASED_OPT_IN)) {
            sb.append(" U:").append(options.get(Option.ENABLE_USER_BASED_OPT_IN));
        }
        if (options.containsKey(Option.SPP_APPID)) {
            // Only whether the id is non-empty is printed, so the SPP app id itself never appears
            // in the output.
            sb.append(" S:").append(!TextUtils.isEmpty(options.get(Option.SPP_APPID)));
        }
        if (options.containsKey(Option.MULTI_PROCESS_MODE)) {
            sb.append(" M:").append(options.get(Option.MULTI_PROCESS_MODE));
        }
        return sb.toString();
    }

    /**
     * Initialization Options
     */
    @SuppressWarnings("SpellCheckingInspection")
    public enum Option {

        /**
         * Enables user based opt-in
         */
        ENABLE_USER_BASED_OPT_IN,

        /**
         * Enables debug mode
         */
        ENABLE_DEBUG_MODE,

        /**
         * SPP app id
         */
        SPP_APPID,

        /**
         * Multi process mode
         */
        MULTI_PROCESS_MODE,

    }


}
