/*
 * Exposes the SDK's public operations as static methods: app filters, notification channel, color,
 * group, sound and vibration settings, push token and type, user id, opt-in, data clearing and
 * initialization. Most settings are read from and written to the PrefManager singleton, and each
 * callback overload starts a new Thread that calls the matching synchronous method and passes its
 * result to the callback. Opt-in works in one of two modes chosen by
 * InitOptionsHolder.isUserBasedOptIn: device-based values are kept only in preferences, while
 * user-based values go through a server request and are then mirrored into preferences. The app id
 * must be set by init before opt-in or data clearing can succeed, user-based mode also needs
 * setUserId, and those server-bound calls refuse to run on the main looper. init(Context) does the
 * per-start work on the main process: push registration, data migration, upload scheduling and
 * re-dispatch of pending marketing and feedback work.
 */
package com.samsung.android.sdk.smp.interfaceimpl;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.samsung.android.sdk.smp.SmpCallback;
import com.samsung.android.sdk.smp.SmpConfiguration;
import com.samsung.android.sdk.smp.SmpConstants;
import com.samsung.android.sdk.smp.SmpInitOptions;
import com.samsung.android.sdk.smp.SmpResult;
import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.network.NetworkErrorCodeParser;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.marketing.FeedbackManager;
import com.samsung.android.sdk.smp.marketing.Marketing;
import com.samsung.android.sdk.smp.marketing.MarketingManager;
import com.samsung.android.sdk.smp.optin.GetUserOptInRequest;
import com.samsung.android.sdk.smp.optin.SetUserOptInRequest;
import com.samsung.android.sdk.smp.push.PushHelper;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;
import com.samsung.android.sdk.smp.testmode.TestModeChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds no state besides TAG; everything lives in PrefManager, InitOptionsHolder,
 * SharedMemoryVariableManager and the database. The static synchronized methods migratePpmtData
 * and setOptIn share the SmpInterfaceImpl.class lock, so they never run at the same time.
 */
public class SmpInterfaceImpl {
    private static final String TAG = "SmpInterfaceImpl";

    /**
     * Returns null when the database cannot be opened, otherwise the key set read from it, so
     * callers must handle null. The handle is closed after the read and before returning.
     */
    public static Set<String> appFilterKeySet(Context context) {
        DBHandler handler = DBHandler.open(context);
        if (handler == null) {
            return null;
        }
        Set<String> keySet = handler.getAppFilterKeySet();
        handler.close();
        return keySet;
    }

