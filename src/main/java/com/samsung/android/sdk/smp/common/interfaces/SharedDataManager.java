/*
 * Implements a typed key-value preference store in which each call picks one of two paths from
 * InitOptionsHolder's multiprocess flag. In multiprocess mode a put, get or remove becomes a
 * ContentResolver update, query or delete on a URI made of a subclass-supplied per-type prefix
 * followed by the key. Otherwise the call goes to the matching abstract ForSingleProcess hook.
 * Subclasses supply both the storage hooks and the URI prefixes. Every method first rejects a null
 * or empty key, and in multiprocess mode it does nothing when the app is disabled; reads then fall
 * back to the caller's default.
 */
package com.samsung.android.sdk.smp.common.interfaces;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.HashSet;
import java.util.Set;

public abstract class SharedDataManager {

    private static final String TAG = "SharedDataManager";

    /**
     * Holds the application context rather than the one passed in, so a long-lived manager does
     * not keep a shorter-lived context such as an Activity reachable.
     */
    private final Context mContext;
    private final String PROVIDER_BASE_URI;

    protected SharedDataManager(Context context) {
        mContext = context.getApplicationContext();
        String auth = mContext.getPackageName() + ".smp.provider";
        PROVIDER_BASE_URI = "content://" + auth + "/";
    }

    /**
     * The per-type URI getters are abstract, so this root is what subclasses have available to
     * build their prefixes from.
     */
    protected String getSmpPrefProviderBaseUri() {
        return PROVIDER_BASE_URI;
    }

