/*
 * Caches web page text by key in memory, backed by the NAME_CACHE_DATA_WEB SharedPreferences file,
 * and shares one instance through the lazily created getInstance singleton. getCachedPage reads
 * memory first and, on a miss, loads the stored page into memory. setCachedPage writes the file
 * with commit and updates memory only when that write succeeds, while putCachedPage changes memory
 * alone. Separately, setCacheVersion stores a version in NAME_CACHE_DATA and sets the
 * CACHE_RENEWAL flag that isCacheRenewal reads.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.slf4j.helpers.CommonHelpers;

import java.util.HashMap;

public final class JspCacheManager {
    public static JspCacheManager instance = null;
    public final HashMap cache;

    /**
     * kind 1 gives the default capacity, and any other value, including the 0 that getInstance
     * passes, gives an initial capacity of 3. The capacity only sizes the table; the map still
     * grows past it.
     */
    public JspCacheManager(int kind) {
        switch (kind) {
            case 1:
                cache = new HashMap<>();
                return;
            default:
                cache = new HashMap<>(3);
                return;
        }
    }

    public static synchronized JspCacheManager getInstance() {
        if (instance == null) {
            instance = new JspCacheManager(0);
        }
        return instance;
    }

    public static boolean isCacheRenewal(Context context) {
        return "Y".equals(CommonHelpers.getStringPreference(context, "NAME_CACHE_DATA", "CACHE_RENEWAL"));
    }

    public static void setCacheVersion(Context context, int version, String key) {
        CommonHelpers.logInfo("[SharedPreferencesUtil] setIntSharedPreferences, type = NAME_CACHE_DATA");
        SharedPreferences.Editor edit = context.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE).edit();
        edit.putInt(key, version);
        edit.apply();
        // The flag is "Y" from 20000000 up and "N" below, so 20000000 gives "Y" and 19999999 gives
        // "N". isCacheRenewal returns false when the flag was never written.
        CommonHelpers.setStringPreference(context, "NAME_CACHE_DATA", "CACHE_RENEWAL", version >= 20000000 ? "Y" : "N");
    }

    public String getCachedPage(Context context, String cacheKey) {
        // Falls back to the stored page when nothing is cached in memory
        if (TextUtils.isEmpty((CharSequence) cache.get(cacheKey))) {
            String storedPage = CommonHelpers.getStringPreference(context, "NAME_CACHE_DATA_WEB", cacheKey);
            if (!TextUtils.isEmpty(storedPage)) {
                putCachedPage(cacheKey, storedPage);
            }
        }
        // Returns null when neither memory nor storage holds a non-empty page for the key.
        return getMemoryCachedPage(cacheKey);
    }

    public String getMemoryCachedPage(String cacheKey) {
        return (String) cache.get(cacheKey);
    }

    public synchronized void putCachedPage(String cacheKey, String page) {
        if (!TextUtils.isEmpty((CharSequence) cache.get(cacheKey))) {
            CommonHelpers.logWarning("[JspCacheManager] setCachedPage : hasCachedPage is true! it will be overwrite : " + cacheKey);
        }
        cache.put(cacheKey, page);
    }

    public boolean setCachedPage(Context context, String cacheKey, String page) {
        if (!TextUtils.isEmpty((CharSequence) cache.get(cacheKey))) {
            CommonHelpers.logWarning("[JspCacheManager] setCachedPage : hasCachedPage is true! it will be overwrite : " + cacheKey);
        }
        CommonHelpers.logInfo("[SharedPreferencesUtil] setSharedPreferences, type = NAME_CACHE_DATA_WEB");
        SharedPreferences.Editor edit = context.getSharedPreferences("NAME_CACHE_DATA_WEB", Context.MODE_PRIVATE).edit();
        edit.putString(cacheKey, page);
        // commit writes synchronously and reports success, so this method puts a page into memory
        // only after the file has stored it.
        boolean commit = edit.commit();
        if (commit) {
            cache.put(cacheKey, page);
        }
        CommonHelpers.logInfo("[JspCacheManager] setCachedPage status : " + commit);
        return commit;
    }
}
