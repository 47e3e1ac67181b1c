/*
 * Chooses between the FCM and SPP push platforms, starts registration with the chosen one and
 * records the result. The choice rests on region checks from DeviceInfoUtil, the SPP force
 * activation feature and, in the HK/MO case, the configured push mode. register looks the platform
 * up through getRegister, and the chosen registrar reports back through
 * handlePushRegistrationSuccess or handlePushRegistrationFail. PrefManager holds the shared state:
 * the saved push type and token (a non-empty type means registration is complete) and the next
 * platform to try in FCM primary mode. Outcomes are announced through BroadcastUtil.
 */
package com.samsung.android.sdk.smp.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.samsung.android.sdk.smp.SmpConstants;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;

public class PushHelper {
    private static final String TAG = PushHelper.class.getSimpleName();

    public static final int SPP_DEACTIVATED_SERVICE_ERROR = 4017;

    /**
     * Does nothing unless the saved type is "fcm", so a device that has not finished registering
     * (empty type) or is already on SPP is left alone.
     */
    private static void switchToSPPIfNot(Context context) {
        String pushType = PrefManager.getInstance(context).getPushType();
        if ("fcm".equals(pushType)) {
            SmpLog.hi(TAG, "switch FCM to SPP");
            register(context, "spp");
        }
    }

    /**
     * Mirrors switchToSPPIfNot for a device on "spp", but turns on FCM auto-init before
     * registering with FCM.
     */
    private static void switchToFCMIfNot(Context context) {
        String pushType = PrefManager.getInstance(context).getPushType();
        if ("spp".equals(pushType)) {
            SmpLog.hi(TAG, "switch SPP to FCM");
            enableFcmAutoInit();
            register(context, "fcm");
        }
    }

    /**
     * In HK/MO only the two ONLY modes force a platform. FCM_PRIMARY_MODE, or any other mode,
     * keeps whatever platform is saved.
     */
    public static void checkPushTypeAndSwitchPush(Context context) {
        if (DeviceInfoUtil.isCN()) {
            switchToSPPIfNot(context);
        } else if (DeviceInfoUtil.isHKMO()) {
            final InitOptionsHolder initHolder = InitOptionsHolder.getInstance();
            SmpConstants.PushModeForHkAndMo pushMode = initHolder.getPushModeForHkAndMo(context);
            if (SmpConstants.PushModeForHkAndMo.FCM_ONLY_MODE.equals(pushMode)) {
                switchToFCMIfNot(context);
            } else if (SmpConstants.PushModeForHkAndMo.SPP_ONLY_MODE.equals(pushMode)) {
                switchToSPPIfNot(context);
            }
        } else {
            switchToFCMIfNot(context);
        }
    }

    /**
     * Returns false with SPP force activation, for HK/MO in SPP_ONLY_MODE and for CN, and true in
     * every other case. For example, HK/MO in FCM_PRIMARY_MODE gives true.
     */
    public static boolean needToEnableFcm(Context context) {
        if (DeviceInfoUtil.hasSppForceActivationFeature()) {
            return false;
        }
        final InitOptionsHolder initHolder = InitOptionsHolder.getInstance();
        SmpConstants.PushModeForHkAndMo pushMode = initHolder.getPushModeForHkAndMo(context);
        if (DeviceInfoUtil.isHKMO()
                && pushMode == SmpConstants.PushModeForHkAndMo.SPP_ONLY_MODE) {
            return false;
        }
        boolean enablePush = !DeviceInfoUtil.isCN();
        return enablePush;
    }

