/*
 * Wraps the app-private shared preferences file named "SmpPref" behind one lazily created instance
 * whose typed getters and putters all lock on that instance. Getters and putters skip the store
 * for a null key, returning the given default or doing nothing.
 */
package com.samsung.android.sdk.smp.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefInteractor {

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile PrefInteractor mPrefInteractor = null;

    private final SharedPreferences mPref;

    private PrefInteractor(Context context) {
        mPref = context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's application context is used; later contexts are ignored once the
     * instance exists.
     */
    public static PrefInteractor getInstance(Context context) {
        if (mPrefInteractor == null) {
            // Lock the thread for restricting the multiple execution
            synchronized (PrefInteractor.class) {
                if (mPrefInteractor == null)
                    mPrefInteractor = new PrefInteractor(context.getApplicationContext());
            }
        }
        return mPrefInteractor;
    }

    public synchronized Boolean getBoolean(String key, boolean defVal) {
        if (key == null)
            return defVal;

        return mPref.getBoolean(key, defVal);
    }

    public synchronized Integer getInteger(String key, int defVal) {
        if (key == null)
            return defVal;

        return mPref.getInt(key, defVal);
    }

    public synchronized Long getLong(String key, long defVal) {
        if (key == null)
            return defVal;

        return mPref.getLong(key, defVal);
    }

    public synchronized String getString(String key, String defVal) {
        if (key == null)
            return defVal;

        return mPref.getString(key, defVal);
    }

    public synchronized void putBoolean(String key, boolean value) {
        if (key == null)
            return;

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the new value.
        mPref.edit().putBoolean(key, value).apply();
    }

    public synchronized void putInt(String key, int value) {
        if (key == null)
            return;

        mPref.edit().putInt(key, value).apply();
    }

    public synchronized void putLong(String key, long value) {
        if (key == null)
            return;

        mPref.edit().putLong(key, value).apply();
    }

    public synchronized void putString(String key, String value) {
        if (key == null)
            return;

        mPref.edit().putString(key, value).apply();
    }

    public synchronized void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
