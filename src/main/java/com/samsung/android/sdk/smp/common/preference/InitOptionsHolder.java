/*
 * Process-wide holder of SDK init settings, kept in memory and filled from PrefManager when a
 * value was not supplied. initialize stores the app ID, push mode and each option present in
 * SmpInitOptions. The getters fall back to stored preferences when a field is null and cache what
 * they read. saveInitDataToPref writes the set fields back. Calling initialize before the getters
 * makes passed values win over stored ones.
 */
package com.samsung.android.sdk.smp.common.preference;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.SmpConstants;
import com.samsung.android.sdk.smp.SmpInitOptions;
import com.samsung.android.sdk.smp.common.util.SmpLog;

public class InitOptionsHolder {

    private static volatile InitOptionsHolder mInitOptionsHolder;

    private String mAppId;
    private String mDebugMode;
    private String mUserBasedOptIn;
    private String mSppAppId;
    private String mMultiProcessMode;
    private SmpConstants.PushModeForHkAndMo mPushModeForHkAndMo;

    private InitOptionsHolder() {
    }

    /**
     * Double-checked locking; the volatile field makes the new instance visible to other threads
     * before they skip the lock.
     */
    public static InitOptionsHolder getInstance() {
        if (mInitOptionsHolder == null) {
            synchronized (InitOptionsHolder.class) {
                if (mInitOptionsHolder == null) {
                    mInitOptionsHolder = new InitOptionsHolder();
                }
            }
        }

        return mInitOptionsHolder;
    }

    public void initialize(String appId, SmpConstants.PushModeForHkAndMo pushModeForHkAndMo, SmpInitOptions initOptions) {
        mAppId = appId;
        mPushModeForHkAndMo = pushModeForHkAndMo;

        // With null options, or with an option absent, that field keeps its earlier value.
        if (initOptions != null) {
            if (initOptions.has(SmpInitOptions.Option.ENABLE_DEBUG_MODE)) {
                mDebugMode = initOptions.get(SmpInitOptions.Option.ENABLE_DEBUG_MODE);
                // Logging turns on only for the exact string "true"; "TRUE" or any other value
                // turns it off.
                SmpLog.enableLog("true".equals(mDebugMode));
            }

            if (initOptions.has(SmpInitOptions.Option.ENABLE_USER_BASED_OPT_IN)) {
                mUserBasedOptIn = initOptions.get(SmpInitOptions.Option.ENABLE_USER_BASED_OPT_IN);
            }

            if (initOptions.has(SmpInitOptions.Option.SPP_APPID)) {
                mSppAppId = initOptions.get(SmpInitOptions.Option.SPP_APPID);
            }

            if (initOptions.has(SmpInitOptions.Option.MULTI_PROCESS_MODE)) {
                mMultiProcessMode = initOptions.get(SmpInitOptions.Option.MULTI_PROCESS_MODE);
            }
        }

    }

    public String getAppId(Context context) {
        if (mAppId == null) {
            mAppId = PrefManager.getInstance(context).getAID();
        }

        return mAppId;
    }

    public String getSppAppId(Context context) {
        if (mSppAppId == null) {
            mSppAppId = PrefManager.getInstance(context).getSppAppId();
        }

        return mSppAppId;
    }

    public boolean isUserBasedOptIn(Context context) {
        if (mUserBasedOptIn == null) {
            // The stored boolean is cached as "true" or "false", so later calls skip PrefManager.
            mUserBasedOptIn =  PrefManager.getInstance(context).getUserBasedOptinEnabled() ? "true" : "false";
        }

        return "true".equals(mUserBasedOptIn);
    }

    /**
     * There is no preference fallback: the result is false unless initialize received "true".
     */
    public boolean isMultiprocessMode() {
        return "true".equals(mMultiProcessMode);
    }

    public SmpConstants.PushModeForHkAndMo getPushModeForHkAndMo(Context context) {
        if (mPushModeForHkAndMo == null) {
            mPushModeForHkAndMo =  PrefManager.getInstance(context).getPushModeForHkAndMo();
        }

        return mPushModeForHkAndMo;
    }


    public void saveInitDataToPref(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);

        // Null fields are skipped so stored values stay; push mode is written even when null.
        if (mAppId != null) {
            prefManager.setAID(getAppId(context));
        }

        if (mUserBasedOptIn != null) {
            prefManager.setUserBasedOptinEnabled(isUserBasedOptIn(context));
        }

        if (mSppAppId != null) {
            prefManager.setSppAppId(getSppAppId(context));
        }

        prefManager.setPushModeForHkAndMo(mPushModeForHkAndMo);
    }

    @Override
    public String toString() {
        // Shows only whether the SPP app ID is empty, not the ID itself.
        return "D:" + mDebugMode + ", U:" + mUserBasedOptIn + ", S:" + TextUtils.isEmpty(mSppAppId) + ", M:" + mMultiProcessMode
                + ", P:" + (mPushModeForHkAndMo == null ? null : mPushModeForHkAndMo.name());
    }

}
