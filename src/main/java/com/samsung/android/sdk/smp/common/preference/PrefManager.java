/*
 * Keeps the SDK's persistent state as typed key-value pairs: ids, opt-in, upload timestamps,
 * server-sent settings, notification style and push mode. Each public accessor is synchronized on
 * the single shared instance and calls the inherited getString/putString/getLong/remove helpers of
 * SharedDataManager. Those helpers reach storage either through content URIs built by the get*Uri
 * overrides or through the *ForSingleProcess overrides, which go straight to PrefInteractor; the
 * base class picks the path. migratePpmtData copies values from an older "Sppmt" preferences file
 * into these keys and then empties that file.
 */
package com.samsung.android.sdk.smp.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.SmpConfiguration;
import com.samsung.android.sdk.smp.SmpConstants;
import com.samsung.android.sdk.smp.common.interfaces.SharedDataManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Getters return a fixed default when a key is absent, so callers never see a missing-key error.
 * String-set storage is not supported here: its URIs are null, its reads return null and its
 * writes do nothing.
 */
public class PrefManager extends SharedDataManager {
    private static final String TAG = PrefManager.class.getSimpleName();

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile PrefManager sPrefManager;

    private PrefManager(Context context) {
        super(context);
    }

    /**
     * Double-checked locking creates the instance once. The Context passed on that first call is
     * the one handed to the base class, and contexts passed on later calls are ignored.
     */
    public static PrefManager getInstance(Context context) {
        if (null == sPrefManager) {
            synchronized (PrefManager.class) {
                if (null == sPrefManager) {
                    sPrefManager = new PrefManager(context);
                }
            }
        }
        return sPrefManager;
    }

    // user related data
    private final static String IDS_SMPID = "smpid";
    /**
     * These strings are the stored key names. Renaming one leaves values written under the old
     * name unreachable.
     */
    private final static String IDS_WEBID = "webid";
    private final static String IDS_AID = "aid";
    private final static String IDS_PID = "pid";
    private final static String IDS_PTYPE = "ptype";
    private final static String IDS_UID = "uid";
    private final static String IDS_OPTIN = "optin";
    private final static String IDS_OPTIN_TIME = "optintime";

    // timestamp info,
    private final static String LAST_UPLOAD_COMPLETE_TIME = "last_upload_complete_time";
    private final static String LAST_UPLOAD_TRY_TIME = "last_upload_try_time";
    private final static String SMP_FIRST_UPLOAD_TIME = "smp_first_upload_time";
    private final static String LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME = "last_set_upload_alarm_for_init_time";

    // The time at which SharedPreferences for spp-force-activation feature is initialized
    private final static String INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE = "init_complete_time_for_spp_force_activation_feature";

    // values from server
    private static final String CONFIG_VERSION = "confVersion";
    private static final String ACTIVE_PERIOD = "activePeriod";
    private static final String UPLOAD_PERIOD = "uploadDelay";

    // Tracking
    private static final String ENABLE_ACTIVITY_TRACKING = "tracking";
    private static final String SPP_APP_ID = "spp_app_id";

    // DeactivateSmp
    private static final String DEACTIVATE_SMP = "deactivate_smp";

    // User opt-in option
    private static final String ENABLE_USER_BASED_OPT_IN = "user_opt_in_option";

    // Set debug mode
    private static final String ENABLE_DEBUG_MODE = "debug";

    // Notification options
    private static final String NOTI_SOUND_URI = "noti_sound_uri";
    private static final String NOTI_SOUND_ENABLED = "noti_sound_enabled";
    private static final String NOTI_VIBRATE_PATTERN = "noti_vibrate_pattern";
    private static final String NOTI_VIBRATE_ENABLED = "noti_vibrate_enabled";
    private static final String NOTI_COLOR = "noti_color";
    /**
     * This is a prefix, not a full key: channel ids are stored under "chan_" plus the type number.
     * For example, type 2 is stored under "chan_2".
     */
    private static final String KEY_PREFIX_CHANNEL = "chan_";
    private static final String NOTI_GROUP = "noti_group";