    public static void appUpdated(Context context) {
        SmpLog.hi(TAG, "app updated");
        // Only queues a task with no extras; the update itself is handled by whatever processes
        // HANDLE_APP_UPDATE_EVENT.
        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_APP_UPDATE_EVENT, null));
    }

    public static void bootCompleted(Context context) {
        SmpLog.hi(TAG, "boot completed");
        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_BOOT_COMPLETED_EVENT, null));
    }

    /**
     * Both conditions must hold: the current time has reached uploadAvailableTime, and at least
     * UPLOAD_ALARM_COOLING_MILLIS has passed since the alarm was last set for init. For example,
     * if the alarm was last set at time T, a new one is allowed only from T +
     * UPLOAD_ALARM_COOLING_MILLIS onward, and still not before uploadAvailableTime.
     */
    private static boolean canSetUploadClientsAlarm(long uploadAvailableTime, long lastSetUploadAlarmForInitTime) {
        long currentTime = System.currentTimeMillis();

        return (currentTime >= uploadAvailableTime) &&
                (currentTime >= (lastSetUploadAlarmForInitTime + Constants.UPLOAD_ALARM_COOLING_MILLIS));
    }

    /**
     * Checks run in a fixed order, and the first failure wins: empty app id gives SMP_0201, then
     * empty user id gives SMP_0202, then a call on the main looper gives SMP_0203. A null return
     * means every check passed, and callers treat it as permission to make the blocking network
     * request.
     */
    private static SmpResult checkOptInFailCase(String aid, String uid) {
        if (TextUtils.isEmpty(aid)) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0201");
            resultData.putString("error_message", "Appid is not set. Should request after Smp.init is called");
            return new SmpResult(false, resultData);
        }
        if (TextUtils.isEmpty(uid)) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0202");
            resultData.putString("error_message", "Userid is not set. Should request after Smp.setUserId is called");
            return new SmpResult(false, resultData);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0203");
            resultData.putString("error_message", "Network on main thread error. Should request in worker thread");
            return new SmpResult(false, resultData);
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static void clearAllAppFilter(Context context) {
        // Unlike the single-key clear, this removes every filter through one CLEAR_ALL_APPFILTER
        // task on a thread rather than a service.
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.CLEAR_ALL_APPFILTER, null));
    }

    @SuppressWarnings("unused")
    public static void clearAppFilter(Context context, String key) {
        // Clearing a key is expressed as setting it to an empty string, so it takes the same
        // SET_APPFILTER path as setAppFilter.
        setAppFilter(context, key, "");
    }

    @SuppressWarnings("unused")
    public static SmpResult clearData(Context context, int waitSecond) {
        SmpLog.hi(TAG, "clear data. timeout:" + waitSecond);
        SharedMemoryVariableManager.getInstance(context).setDataCleared(true);

        // Runs synchronously on the calling thread; clearSmpData rejects the main looper, so
        // callers must be on a worker thread.
        SmpResult result = clearSmpData(context, waitSecond);
        if (result.isSuccess()) {
            SmpLog.hi(TAG, "clear data success");
        } else {
            SharedMemoryVariableManager.getInstance(context).setDataCleared(false);
            String errCode = (result.getResultData() != null) ? result.getResultData().getString("error_code") : "";
            String errMsg = (result.getResultData() != null) ? result.getResultData().getString("error_message") : "";
            SmpLog.he(TAG, "clear data fail - " + errCode);
            SmpLog.e(TAG, "error msg - " + errMsg);
        }
        return result;
    }

    /**
     * Validation order matters: app id first, then the main-thread check, and only then the
     * mode-specific id check. In user-based mode a missing user id fails with SMP_0202. In
     * device-based mode a missing SmpID is not an error; it narrows the clear to device-type data
     * only.
     */
    private static SmpResult clearSmpData(Context context, int waitSecond) {
        InitOptionsHolder initOptionsHolder = InitOptionsHolder.getInstance();
        PrefManager prefManager = PrefManager.getInstance(context);
        String aid = InitOptionsHolder.getInstance().getAppId(context);
        // The test-mode device nickname is passed through to DataManager unchanged; it may be null
        // or empty.
        String nickname = TestModeChecker.getDeviceNickname();

        if (TextUtils.isEmpty(aid)) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0201");
            resultData.putString("error_message", "Appid is not set. Should request after Smp.init is called");
            return new SmpResult(false, resultData);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0203");
            resultData.putString("error_message", "Network on main thread error. Should request in worker thread");
            return new SmpResult(false, resultData);
        }

        boolean isUserBased = initOptionsHolder.isUserBasedOptIn(context);
        String sid = prefManager.getSmpID();
        String uid = prefManager.getUID();
        boolean isDeviceTypeDataOnly = false;

        // Only user-based mode needs a user id; device-based mode keys on the SmpID instead.
        if (isUserBased) {
            if (TextUtils.isEmpty(uid)) {
                Bundle resultData = new Bundle();
                resultData.putString("error_code", "SMP_0202");
                resultData.putString("error_message", "Userid is not set. Should request after Smp.setUserId is called");
                return new SmpResult(false, resultData);
            }
        } else {
            if (TextUtils.isEmpty(sid)) {
                SmpLog.hi(TAG, "SmpId is not generated yet. clear device data only");
                isDeviceTypeDataOnly = true;
            }
        }

        // All inputs, including possibly empty sid or uid, go to DataManager, which performs the
        // clear and waits up to waitSecond.
        return DataManager.clearSmpData(context, aid, sid, uid, isUserBased, waitSecond, isDeviceTypeDataOnly, nickname);
    }

    /**
     * Wraps the caller's feedback string under the "custom_feedback" extra and dispatches a
     * marketing task bound to the given mid. The mid is logged at the higher level and the payload
     * only at debug level.
     */
    @SuppressWarnings("unused")
    public static void feedback(Context context, String mid, String feedbackData) {
        SmpLog.hi(TAG, "add custom feedback - mid:" + mid);
        SmpLog.d(TAG, "event :" + feedbackData);
        Bundle extras = new Bundle();
        extras.putString("custom_feedback", feedbackData);
        STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.CUSTOM_FEEDBACK, extras, mid));
    }

    @SuppressWarnings("unused")
    public static String getAppFilter(Context context, String key) {
        // Reads straight from DataManager, so it reflects only filters whose SET_APPFILTER task
        // has already run, not ones still queued.
        return DataManager.getAppFilterData(context, key);
    }

    /**
     * The stored slot is type.ordinal() + 1, so the first declared Type constant maps to slot 1,
     * the second to 2, and so on. setNotifChannel and removeDefaultChannelAndReplace use the same
     * mapping, so reordering the enum would make every method read different stored slots.
     */
    public static String getNotifChannelId(Context context, SmpConfiguration.ChannelInfo.Type type) {
        return PrefManager.getInstance(context).getNotiChannelId(type.ordinal() + 1);
    }

    @SuppressWarnings("unused")
    public static void getNotifChannelId(final Context context, final SmpConfiguration.ChannelInfo.Type type, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getNotifChannelId(context, type));
            }
        })).start();
    }

    public static int getNotifColor(Context context) {
        // Reads the stored color from preferences; no default is applied here.
        return PrefManager.getInstance(context).getNotiColor();
    }

    @SuppressWarnings("unused")
    public static void getNotifColor(final Context context, final SmpCallback.Success<Integer> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getNotifColor(context));
            }
        })).start();
    }

    public static String getNotifGroup(Context context) {
        // Reads the stored group key from preferences as-is.
        return PrefManager.getInstance(context).getNotiGroup();
    }

    @SuppressWarnings("unused")
    public static void getNotifGroup(final Context context, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getNotifGroup(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static SmpResult getOptIn(Context context, int waitSecond) {
        InitOptionsHolder initOptionsHolder = InitOptionsHolder.getInstance();
        PrefManager prefManager = PrefManager.getInstance(context);

        if (initOptionsHolder.isUserBasedOptIn(context)) {
            String aid = initOptionsHolder.getAppId(context);
            String uid = prefManager.getUID();

            // A non-null result here is a ready-made failure from the checks and is returned
            // without any request.
            SmpResult result = checkOptInFailCase(aid, uid);
            if (result != null) {
                return result;
            }
            return requestGetUserOptIn(context, aid, uid, waitSecond);
        } else {
            Bundle resultData = new Bundle();
            boolean optIn = prefManager.getOptIn();
            resultData.putBoolean("optin", optIn);
            // The result bundle uses the same "optin" and "optin_time" keys as every other opt-in
            // path, so callers can read either mode alike.
            resultData.putLong("optin_time", prefManager.getOptInTime());
            SmpLog.i(TAG, "current optin : " + optIn);
            return new SmpResult(true, resultData);
        }
    }

    @SuppressWarnings("unused")
    public static String getPushToken(Context context) {
        String token = PrefManager.getInstance(context).getPushToken();
        SmpLog.hi(TAG, "get token : " + printToken(token));
        return token;
    }

    @SuppressWarnings("unused")
    public static void getPushToken(final Context context, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getPushToken(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static String getPushType(Context context) {
        String pushType = PrefManager.getInstance(context).getPushType();
        SmpLog.hi(TAG, "get push type : " + pushType);
        return pushType;
    }

    @SuppressWarnings("unused")
    public static void getPushType(final Context context, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getPushType(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static String getSmpID(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        if (DataManager.isInitialUploadDone(context)) {
            return prefManager.getSmpID();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static void getSmpId(final Context context, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getSmpID(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static Uri getSound(Context context) {
        String uriStr = PrefManager.getInstance(context).getSoundUriString();
        return TextUtils.isEmpty(uriStr) ? null : Uri.parse(uriStr);
    }

    @SuppressWarnings("unused")
    public static void getSound(final Context context, final SmpCallback.Success<Uri> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getSound(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void getSoundEnabled(final Context context, final SmpCallback.Success<Boolean> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getSoundEnabled(context));
            }
        })).start();
    }

    /**
     * Reads the stored flag from preferences.
     */
    public static boolean getSoundEnabled(Context context) {
        return PrefManager.getInstance(context).getSoundEnabled();
    }

    public static String getUserId(Context context) {
        // Returns the stored user id, which setUserId stores as "" rather than null.
        return PrefManager.getInstance(context).getUID();
    }

    @SuppressWarnings("unused")
    public static void getUserId(final Context context, final SmpCallback.Success<String> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getUserId(context));
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void getVibrateEnabled(final Context context, final SmpCallback.Success<Boolean> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(SmpInterfaceImpl.getVibrateEnabled(context));
            }
        })).start();
    }

    public static boolean getVibrateEnabled(Context context) {
        return PrefManager.getInstance(context).getVibrateEnabled();
    }

    @SuppressWarnings("unused")
    public static void getVibratePattern(final Context context, final SmpCallback.Success<Long[]> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    long[] pattern = SmpInterfaceImpl.getVibratePattern(context);
                    Long[] pattern2 = null;
                    if (pattern != null && pattern.length > 0) {
                        pattern2 = new Long[pattern.length];
                        for(int i=0; i<pattern.length; ++i) {
                            pattern2[i] = pattern[i];
                        }
                    }
                    callback.onSuccess(pattern2);
                }
            }
        })).start();
    }

    public static long[] getVibratePattern(Context context) {
        // Returns the stored pattern as-is; the boxed conversion happens only in the callback
        // overload.
        return PrefManager.getInstance(context).getVibratePattern();
    }

    public static void init(Context context) {
        // These first steps run in every process: log mode check, saving the init options to
        // preferences and resetting the data-cleared flag. Only the main process goes on past the
        // isMainProcess check.
        TestModeChecker.checkModeAndEnableLog(context);

        InitOptionsHolder initOptionsHolder = InitOptionsHolder.getInstance();
        initOptionsHolder.saveInitDataToPref(context);

        SharedMemoryVariableManager.getInstance(context).setDataCleared(false);

        PrefManager prefManager = PrefManager.getInstance(context);
        SmpLog.hi(TAG, "ptype:" + prefManager.getPushType() + ", token:" + printToken(prefManager.getPushToken()) + ", " + initOptionsHolder.toString());

        // Secondary processes stop here, so push registration, uploads and task dispatch happen
        // only in the process named after the package.
        if (!isMainProcess(context)) {
            SmpLog.i(TAG, "init but not on main process. do nothing.");
            return;
        }

        // FCM auto-init is turned on only when PushHelper says it is needed, and this happens
        // before registration is checked.
        if (PushHelper.needToEnableFcm(context)) {
            PushHelper.enableFcmAutoInit();
        }

        // While push registration is incomplete, migration and registration are all this call
        // does; token refresh, uploads and pending-work dispatch wait for a later init after
        // registration completes.
        if (!PushHelper.isPushRegComplete(context)) {
            // Migration runs before registering, and migratePpmtData guards itself with a stored
            // flag, so repeated inits migrate at most once.
            migratePpmtData(context);
            PushHelper.register(context);
        } else {
            // With the SPP force-activation feature, only the broadcast is sent and the regular
            // per-start work below is skipped.
            if (DeviceInfoUtil.hasSppForceActivationFeature()) {
                //For SPP Force Activation feature
                BroadcastUtil.broadcastSmpInitSuccessForSppForceActivationFeature(context);
            } else {
                // Order here: refresh the token if changed, schedule the client upload, then check
                // for a push-type switch, before any pending work is re-dispatched.
                PushHelper.updatePushTokenIfChanged(context);
                uploadClientsForInit(context);
                PushHelper.checkPushTypeAndSwitchPush(context);

                int numberOfRealtimeMarketingInFCMService = SharedMemoryVariableManager.getInstance(context).countRunningRealtimeMidsInFcmService();
                // Pending marketing is re-dispatched only when there are more incomplete
                // marketings than realtime ones already running in the FCM service. For example, 3
                // incomplete with 2 running dispatches the task, while 2 and 2 do not.
                if ((MarketingManager.numberOfIncompletedMarketings(context) > numberOfRealtimeMarketingInFCMService)) {
                    STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_INCOMP_MARKETING_REQUESTS, null));
                }

                if (FeedbackManager.getExternalFeedbackDataCount(context) > 0) {
                    // External feedback upload is queued only when stored feedback exists, and it
                    // is dispatched with the application context.
                    STaskDispatcher.dispatchOnService(context.getApplicationContext(), new STask(STask.CommonAction.UPLOAD_EXTERNAL_FEEDBACK, null));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static void init(Context context, String aid, SmpConstants.PushModeForHkAndMo pushMode, SmpInitOptions initOptions) {
        // initOptions and pushMode are dereferenced in this log line before anything else, so both
        // must be non-null.
        SmpLog.hi(TAG, "init." + initOptions.toString() + ", P:" + pushMode.name());

        // Options are stored in memory first, and the upload-alarm-canceled flag is cleared,
        // before the INITIALIZE task is queued on a thread.
        InitOptionsHolder.getInstance().initialize(aid, pushMode, initOptions);
        DataManager.setUploadAlarmForInitCanceled(false);

        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.INITIALIZE, null));
    }

    /**
     * True only when the stored channel id is the built-in default for that same type:
     * "ppmt_notice_cid" for Notice or "ppmt_marketing_cid" for Marketing. A null channel id never
     * matches.
     */
    private static boolean isDefaultChannel(SmpConfiguration.ChannelInfo.Type type, String channelId) {
        return (SmpConfiguration.ChannelInfo.Type.Notice.equals(type) && "ppmt_notice_cid".equals(channelId))
                || (SmpConfiguration.ChannelInfo.Type.Marketing.equals(type) && "ppmt_marketing_cid".equals(channelId));
    }

    /**
     * Returns true only when a running process entry has this process's pid and a name equal to
     * the package name. Android gives secondary processes a different name, so they return false.
     * A missing ActivityManager or an empty or null process list also returns false, which makes
     * init stop early.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) (context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null && processes.size() != 0) {
                for (ActivityManager.RunningAppProcessInfo rai : processes) {
                    if (rai.pid == android.os.Process.myPid() && context.getPackageName().equals(rai.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the class lock, which it shares with setOptIn. The database is migrated only
     * if it can be opened, then preferences are migrated, and the flag is set after both steps
     * regardless of whether the database opened, so later calls skip the whole migration.
     */
    synchronized private static void migratePpmtData(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        if (!prefManager.isPpmtDataMigrated()) {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler != null) {
                dbHandler.migratePpmtData(context);
                dbHandler.close();
            }
            prefManager.migratePpmtData(context);
            prefManager.setPpmtDataMigrated();
        }
    }

    @SuppressWarnings("all")
    private static String printToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return "null";
        }
        int tokenLength = token.length();
        if (tokenLength < 2) {
            return "invalid";
        }

        return "..." + token.substring(tokenLength-2,tokenLength) + " (" + tokenLength + ")";
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void removeDefaultChannelAndReplace(Context context, SmpConfiguration.ChannelInfo.Type type, String prevChannelID, String newChannelID) {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PrefManager prefManager = PrefManager.getInstance(context.getApplicationContext());

        ArrayList<Marketing> marketings = MarketingManager.getVisibleNotifications(context,
                SmpConfiguration.ChannelInfo.Type.Notice.equals(type));

        notificationManager.deleteNotificationChannel(prevChannelID);
        // Uses the same ordinal()+1 slot as getNotifChannelId, so the getter returns newChannelID
        // from here on.
        prefManager.setNotiChannelId(type.ordinal() + 1, newChannelID);

        MarketingManager.redisplayMarketing(context, marketings);
        SmpLog.i(TAG, "default channel has been deleted : redisplay notifications");
    }

    private static SmpResult requestGetUserOptIn(Context context, String appid, String userid, int timeout) {
        // A failed request is turned into an SmpResult by NetworkErrorCodeParser using the
        // response code and message.
        NetworkResult networkResult = NetworkManager.request(context, new GetUserOptInRequest(appid, userid), timeout);
        if (!networkResult.isSuccess()) {
            return NetworkErrorCodeParser.parseErrorToSmpResult(networkResult.getResponseCode(), networkResult.getResponseMsg());
        }

        Bundle resultData = new Bundle();
        try {
            JSONObject jsonObj = new JSONObject(networkResult.getResponseMsg());
            // getBoolean and getLong throw when "optin" or "optinsts" is missing or of the wrong
            // type; the catch below turns that, or a body that is not JSON, into SMP_0502.
            boolean optedIn = jsonObj.getBoolean("optin");
            long optInTime = jsonObj.getLong("optinsts");
            PrefManager prefManager = PrefManager.getInstance(context);

            // A server time of zero or less means the server has no opt-in record, so the stored
            // values are returned unchanged and nothing is written. For example,
            // {"optin":true,"optinsts":0} returns the stored pair, not true. A positive time
            // replaces both stored values.
            if (optInTime <= 0) {
                /* No opt-in time from the server: keep the stored values */
                optedIn = prefManager.getOptIn();
                optInTime = prefManager.getOptInTime();
            } else {
                prefManager.setOptIn(optedIn);
                prefManager.setOptInTime(optInTime);
            }

            resultData.putBoolean("optin", optedIn);
            resultData.putLong("optin_time", optInTime);
            SmpLog.i(TAG, "current optin : " + optedIn);
            return new SmpResult(true, resultData);

        } catch (Exception e) {
            resultData.putString("error_code", "SMP_0502");
            resultData.putString("error_message", "Invalid server response");
            return new SmpResult(false, resultData);
        }
    }

    /**
     * The stored and returned opt-in value is the requested one; the server response supplies only
     * the opt-in time. Preferences are written only after "optinsts" parses, so a malformed
     * response yields SMP_0502 with nothing written.
     */
    private static SmpResult requestSetUserOptIn(Context context, String appid, String userid, boolean optin, int timeout) {
        NetworkResult networkResult = NetworkManager.request(context, new SetUserOptInRequest(appid, userid, optin), timeout);
        if (!networkResult.isSuccess()) {
            return NetworkErrorCodeParser.parseErrorToSmpResult(networkResult.getResponseCode(), networkResult.getResponseMsg());
        }

        try {
            JSONObject jsonObj = new JSONObject(networkResult.getResponseMsg());
            long optInTime = jsonObj.getLong("optinsts");
            PrefManager prefManager = PrefManager.getInstance(context);
            prefManager.setOptIn(optin);
            prefManager.setOptInTime(optInTime);

            Bundle resultData = new Bundle();
            resultData.putBoolean("optin", optin);
            resultData.putLong("optin_time", optInTime);
            return new SmpResult(true, resultData);
        } catch (Exception e) {
            Bundle resultData = new Bundle();
            resultData.putString("error_code", "SMP_0502");
            resultData.putString("error_message", "Invalid server response");
            return new SmpResult(false, resultData);
        }
    }

    /**
     * The key and value are sent as one bundle entry; unlike the map overload, an empty key or
     * null value is not filtered out here.
     */
    public static void setAppFilter(Context context, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.SET_APPFILTER, extras));
    }
    @SuppressWarnings("unused")
    public static void setAppFilter(Context context, Map<String, String> keysAndValues) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : keysAndValues.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) continue;
            if (value == null) value = "";
            extras.putString(key, value);
        }
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.SET_APPFILTER, extras));
    }

    @SuppressWarnings("unused")
    public static void setDebug(final Context context, final boolean debug) {
        // The in-memory log switch changes at once, on the caller's thread. Storing the setting is
        // done on a background thread and skipped when context is null.
        SmpLog.enableLog(debug);

        if (context == null) {
            return;
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                PrefManager.getInstance(context).setLogEnabled(debug);
            }
        })).start();
    }

    public static void setNotifChannel(Context context, Map<SmpConfiguration.ChannelInfo.Type, String> channelIds) throws IllegalStateException {
        // Below Android O there are no notification channels, so the call returns without storing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PrefManager prefManager = PrefManager.getInstance(context.getApplicationContext());

        // Entries are handled in map iteration order, and each is stored as it goes, so entries
        // handled before a missing channel stay saved when the exception is thrown.
        for (Map.Entry<SmpConfiguration.ChannelInfo.Type, String> channelInfo : channelIds.entrySet()) {
            String channelID = channelInfo.getValue();
            // A channel id that is not registered with NotificationManager aborts the whole call
            // with IllegalStateException.
            if (notificationManager.getNotificationChannel(channelID) == null) {
                SmpLog.e(TAG, "channel - " + channelID + " is not created");
                throw new IllegalStateException("Channel - " + channelID + " is not created. Channel must be created before setNotifChannel()");
            }

            SmpConfiguration.ChannelInfo.Type type = channelInfo.getKey();
            int typeId = type.ordinal() + 1;
            String prevChannelID = prefManager.getNotiChannelId(typeId);
            // The default channel is replaced only when the new id differs and the stored id is
            // that type's default; for example, a stored "ppmt_notice_cid" replaced by another
            // Notice id deletes the default channel and redisplays its notifications. Any other
            // case just overwrites the stored id.
            if ((channelID != null) && !channelID.equals(prevChannelID) && isDefaultChannel(type, prevChannelID)) {
                removeDefaultChannelAndReplace(context, type, prevChannelID, channelID);
            } else {
                prefManager.setNotiChannelId(typeId, channelID);
            }
        }
    }

    @SuppressWarnings("unused")
    public static void setNotifChannel(final Context context, final Map<SmpConfiguration.ChannelInfo.Type, String> channelIds, final SmpCallback.Success<Void> callback, final SmpCallback.Error errorCallback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setNotifChannel(context, channelIds);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } catch (IllegalStateException err) {
                    if (errorCallback != null) {
                        errorCallback.onError(err.getMessage());
                    }
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setNotifColor(Context context, int color) {
        // Stored in preferences without any check of the color value.
        PrefManager.getInstance(context).setNotiColor(color);
    }

    @SuppressWarnings("unused")
    public static void setNotifColor(final Context context, final int color, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setNotifColor(context, color);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setNotifGroup(Context context, String groupKey) {
        // Stored in preferences as given, null included.
        PrefManager.getInstance(context).setNotiGroup(groupKey);
    }

    @SuppressWarnings("unused")
    public static void setNotifGroup(final Context context, final String groupKey, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setNotifGroup(context, groupKey);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    synchronized public static SmpResult setOptIn(Context context, boolean optedIn, int waitSecond, boolean updateOnlyIfChanged) {
        SmpLog.i(TAG, "set optin : " + optedIn + ", updateOption:" + updateOnlyIfChanged);
        SmpResult result;
        if (InitOptionsHolder.getInstance().isUserBasedOptIn(context)) {
            result = setOptInForUserBased(context, optedIn, waitSecond, updateOnlyIfChanged);
        } else {
            result = setOptInForDeviceBased(context, optedIn, updateOnlyIfChanged);
        }

        if (result.isSuccess()) {
            long optInTime = result.getResultData().getLong("optin_time");
            if (optedIn)
                SmpLog.hi(TAG, "opt-in success. optin_time : " + optInTime);
            else
                SmpLog.hi(TAG, "opt-out success. optin_time : " + optInTime);
        } else {
            String errCode = "";
            // Failure results may carry no result data, so the error code falls back to an empty
            // string.
            if (result.getResultData() != null) {
                errCode = result.getResultData().getString("error_code");
            }
            if (optedIn)
                SmpLog.he(TAG, "opt-in fail - " + errCode);
            else
                SmpLog.he(TAG, "opt-out fail - " + errCode);
        }
        return result;
    }

    /**
     * Never fails. With updateOnlyIfChanged, an unchanged value that has a nonzero stored time is
     * returned as stored without writing. A stored time of 0 counts as never set, so the first
     * call always writes. A write stamps the current wall-clock time.
     */
    private static SmpResult setOptInForDeviceBased(Context context, boolean optedIn, boolean updateOnlyIfChanged) {
        PrefManager prefManager = PrefManager.getInstance(context);
        if (updateOnlyIfChanged && (prefManager.getOptIn() == optedIn) && (prefManager.getOptInTime() != 0)) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("optin", optedIn);
            resultData.putLong("optin_time", prefManager.getOptInTime());
            return new SmpResult(true, resultData);
        }

        long optInTime = System.currentTimeMillis();
        prefManager.setOptIn(optedIn);
        prefManager.setOptInTime(optInTime);

        Bundle resultData = new Bundle();
        resultData.putBoolean("optin", optedIn);
        resultData.putLong("optin_time", optInTime);
        return new SmpResult(true, resultData);
    }

    /**
     * The fail-case checks run before the unchanged-value shortcut, so a missing app id or user
     * id, or a main-thread call, fails even when nothing would change. Only a real change, or
     * updateOnlyIfChanged set to false, reaches the server.
     */
    private static SmpResult setOptInForUserBased(Context context, boolean optedIn, int waitSecond, boolean updateOnlyIfChanged) {
        PrefManager prefManager = PrefManager.getInstance(context);
        String appid = InitOptionsHolder.getInstance().getAppId(context);
        String userid = prefManager.getUID();

        SmpResult result = checkOptInFailCase(appid, userid);
        if (result != null) {
            return result;
        }

        if (updateOnlyIfChanged && (prefManager.getOptIn() == optedIn) && (prefManager.getOptInTime() != 0) ) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("optin", optedIn);
            resultData.putLong("optin_time", prefManager.getOptInTime());
            return new SmpResult(true, resultData);
        }

        return requestSetUserOptIn(context, appid, userid, optedIn, waitSecond);
    }

    @SuppressWarnings("unused")
    public static void setSound(Context context, Uri sound) {
        // Stores the Uri's string form; getSound turns an empty stored string back into null.
        String soundUriStr = sound.toString();
        PrefManager.getInstance(context).setSoundUriString(soundUriStr);
    }

    @SuppressWarnings("unused")
    public static void setSound(final Context context, final Uri sound, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setSound(context, sound);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setSoundEnabled(Context context, boolean enabled) {
        // Stored in preferences as given.
        PrefManager.getInstance(context).setSoundEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public static void setSoundEnabled(final Context context, final boolean enabled, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setSoundEnabled(context, enabled);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setUserId(Context context, String userId) {
        SmpLog.hi(TAG, "set uid");
        SmpLog.d(TAG, "uid : " + userId);
        if (userId == null) {
            userId = "";
        }

        PrefManager prefManager = PrefManager.getInstance(context);
        if (!userId.equals(prefManager.getUID())) {
            prefManager.setUID(userId);

            // In user-based mode a new user id resets opt-in to false with time 0. Because the
            // time is 0, the next setOptIn skips the unchanged-value shortcut and always contacts
            // the server.
            if (InitOptionsHolder.getInstance().isUserBasedOptIn(context)) {
                prefManager.setOptIn(false);
                prefManager.setOptInTime(0);
            }
        }
    }

    @SuppressWarnings("unused")
    public static void setUserId(final Context context, final String userId, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setUserId(context, userId);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setVibrateEnabled(Context context, boolean enabled) {
        // Stored in preferences as given.
        PrefManager.getInstance(context).setVibrateEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public static void setVibrateEnabled(final Context context, final boolean enabled, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setVibrateEnabled(context, enabled);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static void setVibratePattern(Context context, long[] pattern) {
        // The pattern array is handed to PrefManager as given.
        PrefManager.getInstance(context).setVibratePattern(pattern);
    }

    @SuppressWarnings("unused")
    public static void setVibratePattern(final Context context, final long[] pattern, final SmpCallback.Success<Void> callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SmpInterfaceImpl.setVibratePattern(context, pattern);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        })).start();
    }

    @SuppressWarnings("unused")
    public static Task<Void> subscribeToFcmTopic(String topic) {
        SmpLog.hi(TAG, "subscribe topic");
        return FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @SuppressWarnings("unused")
    public static Task<Void> unsubscribeToFcmTopic(String topic) {
        SmpLog.hi(TAG, "unsubscribe topic");
        return FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Before the initial upload is done, an upload is triggered right away and no alarm logic
     * applies. After that there are three cases: set the init alarm when allowed, repair the
     * stored timestamps when the clock moved backwards, or only log how long remains.
     */
    private static void uploadClientsForInit(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);

        if (!DataManager.isInitialUploadDone(context)) {
            DataManager.triggerUploadClientsNow(context, true);
            return ;
        }

        long availableUploadTime = DataManager.getAvailableUploadPeriod(context);
        long lastSetUploadAlarmForInitTime = prefManager.getLastSetUploadAlarmForInitTime();
        long currentTime = System.currentTimeMillis();
        if (canSetUploadClientsAlarm(availableUploadTime, lastSetUploadAlarmForInitTime)) {
            DataManager.setUploadClientsAlarmForInit(context);
        } else if (currentTime < prefManager.getLastUploadTryTime()) {
            SmpLog.w(TAG, "device time is changed. update last upload time");
            prefManager.setLastUploadTryTime(currentTime);
            prefManager.setLastSetUploadAlarmForInitTime(currentTime);
        } else {
            // Both waits are in milliseconds and the longer one governs. For example, if the
            // upload becomes available in 10 minutes and cooling ends in 30, the log reports 30
            // minutes; nothing is scheduled here.
            long untilUploadTime = availableUploadTime - currentTime;
            long untilCoolingTime = lastSetUploadAlarmForInitTime + Constants.UPLOAD_ALARM_COOLING_MILLIS - currentTime;
            long alarmTime = Math.max(untilUploadTime, untilCoolingTime);

            SmpLog.i(TAG, "until upload period : " + untilUploadTime + ", until cooling time : " + untilCoolingTime);
            SmpLog.i(TAG, "next upload will be available after " + (alarmTime / Constants.MINMILLIS) + " minutes");
        }
    }
}
