/*
 * Singleton wrapper around the private SharedPreferences file "SmpPref" with synchronized typed
 * getters and setters. Null keys return the default on reads and are ignored on writes. Writes use
 * apply, so they reach disk asynchronously.
 */
package com.samsung.android.sdk.smp.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefInteractor {
    private static volatile PrefInteractor mPrefInteractor;

    private final SharedPreferences mPref;

    private PrefInteractor(Context context) {
        mPref = context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE);
    }

    /**
     * Only the application context is kept, so no Activity is held. Once the instance exists, the
     * context passed on later calls is unused.
     */
    public static PrefInteractor getInstance(Context context) {
        if (mPrefInteractor == null) {
            synchronized (PrefInteractor.class) {
                if (mPrefInteractor == null)
                    mPrefInteractor = new PrefInteractor(context.getApplicationContext());
            }
        }

        return mPrefInteractor;
    }

    /**
     * A value stored under this key with another type makes SharedPreferences throw
     * ClassCastException.
     */
    public synchronized Boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) return defaultValue;
        return mPref.getBoolean(key, defaultValue);
    }

    public synchronized Integer getInteger(String key, int defaultValue) {
        if (key == null) return defaultValue;
        return mPref.getInt(key, defaultValue);
    }

    public synchronized Long getLong(String key, long defaultValue) {
        if (key == null) return defaultValue;
        return mPref.getLong(key, defaultValue);
    }

    public synchronized String getString(String key, String defaultValue) {
        if (key == null) return defaultValue;
        return mPref.getString(key, defaultValue);
    }

    public synchronized void putBoolean(String key, boolean value) {
        if (key == null) return;
        mPref.edit().putBoolean(key, value).apply();
    }

    public synchronized void putInteger(String key, int value) {
        if (key == null) return;
        mPref.edit().putInt(key, value).apply();
    }

    public synchronized void putLong(String key, long value) {
        if (key == null) return;
        mPref.edit().putLong(key, value).apply();
    }

    public synchronized void putString(String key, String value) {
        if (key == null) return;
        mPref.edit().putString(key, value).apply();
    }

    /**
     * The key is passed to the editor even when null, unlike the put methods.
     */
    public synchronized void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
