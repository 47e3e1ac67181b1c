/*
 * Keeps SDK-wide settings in one lazily created shared instance. initialize stores the app id and
 * option strings given at start-up. The getters fall back to PrefManager when a field is still
 * null and cache what they read there. saveInitDataToPref writes back only the values held in
 * memory, so it belongs after initialize. Push token and type are never cached and always go
 * through PrefManager. Flags are held as the strings "true" or "false", and any other string reads
 * as false.
 */
package com.samsung.android.sdk.smp.common;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.SmpInitOptions;
import com.samsung.android.sdk.smp.storage.PrefManager;

/**
 * Singleton class for saving Global data
 */
public class GlobalData {
    /**
     * Volatile so that, with the double check in getInstance, a thread that reads a non-null
     * reference also sees a fully built object.
     */
    private static volatile GlobalData mGlobalData = null;

    private final String VALUE_TRUE = "true";
    private final String VALUE_FALSE = "false";
    private String mAppId;
    private String mDebugMode;
    private String mSppAppId;
    private String mUserBasedOptIn;
    private String mMultiProcessMode;

    private GlobalData(){}

    public static GlobalData getInstance(){
        if(mGlobalData == null){
            synchronized (GlobalData.class){
                if(mGlobalData == null){
                    mGlobalData = new GlobalData();
                }
            }
        }

        return mGlobalData;
    }

    /**
     * The first non-null value read from prefs is cached. A null from prefs is not cached, so the
     * next call reads prefs again.
     */
    public String getAppId(Context context) {
        if(mAppId == null)
            mAppId = PrefManager.getInstance(context).getAID();
        return mAppId;
    }

    public String getPushToken(Context context) {
        return PrefManager.getInstance(context).getPushToken();
    }

    public String getPushType(Context context) {
        return PrefManager.getInstance(context).getPushType();
    }

    public String getSppAppId(Context context) {
        if(mSppAppId == null)
            mSppAppId = PrefManager.getInstance(context).getSppAppId();
        return mSppAppId;
    }

    /**
     * Package-private. mAppId is overwritten even when appId is null. A null options leaves every
     * other field unchanged. Logging is switched on only when the debug option is exactly "true".
     */
    void initialize(String appId, SmpInitOptions options) {
        mAppId = appId;
        if(null != options){
            if (options.has(SmpInitOptions.Option.ENABLE_DEBUG_MODE)) {
                mDebugMode = options.get(SmpInitOptions.Option.ENABLE_DEBUG_MODE);
                SmpLog.enableLog(VALUE_TRUE.equals(mDebugMode));
            }
            if (options.has(SmpInitOptions.Option.ENABLE_USER_BASED_OPT_IN)) {
                mUserBasedOptIn = options.get(SmpInitOptions.Option.ENABLE_USER_BASED_OPT_IN);
            }
            if (options.has(SmpInitOptions.Option.SPP_APPID)) {
                mSppAppId = options.get(SmpInitOptions.Option.SPP_APPID);
            }
            if (options.has(SmpInitOptions.Option.MULTI_PROCESS_MODE)) {
                mMultiProcessMode = options.get(SmpInitOptions.Option.MULTI_PROCESS_MODE);
            }
        }
    }

    /**
     * Has no pref fallback, so this stays false unless initialize received "true" for the option.
     */
    public boolean isMultiprocessMode() {
        return VALUE_TRUE.equals(mMultiProcessMode);
    }

    public boolean isUserBasedOptIn(Context context) {
        // When no option was given, the stored boolean is turned into "true" or "false" and
        // cached, so later calls skip prefs.
        if(mUserBasedOptIn == null)
            mUserBasedOptIn = (PrefManager.getInstance(context).getUserBasedOptinEnabled() ? VALUE_TRUE : VALUE_FALSE);
        return VALUE_TRUE.equals(mUserBasedOptIn);
    }

    /**
     * Each field is checked before its getter is called, so a field that is still null is never
     * filled from prefs and written back. Values loaded from prefs earlier are non-null, though,
     * and are rewritten unchanged.
     */
    void saveInitDataToPref(Context context) {
        PrefManager pref = PrefManager.getInstance(context);
        if (mAppId != null) {
            pref.setAID(getAppId(context));
        }
        if (mUserBasedOptIn != null) {
            pref.setUserBasedOptinEnabled(isUserBasedOptIn(context));
        }
        if (mSppAppId != null) {
            pref.setSppAppId(getSppAppId(context));
        }
    }

    public void setPushToken(Context context, String pushToken) {
        PrefManager.getInstance(context).setPushToken(pushToken);
    }

    public void setPushType(Context context, String pushType) {
        PrefManager.getInstance(context).setPushType(pushType);
    }

    @Override
    public String toString() {
        // S shows only whether the SPP app id is empty, never its value.
        return "D:" + mDebugMode + ", U:" + mUserBasedOptIn + ", S:" + TextUtils.isEmpty(mSppAppId) + ", M:" + mMultiProcessMode;
    }
}