    private static final String UPLOAD_FAIL_COUNT = "upload_fail_count";
    private static final String PREV_BASIC = "prev_basic";
    private static final String PREV_APPFILTER = "prev_appfilters";
    private static final String RANDOM_SMPID_GENERATED = "random_smpid_generated";
    /**
     * Holds the name() of a SmpConstants.PushModeForHkAndMo constant, not an ordinal.
     */
    private static final String PUSH_MODE_FOR_HK_AND_MO = "push_mode";
    private static final String NEXT_PUSH_TYPE_FOR_FCM_PRIMARY_MODE = "next_push_type";
    private static final String FCM_SERVICE_RETRY_COUNT = "fcm_service_retry_count";

    // ppmt->smp migration
    private static final String PPMT_DATA_MIGRATION = "ppmt_migr";

    /**
     * Returns null when no id has been stored; migratePpmtData relies on this null to decide
     * whether migration may run.
     */
    public synchronized String getSmpID() {
        return getString(IDS_SMPID, null);
    }

    public synchronized void setSmpID(String smpid) {
        putString(IDS_SMPID, smpid);
    }

    public synchronized String getWebId() {
        return getString(IDS_WEBID, null);
    }

    public synchronized void setWebId(String webId) {
        putString(IDS_WEBID, webId);
    }

    /**
     * Unlike the other ids, an unset UID reads as an empty string rather than null.
     */
    public synchronized String getUID() {
        return getString(IDS_UID, "");
    }

    public synchronized void setUID(String uid) {
        putString(IDS_UID, uid);
    }

    public synchronized String getPushToken() {
        return getString(IDS_PID, null);
    }

    public synchronized void setPushToken(String pid) {
        putString(IDS_PID, pid);
    }

    public synchronized String getAID() {
        return getString(IDS_AID, null);
    }

    public synchronized void setAID(String aid) {
        putString(IDS_AID, aid);
    }

    public synchronized String getPushType() {
        return getString(IDS_PTYPE, null);
    }

    public synchronized void setPushType(String type) {
        putString(IDS_PTYPE, type);
    }


    public synchronized boolean getOptIn() {
        return getBoolean(IDS_OPTIN, false);
    }

    public synchronized void setOptIn(boolean optin) {
        putBoolean(IDS_OPTIN, optin);
    }

    public synchronized long getOptInTime() {
        return getLong(IDS_OPTIN_TIME, 0L);
    }

    public synchronized void setOptInTime(long optInTime) {
        putLong(IDS_OPTIN_TIME, optInTime);
    }

    public synchronized long getLastUploadCompleteTime() {
        return getLong(LAST_UPLOAD_COMPLETE_TIME, 0L);
    }

    public synchronized void setLastUploadCompleteTime(long lastUploadDoneTime) {
        putLong(LAST_UPLOAD_COMPLETE_TIME, lastUploadDoneTime);
    }

    public synchronized long getLastUploadTryTime() {
        return getLong(LAST_UPLOAD_TRY_TIME, 0L);
    }

    public synchronized void setLastUploadTryTime(long lastUploadTryTime) {
        putLong(LAST_UPLOAD_TRY_TIME, lastUploadTryTime);
    }

    public synchronized long getSmpFirstUploadTime() {
        return getLong(SMP_FIRST_UPLOAD_TIME, 0L);
    }

    public synchronized void setSmpFristUploadTime(long smpFirstUploadTime) {
        putLong(SMP_FIRST_UPLOAD_TIME, smpFirstUploadTime);
    }

    public synchronized long getInitCompleteTimeForSppForceActivationFeature() {
        return getLong(INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE, 0L);
    }

    public synchronized void setInitCompleteTimeForSppForceActivationFeature(long initCompleteTime) {
        putLong(INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE, initCompleteTime);
    }