    /**
     * The key travels both as the last path segment and in the "key" column of the ContentValues.
     * The update's row count is ignored, and no try/catch is used here, so an exception from the
     * resolver reaches the caller, unlike in the getters.
     */
    protected void putBoolean(String key, boolean setValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "putBoolean error. key null");
            return;
        }
        // The mode is read on every call rather than cached, so a change in InitOptionsHolder
        // affects the next call.
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            // When the app is disabled the write is dropped with only a log line, and the
            // single-process hook is not used as a fallback either.
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            // The key is appended to the prefix with no separator or encoding: a prefix "P/" and
            // key "a/b" give "P/a/b", so a slash in the key adds a path segment.
            Uri uri = Uri.parse(getBooleanUri() + key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", setValue);
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            putBooleanForSingleProcess(mContext, key, setValue);
        }
    }

    /**
     * Only the boolean read puts the default into the URI as a second segment, so key "k" with
     * default false queries "<prefix>k/false".
     */
    protected boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "getBoolean error. key null");
            return defaultValue;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defaultValue;
            }
            Uri uri = Uri.parse(getBooleanUri() + key
                + "/" + defaultValue);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                // Only the first row is read. The value is compared as text, so only the exact
                // string "true" yields true; any other text, including null, yields false rather
                // than the default.
                if (cursor != null && cursor.moveToFirst()) {
                    return "true".equals(
                        cursor.getString(
                            cursor.getColumnIndex("value")
                        )
                    );
                }
            } catch (Exception e) {
                // Any exception from the query or from reading the row, such as a missing "value"
                // column, is logged, and the default is returned; the finally block still closes
                // the cursor on every return path.
                SmpLog.w(TAG, "error:" + e.toString());
                return defaultValue;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached when the cursor is null or has no rows.
            return defaultValue;
        }
        return getBooleanForSingleProcess(mContext, key, defaultValue);
    }

    /**
     * The ForSingleProcess hooks run only when multiprocess mode is off, after the key has been
     * checked to be non-empty, and they receive the application context.
     */
    protected abstract void putBooleanForSingleProcess(Context context, String key, boolean setValue);

    protected abstract boolean getBooleanForSingleProcess(Context context, String key, boolean defaultValue);

    /**
     * The key is appended straight after this prefix, so the prefix needs its own trailing slash
     * for the key to become a separate path segment.
     */
    protected abstract String getBooleanUri();

    protected void putInteger(String key, int setValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "putInteger error. key null");
            return;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            Uri uri = Uri.parse(getIntegerUri() + key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", setValue);
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            putIntegerForSingleProcess(mContext, key, setValue);
        }
    }

    /**
     * Unlike getBoolean, the URI carries no default, and the first row's "value" column is read as
     * an int; a null or empty cursor or any exception gives the default.
     */
    protected int getInteger(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "getInteger error. key null");
            return defaultValue;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defaultValue;
            }
            Uri uri = Uri.parse(getIntegerUri() + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
                SmpLog.w(TAG, "error:" + e.toString());
                return defaultValue;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return defaultValue;
        }
        return getIntegerForSingleProcess(mContext, key, defaultValue);
    }

    protected abstract void putIntegerForSingleProcess(Context context, String key, int setValue);

    protected abstract int getIntegerForSingleProcess(Context context, String key, int defaultValue);

    protected abstract String getIntegerUri();

    protected void putLong(String key, long setValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "putLong error. key null");
            return;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            Uri uri = Uri.parse(getLongUri() + key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", setValue);
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            putLongForSingleProcess(mContext, key, setValue);
        }
    }

    /**
     * Although it returns a boxed Long, every path yields a non-null value, because each branch
     * returns a primitive long or the autoboxed default.
     */
    protected Long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "getLong error. key null");
            return defaultValue;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defaultValue;
            }
            Uri uri = Uri.parse(getLongUri() + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
                SmpLog.w(TAG, "error:" + e.toString());
                return defaultValue;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return defaultValue;
        }
        return getLongForSingleProcess(mContext, key, defaultValue);
    }

    protected abstract void putLongForSingleProcess(Context context, String key, long setValue);

    protected abstract long getLongForSingleProcess(Context context, String key, long defaultValue);

    protected abstract String getLongUri();

    /**
     * A null value is stored as "", so neither the provider nor the hook ever receives null, and a
     * later getString returns "" rather than its default.
     */
    protected void putString(String key, String setValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "putString error. key null");
            return;
        }
        if (setValue == null) {
            setValue = "";
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            Uri uri = Uri.parse(getStringUri() + key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", setValue);
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            putStringForSingleProcess(mContext, key, setValue);
        }
    }

    /**
     * The first row's "value" column is returned as-is. The default is returned only on an empty
     * key, a disabled app, a null or empty cursor, or an exception.
     */
    protected String getString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "getString error. key null");
            return defaultValue;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defaultValue;
            }
            Uri uri = Uri.parse(getStringUri() + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
                SmpLog.w(TAG, "error:" + e.toString());
                return defaultValue;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return defaultValue;
        }
        return getStringForSingleProcess(mContext, key, defaultValue);
    }

    protected abstract void putStringForSingleProcess(Context context, String key, String setValue);

    protected abstract String getStringForSingleProcess(Context context, String key, String defaultValue);

    protected abstract String getStringUri();

    /**
     * Despite its name, this takes one string, not a set; it follows the putString path with a
     * separate URI prefix, and null again becomes "".
     */
    protected void putStringSet(String key, String setValue) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "putStringSet error. key null");
            return;
        }
        if (setValue == null) {
            setValue = "";
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            Uri uri = Uri.parse(getStringSetUri() + key);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", setValue);
            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            putStringSetForSingleProcess(mContext, key, setValue);
        }
    }

    /**
     * Every failure in multiprocess mode, whether an empty key, a disabled app, a null cursor or
     * an exception, returns a new empty HashSet rather than null. The single-process result is
     * returned exactly as the hook gives it.
     */
    protected Set<String> getStringSet(String key) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "getStringSet error. key null");
            return new HashSet<>();
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return new HashSet<>();
            }
            Uri uri = Uri.parse(getStringSetUri() + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                Set<String> result = null;
                if (cursor != null) {
                    result = new HashSet<>();
                    // Unlike the scalar getters, which read only the first row, this walks every
                    // row from before the first; equal values collapse into one set entry, and
                    // zero rows give an empty set.
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(
                            cursor.getColumnIndex("value")
                        ));
                    }
                } else {
                    SmpLog.e(TAG, "getStringSet error. cursor null");
                    return new HashSet<>();
                }
                return result;
            } catch (Exception e) {
                SmpLog.w(TAG, "error:" + e.toString());
                return new HashSet<>();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return getStringSetForSingleProcess(mContext, key);
    }

    protected abstract void putStringSetForSingleProcess(Context context, String key, String setValue);

    protected abstract Set<String> getStringSetForSingleProcess(Context context, String key);

    protected abstract String getStringSetUri();

    /**
     * Removal goes through delete on the remove prefix plus the key; the number of deleted rows is
     * not checked.
     */
    protected void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "remove error. key null");
            return;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            Uri uri = Uri.parse(getRemoveUri() + key);
            mContext.getContentResolver().delete(uri, null, null);
        } else {
            removeForSingleProcess(mContext, key);
        }
    }

    protected abstract void removeForSingleProcess(Context context, String key);

    protected abstract String getRemoveUri();

    /**
     * Only the key is validated here; the value goes into the URI unchecked.
     */
    protected void removeStringSet(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            SmpLog.e(TAG, "removeStringSet error. key null");
            return;
        }
        if (InitOptionsHolder.getInstance().isMultiprocessMode()) {
            if (DeviceInfoUtil.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }
            // The value becomes a further path segment without encoding: key "tags" and value "a"
            // give "<prefix>tags/a".
            Uri uri = Uri.parse(getRemoveStringSetUri() + key + "/" + value);
            mContext.getContentResolver().delete(uri, null, null);
        } else {
            removeStringSetForSingleProcess(mContext, key, value);
        }
    }

    protected abstract void removeStringSetForSingleProcess(Context context, String key, String value);

    /**
     * As with the other prefixes, the key is appended directly, followed by "/" and the value.
     */
    protected abstract String getRemoveStringSetUri();

}