    public static void enableFcmAutoInit() {
        // Exception and Error are both caught and only logged, so a failure inside Firebase never
        // propagates to the caller.
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } catch (Exception | Error e) {
            SmpLog.e(TAG, "Fail to enable fcm. " + e.toString());
        }
    }

    /**
     * Only an FCM device is checked. The saved token is read now and compared when the token task
     * succeeds, and a differing new token is saved and broadcast. A null saved token means nothing
     * is updated, and a failed task has no listener, so it is dropped without a log.
     */
    public static void updatePushTokenIfChanged(final Context context) {
        final PrefManager pref = PrefManager.getInstance(context);
        String pushType = pref.getPushType();
        if ("fcm".equals(pushType)) {
            final String currentToken = pref.getPushToken();
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String token) {
                                if (currentToken != null && !currentToken.equals(token)) {
                                    if (context != null) {
                                        SmpLog.i(TAG, "fcm token is changed");
                                        PrefManager.getInstance(context).setPushToken(token);
                                        BroadcastUtil
                                                .broadcastTokenChanged(context,
                                                        "fcm", token);
                                    }
                                }
                            }
                        });
            } catch (Exception | Error e) {
                SmpLog.e(TAG, "update token error. " + e.toString());
            }
        }
    }

    private static boolean isHKMOAndFcmPrimaryMode(Context context) {
        if (!DeviceInfoUtil.isHKMO()) {
            return false;
        }
        final InitOptionsHolder initHolder = InitOptionsHolder.getInstance();
        SmpConstants.PushModeForHkAndMo pushMode = initHolder.getPushModeForHkAndMo(context);
        return SmpConstants.PushModeForHkAndMo.FCM_PRIMARY_MODE.equals(pushMode);
    }

    /**
     * Registration counts as complete once a push type has been saved, which saveToken does. A
     * null or empty type counts as not registered.
     */
    public static boolean isPushRegComplete(Context context) {
        final String pushType = PrefManager.getInstance(context).getPushType();
        return !TextUtils.isEmpty(pushType);
    }

    /**
     * Records the platform to try on the next registration: a failed "fcm" gives "spp", and any
     * other type, including "spp", gives "fcm".
     */
    private static void toggleNextPushPlatform(Context context, String pushType) {
        String nextType = "fcm";
        if ("fcm".equals(pushType)) {
            nextType = "spp";
        }
        SmpLog.i(TAG, "toggle next push type : " + nextType);
        PrefManager.getInstance(context).setNextPushTypeForFcmPrimaryMode(nextType);
    }

    /**
     * Rejects a success that repeats the saved token, whatever its type. In HK/MO FCM primary mode
     * after registration is done, it also rejects a success from a platform other than the saved
     * one; for example, with "fcm" saved, an "spp" success is dropped. token must be non-null
     * because equals is called on it.
     */
    private static boolean isValidPushRegistration(Context context, String pushType,
                                                   String token) {
        final PrefManager pref = PrefManager.getInstance(context);
        final String currentToken = pref.getPushToken();
        if (token.equals(currentToken)) {
            SmpLog.hi(TAG, "push registration success but not valid request " +
                    ": already registered with the same token. ignore it");
            return false;
        }

        if (PushHelper.isHKMOAndFcmPrimaryMode(context)) {
            if (isPushRegComplete(context)) {
                final String currentType = pref.getPushType();
                if (!pushType.equals(currentType)) {
                    SmpLog.hi(TAG, "push registration success but not valid request " +
                            ": already registered to " + currentType + ". keep the current");
                    return false;
                }
            }
        }

        return true;
    }

    public static void handlePushRegistrationSuccess(Context context, String pushType,
                                                     String token) {
        SmpLog.hi(TAG, "push registration success");
        if (context == null) {
            SmpLog.e(TAG, "handlePushRegistrationSuccess. context is null");
            return;
        }

        if (!isValidPushRegistration(context, pushType, token)) {
            return;
        }

        // Completion is read before saveToken because saving sets the push type, which would make
        // every call look like a token change. An earlier registration leads to a token-changed
        // broadcast, and a first one to a registration-success broadcast.
        boolean isRegistered = isPushRegComplete(context);
        PushHelper.saveToken(context, pushType, token);
        if (isRegistered) {
            BroadcastUtil.broadcastTokenChanged(context, pushType, token);
        } else {
            BroadcastUtil.broadcastPushRegSuccess(context, pushType, token);
        }

        // handle init success.
        if (DeviceInfoUtil.hasSppForceActivationFeature()) {
            BroadcastUtil.broadcastSmpInitSuccessForSppForceActivationFeature(context);
        } else {
            DataManager.triggerUploadClientsNow(context, true);
        }

    }

    public static void handlePushRegistrationFail(Context context, String pushType,
                                                  String errorCode, String errorMsg) {
        SmpLog.he(TAG, "push registration fail - " + errorCode +
                (TextUtils.isEmpty(errorMsg) ? "" : (", " + errorMsg)));
        if (context == null) {
            SmpLog.e(TAG, "handlePushRegistrationFail. context is null");
            return;
        }

        // Once any registration has succeeded, later failures, such as a failed switch to the
        // other platform, are dropped without a broadcast or toggle.
        if (isPushRegComplete(context)) {
            // successfully registered before. ignore current error.
            return;
        }

        // In FCM primary mode the failure flips the next platform, so the following
        // register(context) call tries the other one through getRegisterforHKMO.
        if (PushHelper.isHKMOAndFcmPrimaryMode(context)) {
            toggleNextPushPlatform(context, pushType);
        }

        BroadcastUtil.broadcastPushRegFail(context, pushType, errorCode, errorMsg);
    }

    // saving push token and type to shared preference.
    private static void saveToken(Context context, String type, String token) {
        PrefManager prefManager = PrefManager.getInstance(context);
        prefManager.setPushToken(token);
        prefManager.setPushType(type);
    }

    /**
     * Unlike switchToFCMIfNot, this does not enable FCM auto-init before registering.
     */
    public static void handleSppDeactivateEvent(Context context) {
        SmpLog.hi(TAG, "SPP is deactivated");
        String pushType = PrefManager.getInstance(context).getPushType();
        if ("spp".equals(pushType)) {
            SmpLog.hi(TAG, "switch SPP to FCM");
            register(context, "fcm");
        }
    }

    /**
     * FcmRegister reports its outcome later through handlePushRegistrationSuccess or
     * handlePushRegistrationFail.
     */
    public static void register(Context context) {
        PushPlatformRegistrable register = getRegister(context);
        register.register(context);
    }

    private static void register(Context context, String pushType) {
        // Any type other than "fcm", including null, selects SPP.
        PushPlatformRegistrable register = ("fcm".equals(pushType)) ?
                getFcmRegister() : getSppRegister();
        register.register(context);
    }

    private static PushPlatformRegistrable getRegister(Context context) {
        PushPlatformRegistrable register = null;
        // CN and SPP force activation take precedence, so they select SPP even on an HK/MO device.
        if (DeviceInfoUtil.isCN() || DeviceInfoUtil.hasSppForceActivationFeature()) {
            register = getSppRegister();
        } else if (DeviceInfoUtil.isHKMO()) {
            register = getRegisterforHKMO(context);
        } else {
            register = getFcmRegister();
        }

        return register;
    }

    private static PushPlatformRegistrable getRegisterforHKMO(Context context) {
        // for HK & MO, the push platform is chosen based on the push mode selection.
        // FCM_ONLY_MODE : FCM.
        // SPP_ONLY_MODE : SPP.
        // FCM_PRIMARY_MODE : the next push type saved after a failed registration, FCM otherwise.
        PushPlatformRegistrable register = null;
        final InitOptionsHolder initHolder = InitOptionsHolder.getInstance();
        SmpConstants.PushModeForHkAndMo pushMode = initHolder.getPushModeForHkAndMo(context);
        PrefManager pref = PrefManager.getInstance(context);
        // A null push mode matches neither ONLY mode and falls through to the FCM primary branch.
        if (SmpConstants.PushModeForHkAndMo.SPP_ONLY_MODE.equals(pushMode)) {
            register = getSppRegister();
        } else if (SmpConstants.PushModeForHkAndMo.FCM_ONLY_MODE.equals(pushMode)) {
            register = getFcmRegister();
        } else {
            String nextType = pref.getNextPushTypeForFCMPrimaryMode();

            if ("spp".equals(nextType)) {
                register = getSppRegister();
            } else {
                register = getFcmRegister();
            }
        }
        return register;
    }

    /**
     * A fresh registrar is created on each call; neither getter caches an instance.
     */
    private static FcmRegister getFcmRegister() {
        SmpLog.i(TAG, "type : fcm");
        return new FcmRegister();
    }

    private static SppRegister getSppRegister() {
        SmpLog.i(TAG, "type : spp");
        return new SppRegister();
    }
}