    /**
     * Removes the listed keys one by one. Keys not listed here survive, such as DEACTIVATE_SMP,
     * PPMT_DATA_MIGRATION, FCM_SERVICE_RETRY_COUNT and LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME.
     * Per-type channel ids such as "chan_1" are removed only through removeNotiChannel, because
     * remove(KEY_PREFIX_CHANNEL) deletes the bare "chan_" key.
     */
    public synchronized void removeData() {
        remove(IDS_SMPID);
        remove(IDS_WEBID);
        remove(IDS_AID);
        remove(IDS_PID);
        remove(IDS_PTYPE);

        remove(IDS_UID);
        remove(IDS_OPTIN);
        remove(IDS_OPTIN_TIME);
        remove(SMP_FIRST_UPLOAD_TIME);
        remove(LAST_UPLOAD_TRY_TIME);
        remove(LAST_UPLOAD_COMPLETE_TIME);
        remove(INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE);

        remove(CONFIG_VERSION);
        remove(UPLOAD_PERIOD);
        remove(ACTIVE_PERIOD);
        remove(ENABLE_ACTIVITY_TRACKING);
        remove(SPP_APP_ID);
        remove(ENABLE_USER_BASED_OPT_IN);
        remove(ENABLE_DEBUG_MODE);
        remove(PUSH_MODE_FOR_HK_AND_MO);

        remove(NOTI_SOUND_URI);
        remove(NOTI_SOUND_ENABLED);
        remove(NOTI_VIBRATE_PATTERN);
        remove(NOTI_VIBRATE_ENABLED);
        remove(NOTI_COLOR);
        remove(KEY_PREFIX_CHANNEL);
        remove(NOTI_GROUP);
        remove(UPLOAD_FAIL_COUNT);
        remove(PREV_BASIC);
        remove(PREV_APPFILTER);

        remove(RANDOM_SMPID_GENERATED);
        remove(NEXT_PUSH_TYPE_FOR_FCM_PRIMARY_MODE);
    }

    /**
     * Returns 10080 when no value has been stored.
     */
    public synchronized long getActivePeriod() {
        return getLong(ACTIVE_PERIOD, 10080L);
    }

    public synchronized void setActivePeriod(long activePeriod) {
        putLong(ACTIVE_PERIOD, activePeriod);
    }

    /**
     * Returns -1 when nothing is stored, so callers can tell "never received" apart from any
     * stored version.
     */
    public synchronized int getConfigVersion() {
        return getInteger(CONFIG_VERSION, -1);
    }

    public synchronized void setConfigVersion(int configVersion) {
        putInteger(CONFIG_VERSION, configVersion);
    }

    /**
     * Returns 60 when no value has been stored.
     */
    public synchronized long getUploadPeriod() {
        return getLong(UPLOAD_PERIOD, 60L);
    }

    public synchronized void setUploadPeriod(long uploadPeriod) {
        putLong(UPLOAD_PERIOD, uploadPeriod);
    }

    public synchronized boolean getActivityTrackingEnabled() {
        return getBoolean(ENABLE_ACTIVITY_TRACKING, false);
    }

    public synchronized void setActivityTrackingEnabled(boolean enableActivityTracking) {
        putBoolean(ENABLE_ACTIVITY_TRACKING, enableActivityTracking);
    }

    public synchronized String getSppAppId() {
        return getString(SPP_APP_ID, null);
    }

    public synchronized void setSppAppId(String appId) {
        putString(SPP_APP_ID, appId);
    }

    public synchronized boolean getUserBasedOptinEnabled() {
        return getBoolean(ENABLE_USER_BASED_OPT_IN, false);
    }

    public synchronized void setUserBasedOptinEnabled(boolean enableUserBasedOptIn) {
        putBoolean(ENABLE_USER_BASED_OPT_IN, enableUserBasedOptIn);
    }

    public synchronized boolean getLogEnabled() {
        return getBoolean(ENABLE_DEBUG_MODE, false);
    }

    public synchronized void setLogEnabled(boolean logEnabled) {
        putBoolean(ENABLE_DEBUG_MODE, logEnabled);
    }

    /* Notification Style*/
    public synchronized String getSoundUriString() {
        return getString(NOTI_SOUND_URI, "");
    }

    public synchronized void setSoundUriString(String soundUriString) {
        putString(NOTI_SOUND_URI, soundUriString);
    }

    public synchronized boolean getSoundEnabled() {
        return getBoolean(NOTI_SOUND_ENABLED, false);
    }

    public synchronized void setSoundEnabled(boolean soundEnabled) {
        putBoolean(NOTI_SOUND_ENABLED, soundEnabled);
    }

