package org.slf4j.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sec.android.app.billing.unifiedpayment.util.exception.EmptyParameterException;
import com.sec.android.app.billing.util.BillingLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;

/**
 * The program's hub of shared helpers: logging, the mandatory-parameter check, the string
 * preferences, JSON and stream reading, and the parts of a vault request. The response parsers
 * extend it.
 */
public abstract class d_2 {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Logs an info line. */
    public static void F(String msg) {
        BillingLogger.info(msg);
    }

    /** Logs an error line. */
    public static void r(String msg) {
        BillingLogger.error(msg);
    }

    /** Logs a warning line. */
    public static void f0(String msg) {
        BillingLogger.warning(msg);
    }

    /**
     * The mandatory-parameter check: a null value, an empty string, an empty array or an empty
     * collection throws.
     */
    public static void j(Object value) throws EmptyParameterException {
        if (value == null
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value.getClass().isArray() && Array.getLength(value) == 0)
                || (value instanceof Collection && ((Collection) value).isEmpty())) {
            throw new EmptyParameterException();
        }
    }

    /** Reads a string preference of the named file; "" when it is not set. */
    public static String D(Context context, String prefName, String key) {
        F("[SharedPreferencesUtil] getSharedPreferences, type = " + prefName);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Stores a string preference in the named file. */
    public static void Z(Context context, String prefName, String key, String value) {
        F("[SharedPreferencesUtil] setSharedPreferences, type = " + prefName);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** Parses JSON text; malformed text throws JsonSyntaxException. */
    public static JsonElement J(String json) {
        return JsonParser.parseString(json);
    }

    /** Reads a whole stream as UTF-8 text. */
    public static String Q(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The device id sent as "encImei": the SHA-256 digest of the IMEI and the serial, in Base64,
     * so the identifier itself never leaves the device.
     */
    public static String w(String imei, String serial) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((String.valueOf(imei) + String.valueOf(serial)).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            r("[d_2] encImei : " + e.getMessage());
            return "";
        }
    }

    /** A random key of the given length, of letters and digits. */
    public static String C(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The request of a vault call, before its path and body: the JSON headers and the account's
     * token, user, app and country.
     */
    public static Bundle W(String userId, String appId, String countryCode, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("headerType", new String[]{"Content-Type", "Accept", "x-osp-authToken",
                "x-osp-userId", "x-osp-appId", "x-osp-country"});
        bundle.putStringArray("headerValue", new String[]{"application/json", "application/json", accessToken,
                userId, appId, countryCode});
        return bundle;
    }
}
