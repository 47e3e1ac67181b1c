/*
 * Stores the library's IDs, upload bookkeeping, configuration and notification settings as typed
 * key-value pairs through named getters and setters over private typed accessors. Each accessor
 * routes by GlobalData's multiprocess flag: when set, values go through content-provider URIs
 * built from this app's package name; otherwise they go to the PrefInteractor store in this
 * process. In the provider route an app that DeviceInfo reports as disabled gets the default on
 * reads, and its writes and removals are dropped. Every private accessor is called only from
 * synchronized public methods, so all access is serialized on the single instance.
 */
package com.samsung.android.sdk.smp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.SmpConfiguration;
import com.samsung.android.sdk.smp.common.DeviceInfo;
import com.samsung.android.sdk.smp.common.GlobalData;
import com.samsung.android.sdk.smp.common.SmpLog;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefManager {
    private static final String TAG = PrefManager.class.getSimpleName();

    private static final String PREV_BASIC = "prev_basic";
    private static final String PREV_APPFILTER = "prev_appfilters";
    private static final String RANDOM_SMPID_GENERATED = "random_smpid_generated";
    private static final String SMP_FIRST_UPLOAD_TIME = "smp_first_upload_time";
    private static final String PPMT_DATA_MIGRATION = "ppmt_migr";
    private static final String LAST_UPLOAD_TRY_TIME = "last_upload_try_time";
    private static final String LAST_UPLOAD_COMPLETE_TIME = "last_upload_complete_time";
    private static final String UPLOAD_FAIL_COUNT = "upload_fail_count";
    private static final String SPP_APP_ID = "spp_app_id";
    private static final String ENABLE_ACTIVITY_TRACKING = "tracking";
    private static final String DEACTIVATE_SMP = "deactivate_smp";

    // Id Settings
    private static final String IDS_SMPID = "smpid";
    private static final String IDS_PID = "pid";
    private static final String IDS_UID = "uid";
    private static final String IDS_AID = "aid";
    private static final String IDS_OPTIN = "optin";
    private static final String IDS_OPTIN_TIME = "optintime";
    private static final String IDS_PTYPE = "ptype";

    // Configuration
    private static final String CONFIG_VERSION = "confVersion";
    private static final String UPLOAD_PERIOD = "uploadDelay";
    private static final String ACTIVE_PERIOD = "activePeriod";
    private static final String ENABLE_DEBUG_MODE = "debug";
    private static final String ENABLE_USER_BASED_OPT_IN = "user_opt_in_option";

    // For saving notification channel ids
    private static final String KEY_PREFIX_CHANNEL = "chan_";

    // For saving notification setting
    private static final String NOTI_COLOR = "noti_color";
    private static final String NOTI_SOUND_ENABLED = "noti_sound_enabled";
    private static final String NOTI_SOUND_URI = "noti_sound_uri";
    private static final String NOTI_VIBRATE_ENABLED = "noti_vibrate_enabled";
    private static final String NOTI_VIBRATE_PATTERN = "noti_vibrate_pattern";

    // For saving notification group
    private static final String NOTI_GROUP = "noti_group";

    /**
     * Static but filled by the constructor, so they stay null until getInstance has created the
     * instance once.
     */
    private static String URI_STRING;
    private static String URI_BOOLEAN;
    private static String URI_INTEGER;
    private static String URI_LONG;
    private static String URI_DELETE;

    private void initializeURIs(String packageName) {
        String uriAuth = packageName + ".smp.provider";
        URI_STRING = "content://" + uriAuth + "/string/";
        URI_BOOLEAN = "content://" + uriAuth + "/boolean/";
        URI_INTEGER = "content://" + uriAuth + "/integer/";
        URI_LONG = "content://" + uriAuth + "/long/";
        URI_DELETE = "content://" + uriAuth + "/";
    }

    private final Context mContext;

    private static volatile PrefManager sPrefManager;

    /**
     * The application context is kept so the singleton does not hold on to a shorter-lived context
     * passed by the caller.
     */
    private PrefManager(Context context) {
        mContext = context.getApplicationContext();
        initializeURIs(mContext.getPackageName());
    }

    ////////////////////////////////////////////////////////////////
    // SMP Internal Methods
    ////////////////////////////////////////////////////////////////
    private Boolean getBoolean(String key, boolean defVal) {
        // A null key returns the default in both routes without a provider query or preference
        // lookup.
        if (key == null)
            return defVal;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defVal;
            }

            // Unlike the other readers, this URI also carries the default after the key, e.g.
            // ".../boolean/optin/false".
            Uri uri = Uri.parse(URI_BOOLEAN + key + "/" + defVal);
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                int index = cursor.getColumnIndex("value");
                // The value column is read as text, so only the exact string "true" yields true;
                // any other text, including null, yields false.
                boolean ret = "true".equals(cursor.getString(index));
                cursor.close();
                return ret;
            }

            // Reached when the query returns null or no rows; this reader has no try/catch, so a
            // query exception propagates to the caller.
            return defVal;
        } else {
            return PrefInteractor.getInstance(mContext).getBoolean(key, defVal);
        }
    }

    /**
     * Double-checked locking on the class with a volatile field; the first caller's context fixes
     * the package used for all URIs.
     */
    public static PrefManager getInstance(Context context) {
        if (sPrefManager == null) {
            // Lock the thread for restricting the multiple execution
            synchronized (PrefManager.class) {
                if (sPrefManager == null)
                    sPrefManager = new PrefManager(context);
            }
        }
        return sPrefManager;
    }

    private Integer getInteger(String key, int defVal) {
        if (key == null)
            return defVal;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defVal;
            }

            Uri uri = Uri.parse(URI_INTEGER + key );
            Cursor cursor = null;
            // A provider exception is logged and falls through to the default; finally closes the
            // cursor on every path, including the early return.
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getInt(cursor.getColumnIndex("value"));
            } catch (Exception e)  {
                SmpLog.w(TAG, "err: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return defVal;
        } else {
            return PrefInteractor.getInstance(mContext).getInteger(key, defVal);
        }
    }

    private Long getLong(String key, long defVal) {
        if (key == null)
            return defVal;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defVal;
            }

            Uri uri = Uri.parse(URI_LONG + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if(cursor != null && cursor.moveToFirst())
                    return  cursor.getLong(cursor.getColumnIndex("value"));
            } catch (Exception e)  {
                SmpLog.w(TAG, "err: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return defVal;
        } else {
            return PrefInteractor.getInstance(mContext).getLong(key, defVal);
        }
    }

    private String getString(String key, String defVal) {
        if (key == null)
            return defVal;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return defVal;
            }

            Uri uri = Uri.parse(URI_STRING + key);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndex("value"));
            } catch(Exception e) {
                SmpLog.w(TAG, "err: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return defVal;
        } else {
            return PrefInteractor.getInstance(mContext).getString(key, defVal);
        }
    }

    private void putBoolean(String key, boolean value) {
        if (key == null)
            return;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }

            // The write goes through update() with the key and value as ContentValues, not through
            // insert().
            Uri uri = Uri.parse(URI_BOOLEAN + key);
            ContentValues values = new ContentValues();

            values.put("key", key);
            values.put("value", value);

            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            PrefInteractor.getInstance(mContext).putBoolean(key, value);
        }
    }

    private void putInt(String key, int value) {
        if (key == null)
            return;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }

            Uri uri = Uri.parse(URI_INTEGER + key);
            ContentValues values = new ContentValues();

            values.put("key", key);
            values.put("value", value);

            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            PrefInteractor.getInstance(mContext).putInt(key, value);
        }
    }

    private void putLong(String key, long value) {
        if (key == null)
            return;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }

            Uri uri = Uri.parse(URI_LONG + key);
            ContentValues values = new ContentValues();

            values.put("key", key);
            values.put("value", value);

            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            PrefInteractor.getInstance(mContext).putLong(key, value);
        }
    }

    private void putString(String key, String value) {
        if (key == null)
            return;

        // A null value is stored as "", so a later read returns "" rather than the getter's null
        // default, e.g. setAID(null) then getAID() gives "".
        if (value == null)
            value = "";

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }

            Uri uri = Uri.parse(URI_STRING + key);
            ContentValues values = new ContentValues();

            values.put("key", key);
            values.put("value", value);

            mContext.getContentResolver().update(uri, values, null, null);
        } else {
            PrefInteractor.getInstance(mContext).putString(key, value);
        }
    }

    private void remove(String name) {
        if (name == null)
            return;

        if(GlobalData.getInstance().isMultiprocessMode()) {
            if (DeviceInfo.isAppDisabled(mContext)) {
                SmpLog.he(TAG, mContext.getPackageName() + " is disabled. finish...");
                return;
            }

            // Deletion uses the type-less URI, so one path removes a key whatever its stored type.
            Uri uri = Uri.parse(URI_DELETE + name);
            mContext.getContentResolver().delete(uri, null, null);
        } else {
            PrefInteractor.getInstance(mContext).remove(name);
        }
    }

    ////////////////////////////////////////////////////////////////
    // SMP External Methods
    ////////////////////////////////////////////////////////////////

    public synchronized void clearDataForDeactivation() {
        // Removes identity, upload timing, configuration and opt-in keys; the deactivation flag,
        // debug flag, notification settings, channel IDs, previous upload data and migration flag
        // are kept.
        remove(IDS_SMPID);
        remove(IDS_AID);
        remove(IDS_PID);
        remove(IDS_PTYPE);
        remove(IDS_UID);
        remove(IDS_OPTIN);
        remove(IDS_OPTIN_TIME);

        remove(SMP_FIRST_UPLOAD_TIME);
        remove(LAST_UPLOAD_TRY_TIME);
        remove(LAST_UPLOAD_COMPLETE_TIME);

        remove(CONFIG_VERSION);
        remove(UPLOAD_PERIOD);
        remove(ACTIVE_PERIOD);
        remove(ENABLE_ACTIVITY_TRACKING);

        remove(SPP_APP_ID);

        remove(ENABLE_USER_BASED_OPT_IN);
        remove(UPLOAD_FAIL_COUNT);
        remove(RANDOM_SMPID_GENERATED);
    }

    public synchronized void deactivateSmp(boolean deactivate) {
        // Stored under its own key, which clearDataForDeactivation leaves in place, so the flag
        // survives that cleanup.
        putBoolean(DEACTIVATE_SMP, deactivate);
    }

    public synchronized String getAID() {
        // Returns null only when the key was never written or was removed, since null writes are
        // stored as "".
        return getString(IDS_AID, null);
    }

    public synchronized long getActivePeriod() {
        // Default is 7 * 24 * 60 = 10080 when no period has been stored.
        return getLong(ACTIVE_PERIOD, 7 * 24 * 60L);
    }

    public synchronized boolean getActivityTrackingEnabled() {
        return getBoolean(ENABLE_ACTIVITY_TRACKING, false);
    }

    public synchronized int getConfigVersion() {
        // -1 marks that no configuration version has been saved yet.
        return getInteger(CONFIG_VERSION, -1);
    }

    public synchronized long getLastUploadCompleteTime() {
        return getLong(LAST_UPLOAD_COMPLETE_TIME, 0L);
    }

    public synchronized long getLastUploadTryTime() {
        return getLong(LAST_UPLOAD_TRY_TIME, 0L);
    }

    @SuppressWarnings("all")
    public synchronized boolean getLogEnabled() {
        return getBoolean(ENABLE_DEBUG_MODE, false);
    }

    public synchronized String getNotiChannelId(int index) {
        // The key is the prefix plus the index, e.g. index 1 reads "chan_1".
        return getString(KEY_PREFIX_CHANNEL + index, null);
    }

    public synchronized int getNotiColor() {
        return getInteger(NOTI_COLOR, 0);
    }

    public synchronized String getNotiGroup() {
        return getString(NOTI_GROUP, null);
    }

    public synchronized boolean getOptIn() {
        return getBoolean(IDS_OPTIN, false);
    }

    public synchronized long getOptInTime() {
        return getLong(IDS_OPTIN_TIME, 0);
    }

    public synchronized String getPrevAppFilterData() {
        // An empty default lets callers compare against newly built data without a null check.
        return getString(PREV_APPFILTER, "");
    }

    public synchronized String getPrevBasicData() {
        return getString(PREV_BASIC, "");
    }

    public synchronized String getPushToken() {
        return getString(IDS_PID, null);
    }

    public synchronized String getPushType() {
        return getString(IDS_PTYPE, null);
    }

    public synchronized long getSmpFirstUploadTime() {
        return getLong(SMP_FIRST_UPLOAD_TIME, 0L);
    }

    public synchronized String getSmpID() {
        return getString(IDS_SMPID, null);
    }

    public synchronized boolean getSoundEnabled() {
        return getBoolean(NOTI_SOUND_ENABLED, false);
    }

    public synchronized String getSoundUriString() {
        return getString(NOTI_SOUND_URI, "");
    }

    public synchronized String getSppAppId() {
        return getString(SPP_APP_ID, null);
    }

    public synchronized String getUID() {
        return getString(IDS_UID, "");
    }

    public synchronized int getUploadFailCount() {
        return getInteger(UPLOAD_FAIL_COUNT, 0);
    }

    public synchronized long getUploadPeriod() {
        // Default of 60 when no upload period has been stored.
        return getLong(UPLOAD_PERIOD, 60L);
    }

    public synchronized boolean getUserBasedOptinEnabled() {
        return getBoolean(ENABLE_USER_BASED_OPT_IN, false);
    }

    public synchronized boolean getVibrateEnabled() {
        return getBoolean(NOTI_VIBRATE_ENABLED, false);
    }

    public synchronized long[] getVibratePattern() {
        // With nothing stored the empty default fails to parse, so the method returns null rather
        // than an empty array.
        String vibratePatternJsonStr = getString(NOTI_VIBRATE_PATTERN, "");
        long[] pattern = null;
        try {
            // A stored "[100,200]" becomes a two-element array {100, 200}.
            JSONArray jsonArray = new JSONArray(vibratePatternJsonStr);
            pattern = new long[jsonArray.length()];
            for (int i=0; i<jsonArray.length(); ++i) {
                pattern[i] = jsonArray.getLong(i);
            }
        } catch (JSONException e) {
            // On a parse error partway through, the array created before the loop is not returned;
            // the variable still holds null only if the JSONArray constructor failed.
            e.printStackTrace();
        }

        return pattern;
    }

    public synchronized boolean isPpmtDataMigrated() {
        return getBoolean(PPMT_DATA_MIGRATION, false);
    }

    public synchronized boolean isRandomSmpIdGenerated() {
        return getBoolean(RANDOM_SMPID_GENERATED, false);
    }

    public synchronized boolean isSmpDeactivated() {
        return getBoolean(DEACTIVATE_SMP, false);
    }

    public synchronized void migratePpmtData(Context context) {
        SmpLog.d(TAG, "migrate ppmt data");
        SharedPreferences ppmtPref = context.getSharedPreferences("Sppmt", Context.MODE_PRIVATE);
        // Runs only when the old "Sppmt" file holds entries and no SMP ID exists yet, so an ID
        // already stored here is never overwritten.
        if (ppmtPref.getAll().size() > 0 && getSmpID() == null) {
            String ppmtId = ppmtPref.getString("ppmtid", null);
            String uId = ppmtPref.getString("uid", null);
            String soundUri = ppmtPref.getString(NOTI_SOUND_URI, null);
            boolean soundEnabled = ppmtPref.getBoolean(NOTI_SOUND_ENABLED, false);
            String vibrate = ppmtPref.getString(NOTI_VIBRATE_PATTERN, null);
            boolean vibrateEnabled = ppmtPref.getBoolean(NOTI_VIBRATE_ENABLED, false);
            int notiColor = ppmtPref.getInt(NOTI_COLOR, 0);
            String agreementDate = ppmtPref.getString("bAgreementDate", null);
            String notiChannel = ppmtPref.getString(KEY_PREFIX_CHANNEL + 1, null);
            String markChannel = ppmtPref.getString(KEY_PREFIX_CHANNEL + 2, null);

            // String values are copied only when non-empty, leaving any existing values for empty
            // or missing ones.
            if (!TextUtils.isEmpty(ppmtId))
                setSmpID(ppmtId);
            if (!TextUtils.isEmpty(uId))
                setUID(uId);
            if (!TextUtils.isEmpty(soundUri))
                setSoundUriString(soundUri);
            if (!TextUtils.isEmpty(vibrate))
                putString(NOTI_VIBRATE_PATTERN, vibrate);

            // These flags and the color are always written, falling back to false and 0 when the
            // old file lacks them.
            setSoundEnabled(soundEnabled);
            setVibrateEnabled(vibrateEnabled);
            setNotiColor(notiColor);
            if (!TextUtils.isEmpty(agreementDate)) {
                try {
                    // The agreement date is expected as a numeric string; anything that does not
                    // parse as a long is skipped and no opt-in time is set.
                    setOptInTime(Long.parseLong(agreementDate));
                } catch (Exception ignore) {
                }
            }

            if (!TextUtils.isEmpty(notiChannel)) {
                // Old keys "chan_1" and "chan_2" are mapped to indexes derived from the Notice and
                // Marketing channel type ordinals plus one.
                setNotiChannelId(SmpConfiguration.ChannelInfo.Type.Notice.ordinal() + 1, notiChannel);
            }
            if (!TextUtils.isEmpty(markChannel)) {
                setNotiChannelId(SmpConfiguration.ChannelInfo.Type.Marketing.ordinal() + 1, markChannel);
            }
            // The old file is emptied after copying so the size check fails on later calls; the
            // migration flag is not set here and needs setPpmtDataMigrated separately.
            ppmtPref.edit().clear().apply();
        }
    }

    public synchronized void removeNotiChannel(int index) {
        // Uses the same "chan_" plus index key that setNotiChannelId writes.
        remove(KEY_PREFIX_CHANNEL + index);
    }

    public synchronized void setAID(String aId) {
        putString(IDS_AID, aId);
    }

    public synchronized void setActivePeriod(long activePeriod) {
        putLong(ACTIVE_PERIOD, activePeriod);
    }

    public synchronized void setActivityTrackingEnabled(boolean enableActivityTracking) {
        putBoolean(ENABLE_ACTIVITY_TRACKING, enableActivityTracking);
    }

    public synchronized void setConfigVersion(int configVersion) {
        putInt(CONFIG_VERSION, configVersion);
    }

    public synchronized void setLastUploadCompleteTime(long lastUploadCompleteTime) {
        putLong(LAST_UPLOAD_COMPLETE_TIME, lastUploadCompleteTime);
    }

    public synchronized void setLastUploadTryTime(long lastUploadTryTime) {
        putLong(LAST_UPLOAD_TRY_TIME, lastUploadTryTime);
    }

    @SuppressWarnings("all")
    public synchronized void setLogEnabled(boolean enableDebugMode) {
        putBoolean(ENABLE_DEBUG_MODE, enableDebugMode);
    }

    public synchronized void setNotiChannelId(int index, String channelId) {
        // A null channel ID is stored as "" by putString instead of removing the key;
        // removeNotiChannel deletes it.
        putString(KEY_PREFIX_CHANNEL + index, channelId);
    }

    public synchronized void setNotiColor(int color) {
        putInt(NOTI_COLOR, color);
    }

    public synchronized void setNotiGroup(String group) {
        putString(NOTI_GROUP, group);
    }

    public synchronized void setOptIn(boolean optIn) {
        putBoolean(IDS_OPTIN, optIn);
    }

    public synchronized void setOptInTime(long optInTime) {
        putLong(IDS_OPTIN_TIME, optInTime);
    }

    public synchronized void setPpmtDataMigrated() {
        // Only ever sets true; nothing shown here clears this key, and clearDataForDeactivation
        // leaves it.
        putBoolean(PPMT_DATA_MIGRATION, true);
    }

    public synchronized void setPrevAppFilterData(String data) {
        putString(PREV_APPFILTER, data);
    }

    public synchronized void setPrevBasicData(String data) {
        putString(PREV_BASIC, data);
    }

    public synchronized void setPushToken(String pId) {
        putString(IDS_PID, pId);
    }

    public synchronized void setPushType(String pType) {
        putString(IDS_PTYPE, pType);
    }

    public synchronized void setRandomSmpIdGenerated(boolean generated) {
        putBoolean(RANDOM_SMPID_GENERATED, generated);
    }

    public synchronized void setSmpFristUploadTime(long firstUploadTime) {
        putLong(SMP_FIRST_UPLOAD_TIME, firstUploadTime);
    }

    public synchronized void setSmpID(String smpID) {
        // The SMP ID being null is what lets migratePpmtData run, so setting it blocks later
        // migration.
        putString(IDS_SMPID, smpID);
    }

    public synchronized void setSoundEnabled(boolean enabled) {
        putBoolean(NOTI_SOUND_ENABLED, enabled);
    }

    public synchronized void setSoundUriString(String soundUriString) {
        putString(NOTI_SOUND_URI, soundUriString);
    }

    public synchronized void setSppAppId(String sppAppId) {
        putString(SPP_APP_ID, sppAppId);
    }

    public synchronized void setUID(String uId) {
        putString(IDS_UID, uId);
    }

    public synchronized void setUploadFailCount(int failCount) {
        putInt(UPLOAD_FAIL_COUNT, failCount);
    }

    public synchronized void setUploadPeriod(long uploadPeriod) {
        putLong(UPLOAD_PERIOD, uploadPeriod);
    }

    public synchronized void setUserBasedOptinEnabled(boolean enable) {
        putBoolean(ENABLE_USER_BASED_OPT_IN, enable);
    }

    public synchronized void setVibrateEnabled(boolean enabled) {
        putBoolean(NOTI_VIBRATE_ENABLED, enabled);
    }

    public synchronized void setVibratePattern(long[] pattern) {
        // Stored as a JSON array string, e.g. {0, 250} becomes "[0,250]", which getVibratePattern
        // parses back.
        JSONArray jsonArray = new JSONArray();
        for (long pat: pattern) {
            jsonArray.put(pat);
        }
        putString(NOTI_VIBRATE_PATTERN, jsonArray.toString());
    }
}
