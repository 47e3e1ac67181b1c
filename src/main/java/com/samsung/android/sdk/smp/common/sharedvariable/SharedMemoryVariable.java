/*
 * Holds process-wide key/value state in memory: boolean, integer and string-set values, each kept
 * in its own map keyed by name. One lazily created instance is shared, and every accessor is
 * synchronized on it, so reads and writes from different threads run one at a time. Nothing is
 * persisted, so values vanish when the process ends and readers then fall back to their supplied
 * defaults.
 */
package com.samsung.android.sdk.smp.common.sharedvariable;

import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedMemoryVariable {
    private static final String TAG = SharedMemoryVariable.class.getSimpleName();

    /**
     * Each key maps to a mutable set that putStringSet grows and removeStringSet shrinks in place;
     * no method ever removes a key from this map.
     */
    private Map<String, Set<String>> mStringSetVariables = new HashMap<>();
    private Map<String, Boolean> mBooleanVariables = new HashMap<>();
    private Map<String, Integer> mIntegerVariables = new HashMap<>();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SharedMemoryVariable sSharedMemoryVariable;

    private SharedMemoryVariable() {
    }

    public static SharedMemoryVariable getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two racing threads from each creating one.
        if (sSharedMemoryVariable == null) {
            synchronized (SharedMemoryVariable.class) {
                if (sSharedMemoryVariable == null) {
                    sSharedMemoryVariable = new SharedMemoryVariable();
                }
            }
        }

        return sSharedMemoryVariable;
    }

    public synchronized boolean getBoolean(final String setKey, final boolean defaultValue) {
        Boolean value = mBooleanVariables.get(setKey);
        // Null means the key was never stored, because putBoolean only stores primitive values;
        // keys are not validated here, so an empty key simply misses.
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    public synchronized int getInteger(final String setKey, final int defaultValue) {
        Integer value = mIntegerVariables.get(setKey);
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    public synchronized Set<String> getStringSet(final String setKey) {
        if (TextUtils.isEmpty(setKey)) {
            SmpLog.e(TAG, "getStringSet Error. key null");
            return new HashSet<>();
        }

        // Returns the stored set itself, not a copy, so callers see later puts and removes made
        // under the same key.
        if (mStringSetVariables.containsKey(setKey)) {
            return mStringSetVariables.get(setKey);
        }

        // Unknown keys get a fresh empty set that is not stored, so adding to it does not change
        // this store.
        return new HashSet<>();
    }

    public synchronized void putBoolean(final String setKey, final boolean boolElement) {
        if (TextUtils.isEmpty(setKey)) {
            SmpLog.e(TAG, "putBooleanSet Error. key null");
            return;
        }

        mBooleanVariables.put(setKey, boolElement);
    }

    public synchronized void putInteger(final String setKey, final int intElement) {
        if (TextUtils.isEmpty(setKey)) {
            SmpLog.e(TAG, "putInteger Error. key null");
            return;
        }

        mIntegerVariables.put(setKey, intElement);
    }

    public synchronized void putStringSet(final String setKey, final String stringElement) {
        if (TextUtils.isEmpty(setKey)) {
            SmpLog.e(TAG, "putStringSet Error. key null");
            return;
        }

        Set<String> stringSet = mStringSetVariables.get(setKey);
        // Creates the set on first use; example: putting "a" then "b" under key k leaves {a, b},
        // and putting "a" again changes nothing.
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }

        stringSet.add(stringElement);
        mStringSetVariables.put(setKey, stringSet);
    }

    public synchronized void removeStringSet(final String setKey, final String stringElement) {
        if (TextUtils.isEmpty(setKey)) {
            SmpLog.e(TAG, "removeStringSet Error. key null");
            return;
        }

        Set<String> stringSet = mStringSetVariables.get(setKey);
        // Removing from an unknown key is a silent no-op; an existing key stays mapped even if its
        // set becomes empty.
        if (stringSet == null) {
            return;
        }

        stringSet.remove(stringElement);
    }
}