    /**
     * The pattern is stored as JSON array text. "[0,500,200]" parses to {0, 500, 200}. The default
     * "" is not a valid JSON array, so JSONArray throws and the method returns null; callers must
     * handle null when no pattern was ever set.
     */
    public synchronized long[] getVibratePattern() {
        String patternStr = getString(NOTI_VIBRATE_PATTERN, "");
        long[] pattern = null;
        try {
            JSONArray jsonArray = new JSONArray(patternStr);
            pattern = new long[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                pattern[i] = jsonArray.getLong(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pattern;
    }

    /**
     * Serializes each value into a JSON array string, so {0, 500} is stored as "[0,500]". The
     * for-each loop needs a non-null array; passing null throws NullPointerException.
     */
    public synchronized void setVibratePattern(long[] pattern) {
        JSONArray jsonArray = new JSONArray();
        for (long patternValue : pattern) {
            jsonArray.put(patternValue);
        }

        putString(NOTI_VIBRATE_PATTERN, jsonArray.toString());
    }

    public synchronized boolean getVibrateEnabled() {
        return getBoolean(NOTI_VIBRATE_ENABLED, false);
    }

    public synchronized void setVibrateEnabled(boolean vibrateEnabled) {
        putBoolean(NOTI_VIBRATE_ENABLED, vibrateEnabled);
    }

    public synchronized int getNotiColor() {
        return getInteger(NOTI_COLOR, 0);
    }

    public synchronized void setNotiColor(int color) {
        putInteger(NOTI_COLOR, color);
    }

    /**
     * Builds the key from the prefix and the type number, so each type has its own channel id.
     * Returns null when none has been stored for that type.
     */
    public synchronized String getNotiChannelId(int type) {
        return getString(KEY_PREFIX_CHANNEL + type, null);
    }

    public synchronized void setNotiChannelId(int type, String channelId) {
        putString(KEY_PREFIX_CHANNEL + type, channelId);
    }

    /**
     * Deletes only the key for this one type.
     */
    public synchronized void removeNotiChannel(int type) {
        remove(KEY_PREFIX_CHANNEL + type);
    }

    public synchronized String getNotiGroup() {
        return getString(NOTI_GROUP, null);
    }

    public synchronized void setNotiGroup(String groupId) {
        putString(NOTI_GROUP, groupId);
    }

    /**
     * Returns false unless deactivateSmp(true) has stored true. removeData does not clear this
     * flag.
     */
    public synchronized boolean isSmpDeactivated() {
        return getBoolean(DEACTIVATE_SMP, false);
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public synchronized int getUploadFailCount() {
        return getInteger(UPLOAD_FAIL_COUNT, 0);
    }

    public synchronized void setUploadFailCount(int failCount) {
        putInteger(UPLOAD_FAIL_COUNT, failCount);
    }

    /**
     * The previous data strings default to empty strings, not null.
     */
    public synchronized String getPrevBasicData() {
        return getString(PREV_BASIC, "");
    }

    public synchronized void setPrevBasicData(String basicData) {
        putString(PREV_BASIC, basicData);
    }

    public synchronized String getPrevAppFilterData() {
        return getString(PREV_APPFILTER, "");
    }

    public synchronized void setPrevAppFilterData(String basicData) {
        putString(PREV_APPFILTER, basicData);
    }

    public synchronized boolean isRandomSmpIdGenerated() {
        return getBoolean(RANDOM_SMPID_GENERATED, false);
    }

    public synchronized void setRandomSmpIdGenerated(boolean randomSmpIdGenerated) {
        putBoolean(RANDOM_SMPID_GENERATED, randomSmpIdGenerated);
    }

    /**
     * Stores the enum by name and converts it back with fromString. When nothing is stored, the
     * name of FCM_PRIMARY_MODE is passed in as the default.
     */
    public synchronized SmpConstants.PushModeForHkAndMo getPushModeForHkAndMo() {
        return SmpConstants.PushModeForHkAndMo.fromString(getString(PUSH_MODE_FOR_HK_AND_MO,
                SmpConstants.PushModeForHkAndMo.FCM_PRIMARY_MODE.name()));
    }

    public synchronized void setPushModeForHkAndMo(SmpConstants.PushModeForHkAndMo pushModeForHkAndMo) {
        putString(PUSH_MODE_FOR_HK_AND_MO, pushModeForHkAndMo.name());
    }

    /**
     * Returns "fcm" when no type has been stored.
     */
    public synchronized String getNextPushTypeForFCMPrimaryMode() {
        return getString(NEXT_PUSH_TYPE_FOR_FCM_PRIMARY_MODE, "fcm");
    }

    public synchronized void setNextPushTypeForFcmPrimaryMode(String pushType) {
        putString(NEXT_PUSH_TYPE_FOR_FCM_PRIMARY_MODE, pushType);
    }


    public synchronized long getLastSetUploadAlarmForInitTime() {
        return getLong(LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME, 0L);
    }

    public synchronized void setLastSetUploadAlarmForInitTime(long time) {
        putLong(LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME, time);
    }

    public synchronized int getFcmServiceRetryCount() {
        return getInteger(FCM_SERVICE_RETRY_COUNT, 0);
    }

    public synchronized void setFcmServiceRetryCount(int count) {
        putInteger(FCM_SERVICE_RETRY_COUNT, count);
    }

    /* deactivate */
    public synchronized void deactivateSmp(boolean value) {
        putBoolean(DEACTIVATE_SMP, value);
    }

    /**
     * Each URI is the provider base URI plus a segment for one value type, such as "pref_string/".
     * Reads and writes of strings, integers, longs, booleans and deletes all follow this pattern.
     */
    @Override
    protected String getStringUri() {
        return getSmpPrefProviderBaseUri() + "pref_string/";
    }

    @Override
    protected String getIntegerUri() {
        return getSmpPrefProviderBaseUri() + "pref_integer/";
    }

    @Override
    protected String getLongUri() {
        return getSmpPrefProviderBaseUri() + "pref_long/";
    }

    @Override
    protected String getBooleanUri() {
        return getSmpPrefProviderBaseUri() + "pref_boolean/";
    }

    /**
     * Null, because no provider path exists for string sets.
     */
    @Override
    protected String getStringSetUri() {
        return null;
    }

    @Override
    protected String getRemoveUri() {
        // Deletes go through their own "pref_delete/" segment and do not depend on the value type.
        return getSmpPrefProviderBaseUri() + "pref_delete/";
    }

    @Override
    protected String getRemoveStringSetUri() {
        return null;
    }

    // This is only for single-process.
    @Override
    protected void putStringForSingleProcess(Context context, String key, String value) {
        // Single-process path: writes go directly to the PrefInteractor singleton instead of
        // through a content URI.
        PrefInteractor.getInstance(context).putString(key, value);
    }

    @Override
    protected void putIntegerForSingleProcess(Context context, String key, int value) {
        PrefInteractor.getInstance(context).putInteger(key, value);
    }

    @Override
    protected void putLongForSingleProcess(Context context, String key, long value) {
        PrefInteractor.getInstance(context).putLong(key, value);
    }

    @Override
    protected void putBooleanForSingleProcess(Context context, String key, boolean value) {
        PrefInteractor.getInstance(context).putBoolean(key, value);
    }

    /**
     * Left empty, so string-set writes have no effect.
     */
    @Override
    protected void putStringSetForSingleProcess(Context context, String setKey, String value) {
        // Do nothing
    }

    @Override
    protected String getStringForSingleProcess(Context context, String key, String defaultValue) {
        // Reads pass the caller's default through, so PrefInteractor returns it when the key is
        // missing.
        return PrefInteractor.getInstance(context).getString(key, defaultValue);
    }

    @Override
    protected int getIntegerForSingleProcess(Context context, String key, int defaultValue) {
        return PrefInteractor.getInstance(context).getInteger(key, defaultValue);
    }

    @Override
    protected long getLongForSingleProcess(Context context, String key, long defaultValue) {
        return PrefInteractor.getInstance(context).getLong(key, defaultValue);
    }

    @Override
    protected boolean getBooleanForSingleProcess(Context context, String key, boolean defaultValue) {
        return PrefInteractor.getInstance(context).getBoolean(key, defaultValue);
    }

    /**
     * Always null, matching the null string-set URIs above.
     */
    @Override
    protected Set<String> getStringSetForSingleProcess(Context context, String key) {
        return null;
    }

    @Override
    protected void removeForSingleProcess(Context context, String key) {
        // Single-process counterpart of a provider delete through getRemoveUri.
        PrefInteractor.getInstance(context).remove(key);

    }

    @Override
    protected void removeStringSetForSingleProcess(Context context, String setKey, String value) {
        // Do nothing
    }

    /**
     * Returns false until setPpmtDataMigrated has run. migratePpmtData does not set this flag
     * itself.
     */
    public synchronized boolean isPpmtDataMigrated() {
        return getBoolean(PPMT_DATA_MIGRATION, false);
    }

    /**
     * The flag can only be set to true here; no method in this class resets it to false.
     */
    public synchronized void setPpmtDataMigrated() {
        putBoolean(PPMT_DATA_MIGRATION, true);
    }

    public synchronized void migratePpmtData(Context oldContext) {
        SmpLog.d(TAG, "migrate ppmt data");
        // Mode 0 is Context.MODE_PRIVATE. The old file is opened through the Context passed in,
        // not the one kept by the base class.
        SharedPreferences ppmtPrefs = oldContext.getSharedPreferences("Sppmt", 0);
        // An empty old file means there is nothing to migrate. After a completed migration the
        // file is cleared, so later calls also stop here.
        if (ppmtPrefs.getAll().size() <= 0) {
            return;
        }

        // If this store already has an SMP id, its data is kept and nothing is copied. This return
        // comes before the clear at the end, so the old file is left untouched.
        if (getSmpID() != null) {
            return;
        }

        // Reads every old value first, using null or false or 0 for anything absent, before any
        // write is made.
        String ppmtId = ppmtPrefs.getString("ppmtid", null);
        String uid = ppmtPrefs.getString("uid", null);
        String soundUri = ppmtPrefs.getString("noti_sound_uri", null);
        boolean soundEnabled = ppmtPrefs.getBoolean("noti_sound_enabled", false);
        String vibrate = ppmtPrefs.getString("noti_vibrate_pattern", null);
        boolean vibrateEnabled = ppmtPrefs.getBoolean("noti_vibrate_enabled", false);
        int color = ppmtPrefs.getInt("noti_color", 0);
        String optInDate = ppmtPrefs.getString("bAgreementDate", null);


        String channelInfo_1 = ppmtPrefs.getString("chan_1", null);
        String channelInfo_2 = ppmtPrefs.getString("chan_2", null);

        // Non-empty old strings overwrite the new values. Empty or missing strings leave the
        // current values unchanged.
        if (!TextUtils.isEmpty(ppmtId)) {
            setSmpID(ppmtId);
        }

        if (!TextUtils.isEmpty(uid)) {
            setUID(uid);
        }

        if (!TextUtils.isEmpty(soundUri)) {
            setSoundUriString(soundUri);
        }

        if (!TextUtils.isEmpty(vibrate)) {
            // The old value is already JSON array text, so it is stored as-is through putString
            // instead of being parsed into long[] for setVibratePattern.
            putString(NOTI_VIBRATE_PATTERN, vibrate);
        }

        // These are written unconditionally. An old file without these keys therefore sets sound
        // and vibration to false and color to 0.
        setSoundEnabled(soundEnabled);
        setVibrateEnabled(vibrateEnabled);
        setNotiColor(color);
        // The old agreement date is expected to be a decimal long string; for example "1500"
        // becomes 1500. Any parse failure is swallowed and the opt-in time stays as it was.
        if (!TextUtils.isEmpty(optInDate)) {
            try {
                setOptInTime(Long.parseLong(optInDate));
            } catch (Exception e) {
            }
        }

        if (!TextUtils.isEmpty(channelInfo_1)) {
            // The old "chan_1" value moves to key "chan_" plus (Notice ordinal + 1), so the new
            // key matches the one getNotiChannelId uses for that type number.
            setNotiChannelId(SmpConfiguration.ChannelInfo.Type.Notice.ordinal() + 1, channelInfo_1);
        }

        if (!TextUtils.isEmpty(channelInfo_2)) {
            // Likewise, "chan_2" moves to the key for Marketing's ordinal plus 1.
            setNotiChannelId(SmpConfiguration.ChannelInfo.Type.Marketing.ordinal() + 1, channelInfo_2);

        }

        // Empties the old file. apply() commits to memory at once and writes to disk in the
        // background, and the empty file makes later calls return at the size check.
        ppmtPrefs.edit().clear().apply();
    }
}
