package com.sec.android.app.billing.unifiedpayment.util;

import java.text.Normalizer;

/**
 * Text helpers for values read from the device (settings, features).
 */
public abstract class StringUtil {

    /** Null reads as ""; other text comes back in Unicode composed form (NFC). */
    public static String normalize(String str) {
        return str == null ? "" : Normalizer.normalize(str, Normalizer.Form.NFC);
    }
}
