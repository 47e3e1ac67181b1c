/*
 * Exposes three named in-memory values (a set of mids, a popup display id and a data-cleared flag)
 * by passing fixed keys to helpers inherited from SharedDataManager. The single-process hooks it
 * overrides forward boolean, integer and string-set operations to the shared SharedMemoryVariable
 * instance. The URI hooks return paths built on getSmpPrefProviderBaseUri for those same three
 * value kinds. A single instance is created lazily from the first Context passed in.
 */
package com.samsung.android.sdk.smp.common.sharedvariable;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.interfaces.SharedDataManager;

import java.util.Set;

public class SharedMemoryVariableManager extends SharedDataManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile SharedMemoryVariableManager sSharedManager;

    private static final String RUNNING_REALTIME_MID_IN_FCMSERVICE = "running_realtime_mid_in_fcmservice";
    private static final String POPUP_CURRENT_DISPLAY_ID = "popup_current_display_id";
    private static final String IS_DATA_CLEARED = "is_data_cleared";

    private SharedMemoryVariableManager(Context context) {
        super(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SharedMemoryVariableManager getInstance(Context context) {
        if (sSharedManager == null) {
            synchronized (SharedMemoryVariableManager.class) {
                if (sSharedManager == null) {
                    sSharedManager = new SharedMemoryVariableManager(context);
                }
            }
        }
        return sSharedManager;
    }

    /**
     * These public operations are synchronized on this manager, so two of them never interleave on
     * one instance.
     */
    synchronized public void addRunningRealtimeMidInFcmService(String mid) {
        putStringSet(RUNNING_REALTIME_MID_IN_FCMSERVICE, mid);
    }

    /**
     * The count is the size of the set returned for this key, so an unknown key gives 0.
     */
    synchronized public int countRunningRealtimeMidsInFcmService() {
        return getStringSet(RUNNING_REALTIME_MID_IN_FCMSERVICE).size();
    }

    synchronized public void removeRunningRealtimeMidInFcmService(String mid) {
        removeStringSet(RUNNING_REALTIME_MID_IN_FCMSERVICE, mid);
    }

    /**
     * An empty or null mid answers false before any lookup.
     */
    synchronized public boolean isRunningRealtimeMidInFcmService(String mid) {
        if (TextUtils.isEmpty(mid)) {
            return false;
        }

        return getStringSet(RUNNING_REALTIME_MID_IN_FCMSERVICE).contains(mid);
    }

    synchronized public void setCurrentDisplayId(int currentId) {
        putInteger(POPUP_CURRENT_DISPLAY_ID, currentId);
    }

    synchronized public int getCurrentDisplayId() {
        // Returns -1 when no display id has been set.
        return getInteger(POPUP_CURRENT_DISPLAY_ID, -1);
    }

    synchronized public void setDataCleared(boolean isDataCleared) {
        putBoolean(IS_DATA_CLEARED, isDataCleared);
    }

    synchronized public boolean isDataCleared() {
        // Defaults to false when the flag has never been set.
        return getBoolean(IS_DATA_CLEARED, false);
    }

    @Override
    protected boolean getBooleanForSingleProcess(Context context, String key, boolean defaultValue) {
        // Each forwarding override ignores context and goes straight to the process-wide
        // SharedMemoryVariable singleton, which rejects and logs empty keys for its put and
        // getStringSet calls.
        return SharedMemoryVariable.getInstance().getBoolean(key, defaultValue);
    }

    @Override
    protected void putBooleanForSingleProcess(Context context, String key, boolean value) {
        SharedMemoryVariable.getInstance().putBoolean(key, value);
    }

    @Override
    protected void putIntegerForSingleProcess(Context context, String key, int value) {
        SharedMemoryVariable.getInstance().putInteger(key, value);
    }

    @Override
    protected int getIntegerForSingleProcess(Context context, String key, int defaultValue) {
        return SharedMemoryVariable.getInstance().getInteger(key, defaultValue);
    }

    @Override
    protected Set<String> getStringSetForSingleProcess(Context context, String key) {
        return SharedMemoryVariable.getInstance().getStringSet(key);
    }

    @Override
    protected void putStringSetForSingleProcess(Context context, String key, String value) {
        SharedMemoryVariable.getInstance().putStringSet(key, value);
    }

    @Override
    protected void removeStringSetForSingleProcess(Context context, String setKey, String value) {
        SharedMemoryVariable.getInstance().removeStringSet(setKey, value);
    }

    @Override
    protected String getBooleanUri() {
        return getSmpPrefProviderBaseUri() + "variable_boolean/";
    }

    @Override
    protected String getIntegerUri() {
        return getSmpPrefProviderBaseUri() + "variable_integer/";
    }

    @Override
    protected String getLongUri() {
        // No URI is given for long or plain String values, matching the empty single-process hooks
        // for those types below.
        return null;
    }

    @Override
    protected String getStringUri() {
        return null;
    }

    @Override
    protected String getStringSetUri() {
        return getSmpPrefProviderBaseUri() + "variable_string_set/";
    }

    @Override
    protected String getRemoveStringSetUri() {
        // Removing an element from a string set has its own path, separate from the one returned
        // by getStringSetUri.
        return getSmpPrefProviderBaseUri() + "variable_delete_string_set/";
    }

    @Override
    protected String getStringForSingleProcess(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    protected void putStringForSingleProcess(Context context, String key, String value) {
    }

    @Override
    protected long getLongForSingleProcess(Context context, String key, long defaultValue) {
        return 0;
    }

    @Override
    protected void putLongForSingleProcess(Context context, String key, long value) {
    }

    @Override
    protected void removeForSingleProcess(Context context, String key) {
    }

    @Override
    protected String getRemoveUri() {
        return null;
    }
}
