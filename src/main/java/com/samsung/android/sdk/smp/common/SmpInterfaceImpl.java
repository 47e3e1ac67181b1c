/*
 * Static entry points for push messaging, notification preferences, app filters and opt-in state.
 * Most getters and setters go straight to the PrefManager singleton, and each callback variant
 * runs its synchronous twin on a new thread and passes the result to the callback when one is
 * given. Event-style calls such as app update, boot, custom feedback and app filter changes are
 * wrapped in STask objects and handed to STaskDispatcher. Opt-in has two modes, chosen by
 * GlobalData.isUserBasedOptIn: device-based values live only in preferences, while user-based
 * values are fetched from or sent to the server and then cached in preferences. The three-argument
 * init stores the configuration and dispatches an INITIALIZE task; the single-argument init saves
 * init data and, only in the main process, goes on to push registration and upload scheduling.
 */
package com.samsung.android.sdk.smp.common;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.k;
import com.google.firebase.messaging.a_2;
import com.samsung.android.sdk.smp.SmpCallback;
import com.samsung.android.sdk.smp.SmpConfiguration;
import com.samsung.android.sdk.smp.SmpInitOptions;
import com.samsung.android.sdk.smp.SmpResult;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.marketing.MarketingManager;
import com.samsung.android.sdk.smp.network.NetworkManager;
import com.samsung.android.sdk.smp.network.NetworkResult;
import com.samsung.android.sdk.smp.optin.GetUserOptInRequest;
import com.samsung.android.sdk.smp.optin.SetUserOptInRequest;
import com.samsung.android.sdk.smp.push.PushHelper;
import com.samsung.android.sdk.smp.storage.DBHandler;
import com.samsung.android.sdk.smp.storage.PrefManager;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SmpInterfaceImpl {
    private static final String TAG = "SmpInterfaceImpl";

    /**
     * Reads the key set synchronously from the database rather than through a dispatched task. It
     * returns null when the database cannot be opened, so callers must handle null as well as an
     * empty set.
     */
    public static Set<String> appFilterKeySet(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            return null;
        }
        Set<String> stringSet = dbHandler.getAppFilterKeySet();
        dbHandler.close();
        return stringSet;
    }

    /**
     * Only queues a HANDLE_APP_UPDATE_EVENT task on the service and returns; the work is done by
     * whatever handles that action.
     */
    public static void appUpdated(Context context) {
        SmpLog.hi(TAG, "app updated");
        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_APP_UPDATE_EVENT, null));
    }

    public static void bootCompleted(Context context) {
        SmpLog.hi(TAG, "boot completed");
        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_BOOT_COMPLETED_EVENT, null));
    }

    /**
     * Both values must be non-empty for a true result; for example, an app id that is set together
     * with a null or empty push token gives false.
     */
    public static boolean checkInitCalledNPushRegSuccess(Context context) {
        GlobalData global = GlobalData.getInstance();

        if (TextUtils.isEmpty(global.getAppId(context))
                || TextUtils.isEmpty(global.getPushToken(context))) {
            return false;
        } else {
            return true;
        }
    }

    public static void clearAllAppFilter(Context context) {
        // Returns as soon as the task is dispatched, so the filters may still be present when this
        // call ends.
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.CLEAR_ALL_APPFILTER, null));
    }

    public static void clearAppFilter(Context context, String key) {
        // A single key is cleared by storing an empty string for it through the SET_APPFILTER
        // path, not by removing the key.
        setAppFilter(context, key, "");
    }

    public static void feedback(Context context, String mid, String event) {
        SmpLog.hi(TAG, "add custom feedback - mid:" + mid);
        SmpLog.d(TAG, "event :" + event);

        // The event text travels in the bundle under "custom_feedback", and the message id is
        // passed separately to the SMarketingTask.
        Bundle param = new Bundle();
        param.putString("custom_feedback", event);
        STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.CUSTOM_FEEDBACK, param, mid));
    }

    public static String getAppFilter(Context context, String key) {
        // Reads go synchronously through DataManager, while writes in this class go through
        // dispatched tasks.
        return DataManager.getAppFilterData(context, key);
    }

    public static String getNotifChannelId(Context context, SmpConfiguration.ChannelInfo.Type channelType) {
        // Channel id slots in preferences are numbered from 1, so the enum ordinal is shifted by
        // one: the first Type constant reads slot 1 and the second reads slot 2. setNotifChannel
        // writes with the same numbering, and the two must stay in step.
        String channelId = PrefManager.getInstance(context).getNotiChannelId(channelType.ordinal() + 1);
        return channelId;
    }

    public static void getNotifChannelId(final Context context, final SmpConfiguration.ChannelInfo.Type channelType, final SmpCallback.Success<String> callback) {
        // Each call starts a new thread; the callback runs on that background thread, not on the
        // caller's, and nothing is done when callback is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getNotifChannelId(context, channelType));
                }
            }
        }).start();
    }

    public static int getNotifColor(Context context) {
        return PrefManager.getInstance(context).getNotiColor();
    }

    public static void getNotifColor(final Context context, final SmpCallback.Success<Integer> callback) {
        // Same thread-per-call pattern: the stored colour is read off the calling thread and given
        // to the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getNotifColor(context));
                }
            }
        }).start();
    }

    public static String getNotifGroup(Context context) {
        return PrefManager.getInstance(context).getNotiGroup();
    }

    public static void getNotifGroup(final Context context, final SmpCallback.Success<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getNotifGroup(context));
                }
            }
        }).start();
    }

    public static SmpResult getOptIn(Context context, int retryCount) {
        GlobalData global = GlobalData.getInstance();
        PrefManager prefManager = PrefManager.getInstance(context);

        // In device-based mode the answer comes from preferences with no preconditions and no
        // network use.
        if (!global.isUserBasedOptIn(context)) {
            Bundle result = new Bundle();
            boolean optIn = prefManager.getOptIn();
            long optInTime = prefManager.getOptInTime();
            result.putBoolean("optin", optIn);
            result.putLong("optin_time", optInTime);
            SmpLog.i(TAG, "current optin : " + optIn);
            return new SmpResult(true, result);

        } else {
            String appId = global.getAppId(context);
            String uid = prefManager.getUID();

            // The user-based checks run in a fixed order: app id (SMP_0201), then user id
            // (SMP_0202), then main thread (SMP_0203). For example, a UI-thread call with both ids
            // set fails with SMP_0203 before any request is made.
            if (TextUtils.isEmpty(appId)) {
                Bundle result = new Bundle();
                result.putString("error_code", "SMP_0201");
                result.putString("error_message", "Appid is not set. Should request after Smp.init is called");
                return new SmpResult(false, result);
            } else if (TextUtils.isEmpty(uid)) {
                Bundle result = new Bundle();
                result.putString("error_code", "SMP_0202");
                result.putString("error_message", "Userid is not set. Should request after Smp.setUserId is called");
                return new SmpResult(false, result);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                Bundle result = new Bundle();
                result.putString("error_code", "SMP_0203");
                result.putString("error_message", "Network on main thread error. Should request in worker thread");
                return new SmpResult(false, result);
            } else {
                // This call blocks on the network, with retryCount passed through to
                // NetworkManager.
                return requestGetUserOptIn(context, appId, uid, retryCount);
            }
        }
    }

    public static String getPushToken(Context context) {
        return GlobalData.getInstance().getPushToken(context);
    }

    public static void getPushToken(final Context context, final SmpCallback.Success<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getPushToken(context));
                }
            }
        }).start();
    }

    public static String getPushType(Context context) {
        return GlobalData.getInstance().getPushType(context);
    }

    public static void getPushType(final Context context, final SmpCallback.Success<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getPushType(context));
                }
            }
        }).start();
    }

    public static String getSmpID(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // The stored SMP id is reported only once DataManager says the initial upload is done;
        // before that, null is returned even if a value is stored.
        if (DataManager.isInitialUploadDone(context)) {
            return prefManager.getSmpID();
        } else {
            return null;
        }
    }

    public static void getSmpId(final Context context, final SmpCallback.Success<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getSmpID(context));
                }
            }
        }).start();
    }

    public static Uri getSound(Context context) {
        String uriString = PrefManager.getInstance(context).getSoundUriString();
        // An empty or missing stored string yields null instead of a Uri parsed from an empty
        // string.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        return Uri.parse(uriString);
    }

    public static void getSound(final Context context, final SmpCallback.Success<Uri> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getSound(context));
                }
            }
        }).start();
    }

    public static void getSoundEnabled(final Context context, final SmpCallback.Success<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getSoundEnabled(context));
                }
            }
        }).start();
    }

    public static boolean getSoundEnabled(Context context) {
        return PrefManager.getInstance(context).getSoundEnabled();
    }

    public static String getUserId(Context context) {
        return PrefManager.getInstance(context).getUID();
    }

    public static void getUserId(final Context context, final SmpCallback.Success<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getUserId(context));
                }
            }
        }).start();
    }

    public static void getVibrateEnabled(final Context context, final SmpCallback.Success<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess(getVibrateEnabled(context));
                }
            }
        }).start();
    }

    public static boolean getVibrateEnabled(Context context) {
        return PrefManager.getInstance(context).getVibrateEnabled();
    }

    public static void getVibratePattern(final Context context, final SmpCallback.Success<Long[]> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    // The primitive array is boxed into Long[] for the generic callback, so {0,
                    // 200} becomes {0L, 200L}. A null or zero-length pattern is delivered as null,
                    // which makes the two cases look the same to the callback.
                    long[] pattern = getVibratePattern(context);
                    Long[] result = null;

                    if(pattern != null && pattern.length > 0) {
                        result = new Long[pattern.length];
                        for(int i = 0; i < pattern.length; i++) {
                            result[i] = pattern[i];
                        }
                    }

                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    public static long[] getVibratePattern(Context context) {
        return PrefManager.getInstance(context).getVibratePattern();
    }

    public static void init(Context context) {
        // Test-mode logging is set up first, so the log lines below follow that setting.
        TestModeUtil.checkModeAndEnableLog(context);

        GlobalData global = GlobalData.getInstance();

        // Init data is saved before the process check, so secondary processes still persist it but
        // go no further.
        global.saveInitDataToPref(context);
        SmpLog.hi(TAG, "ptype:" + global.getPushType(context) + ", " + global.toString());

        if (!isMainProcess(context)) {
            SmpLog.i(TAG, "init but not on main process. do nothing.");
            return;
        }

        //push registration
        if (!PushHelper.isPushRegComplete(context)) {
            migratePpmtData(context);
            PushHelper.register(context);
        } else {
            PushHelper.updatePushTokenIfChanged(context);
            uploadClientsForInit(context);
            PushHelper.checkPushTypeAndSwitchPush(context);
        }

        // FCM auto init is disabled on devices flagged by DeviceInfo.isChinaDevice, whichever
        // registration branch ran.
        if (DeviceInfo.isChinaDevice()) {
            PushHelper.disableFcmAutoInit();
        }

        // A service task to resume marketing requests is dispatched only when at least one is
        // still incomplete.
        if (MarketingManager.numberOfIncompletedMarketings(context) > 0) {
            STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_INCOMP_MARKETING_REQUESTS, null));
        }
    }

    public static void init(Context context, String appId, SmpInitOptions options) {
        // options is dereferenced here, so it must be non-null.
        SmpLog.hi(TAG, "init." + options.toString());
        // The app id and options are stored in GlobalData, and the upload-alarm-canceled flag is
        // cleared, before INITIALIZE is dispatched, so the task runs with the new configuration.
        GlobalData.getInstance().initialize(appId, options);
        DataManager.setUploadAlarmForInitCanceled(false);
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.INITIALIZE, null));
    }

    private static boolean isMainProcess(Context context) {
        // The current pid must appear among the running processes under a name equal to the
        // package name. A missing activity manager, or a null or empty process list, gives false,
        // so init then treats the process as secondary.
        ActivityManager am = ((ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE));

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null && processInfos.size() != 0) {
                String mainProcessName = context.getPackageName();
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Synchronized and guarded by a preference flag, so the migration runs at most once per
     * install. The preference step and the flag still run when the database handle is null.
     */
    private static synchronized void migratePpmtData(Context context) {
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

    private static SmpResult requestGetUserOptIn(Context context, String appId, String uid, int retryCount) {
        // Blocking network call. Every outcome is turned into an SmpResult whose bundle holds
        // either optin and optin_time or error_code and error_message.
        NetworkResult result = NetworkManager.request(context, new GetUserOptInRequest(appId, uid), retryCount);

        Bundle data = new Bundle();
        if(result.isSuccess) {
            try {
                // The body must contain both "optin" and "optinsts". A missing key or malformed
                // JSON throws, and the catch below reports it as SMP_0502.
                JSONObject json = new JSONObject(result.responseMsg);
                boolean isOptIn = json.getBoolean("optin");
                long optInTime = json.getLong("optinsts");

                PrefManager prefManager = PrefManager.getInstance(context);

                // without a valid server opt-in time, the stored values are returned
                if(optInTime <= 0) {
                    isOptIn = prefManager.getOptIn();
                    optInTime = prefManager.getOptInTime();
                } else {
                    // A positive server time replaces both cached values, so a later device-side
                    // read returns the server's answer. For example, optinsts 0 leaves the cache
                    // untouched and returns it.
                    prefManager.setOptIn(isOptIn);
                    prefManager.setOptInTime(optInTime);
                }

                data.putBoolean("optin", isOptIn);
                data.putLong("optin_time", optInTime);
                SmpLog.i(TAG, "current optin : " + isOptIn);
                return new SmpResult(true, data);
            } catch(Exception e) {
                data.putString("error_code", "SMP_0502");
                data.putString("error_message", "Invalid server response");
                return new SmpResult(false, data);
            }
        } else {
            // Failures are sorted by responseCode. Any code below 1000 becomes SMP_0501 with the
            // server message appended; 1002, 1003 and 1010 give SMP_0301; 1015 gives SMP_0502; any
            // other code of 1000 or more, such as 1005, falls to SMP_0401.
            if(result.responseCode < 1000) {
                data.putString("error_code", "SMP_0501");
                data.putString("error_message", "Internal server error - " + result.responseMsg);
            } else {
                switch (result.responseCode) {
                    case 1002:
                    case 1003:
                    case 1010:
                        data.putString("error_code", "SMP_0301");
                        data.putString("error_message", "Network is not available");
                        break;
                    case 1015:
                        data.putString("error_code", "SMP_0502");
                        data.putString("error_message", "Invalid server response");
                        break;
                    default:
                        data.putString("error_code", "SMP_0401");
                        data.putString("error_message", "Internal error");
                        break;
                }
            }
        }

        return new SmpResult(false, data);
    }

    private static SmpResult requestSetUserOptIn(Context context, String appId, String uid, boolean isOptIn, int retryCount) {
        // Only optinsts is read from the response. The stored opt-in flag is the requested value,
        // and the server time is cached even when it is zero, unlike in the get path.
        NetworkResult result = NetworkManager.request(context, new SetUserOptInRequest(appId, uid, isOptIn), retryCount);

        if(result.isSuccess) {
            try {
                JSONObject json = new JSONObject(result.responseMsg);
                long optInTime = json.getLong("optinsts");

                PrefManager prefManager = PrefManager.getInstance(context);
                prefManager.setOptIn(isOptIn);
                prefManager.setOptInTime(optInTime);

                Bundle data = new Bundle();
                data.putBoolean("optin", isOptIn);
                data.putLong("optin_time", optInTime);
                return new SmpResult(true, data);
            } catch(Exception e) {
                Bundle data = new Bundle();
                data.putString("error_code", "SMP_0502");
                data.putString("error_message", "Invalid server response");
                return new SmpResult(false, data);
            }
        } else {
            Bundle data = new Bundle();

            // The error mapping matches requestGetUserOptIn, so both opt-in calls report the same
            // codes for the same responseCode.
            if(result.responseCode < 1000) {
                data.putString("error_code", "SMP_0501");
                data.putString("error_message", "Internal server error - " + result.responseMsg);
            } else {
                switch (result.responseCode) {
                    case 1002:
                    case 1003:
                    case 1010:
                        data.putString("error_code", "SMP_0301");
                        data.putString("error_message", "Network is not available");
                        break;
                    case 1015:
                        data.putString("error_code", "SMP_0502");
                        data.putString("error_message", "Invalid server response");
                        break;
                    default:
                        data.putString("error_code", "SMP_0401");
                        data.putString("error_message", "Internal error");
                        break;
                }
            }

            return new SmpResult(false, data);
        }
    }

    public static void setAppFilter(Context context, String key, String value) {
        // The key and value go unchanged into a one-entry bundle; unlike the map variant, neither
        // an empty key nor a null value is filtered here.
        Bundle data = new Bundle();
        data.putString(key, value);
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.SET_APPFILTER, data));
    }

    /**
     * 빈 key 는 건너뛰고, null value 는 빈 문자열로 저장한다.
     */
    public static void setAppFilter(Context context, Map<String, String> map) {
        Bundle data = new Bundle();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();

        for(Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();

            if(TextUtils.isEmpty(key)) {
                continue;
            }

            if (value == null) {
                value = "";
            }
            data.putString(key, value);
        }

        // An empty map, or one where every key is skipped, still dispatches SET_APPFILTER with an
        // empty bundle.
        STaskDispatcher.dispatchOnThread(context, new STask(STask.CommonAction.SET_APPFILTER, data));
    }

    public static void setDebug(final Context context, final boolean debug) {
        // The logger switch takes effect at once on the calling thread. Saving the flag to
        // preferences happens later on a new thread and is skipped when context is null.
        SmpLog.enableLog(debug);

        if(context != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PrefManager.getInstance(context).setLogEnabled(debug);
                }
            }).start();
        }
    }

    public static void setNotifChannel(Context context, Map<SmpConfiguration.ChannelInfo.Type, String> map) throws IllegalStateException{
        // Below Android O this returns without storing anything, and the callback variant still
        // reports success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PrefManager pref = PrefManager.getInstance(context.getApplicationContext());
        boolean needToUpdateMarketingDisplayed = false;

        for(SmpConfiguration.ChannelInfo.Type key : map.keySet()) {
            //전달받은 channel_id 존재여부 확인
            String cid = map.get(key);

            // Every channel must already exist. The first missing one throws, and entries handled
            // earlier in the map's iteration order have already been saved by then.
            if(notificationManager.getNotificationChannel(cid) == null) {
                SmpLog.e(TAG, "channel - " + cid + " is not created");
                throw new IllegalStateException("Channel - " + cid + " is not created. Channel must be created before setNotifChannel()");
            }

            // Uses the same ordinal-plus-one slot numbering as getNotifChannelId.
            int pref_type = key.ordinal() + 1;
            String lastCid = pref.getNotiChannelId(pref_type);
            if (cid != null && !cid.equals(lastCid)) {
                // Only a Notice slot moving away from ppmt_notice_cid, or a Marketing slot moving
                // away from ppmt_marketing_cid, deletes the old channel. Other id changes are just
                // stored.
                if ((SmpConfiguration.ChannelInfo.Type.Notice.equals(key) && "ppmt_notice_cid".equals(lastCid))
                        || (SmpConfiguration.ChannelInfo.Type.Marketing.equals(key) && "ppmt_marketing_cid".equals(lastCid))) {
                    // delete existing ppmt_xxx channel
                    notificationManager.deleteNotificationChannel(lastCid);
                    needToUpdateMarketingDisplayed = true;
                }
            }
            //저장
            pref.setNotiChannelId(pref_type, cid);
        }

        // Redisplay runs once after the loop, even when both the Notice and Marketing channels
        // were replaced.
        if (needToUpdateMarketingDisplayed) {
            SmpLog.i(TAG, "channel has been changed : re-displays the notification");
            MarketingManager.redisplayMarketing(context);
        }
    }

    public static void setNotifChannel(final Context context, final Map<SmpConfiguration.ChannelInfo.Type, String> channels,
                                       final SmpCallback.Success<Void> successCallback, final SmpCallback.Error errorCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only IllegalStateException reaches errorCallback; any other runtime exception
                // ends the thread without calling either callback.
                try {
                    setNotifChannel(context, channels);
                    if(successCallback != null) {
                        successCallback.onSuccess(null);
                    }
                } catch (IllegalStateException e) {
                    if(errorCallback != null) {
                        errorCallback.onError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    public static void setNotifColor(Context context, int id) {
        PrefManager.getInstance(context).setNotiColor(id);
    }

    public static void setNotifColor(final Context context, final int id, final SmpCallback.Success<Void> successCallback) {
        // The success callback fires on the new thread after the colour has been written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setNotifColor(context, id);
                if(successCallback != null) {
                    successCallback.onSuccess(null);
                }
            }
        }).start();
    }

    public static void setNotifGroup(Context context, String group) {
        PrefManager.getInstance(context).setNotiGroup(group);
    }

    public static void setNotifGroup(final Context context, final String group, final SmpCallback.Success<Void> successCallback) {
        // Same pattern as setNotifColor: the write, then the callback on the background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setNotifGroup(context, group);
                if(successCallback != null) {
                    successCallback.onSuccess(null);
                }
            }
        }).start();
    }

    /**
     * Synchronized on the class, so concurrent opt-in changes run one at a time, including
     * blocking server requests in user-based mode.
     */
    public synchronized static SmpResult setOptIn(Context context, boolean isOptIn, int retryCount, boolean ignoreDuplicateOption) {
        SmpLog.i(TAG, "set optin : " + isOptIn + ", updateOption:" + ignoreDuplicateOption);
        SmpResult result;
        if (GlobalData.getInstance().isUserBasedOptIn(context)) {
            result = setOptInForUserBased(context, isOptIn, retryCount, ignoreDuplicateOption);
        } else {
            result = setOptInForDeviceBased(context, isOptIn, ignoreDuplicateOption);
        }

        if (result.isSuccess()) {
            // Every success path below puts optin_time, so this read finds a real value.
            long optInTime = result.getResultData().getLong("optin_time");
            if (isOptIn) {
                SmpLog.hi(TAG, "opt-in success. optin_time : " + optInTime);
            } else {
                SmpLog.hi(TAG, "opt-out success. optin_time : " + optInTime);
            }
        } else {
            String errorCode = "";
            // A failure result without a bundle still logs, with an empty code.
            if (result.getResultData() != null) {
                errorCode = result.getResultData().getString("error_code");
            }
            if (isOptIn) {
                SmpLog.he(TAG, "opt-in fail - " + errorCode);
            } else {
                SmpLog.he(TAG, "opt-out fail - " + errorCode);
            }
        }
        return result;
    }

    private static SmpResult setOptInForDeviceBased(Context context, boolean isOptIn, boolean ignoreDuplicateOption) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // With ignoreDuplicateOption set, a request matching the stored value returns the stored
        // time only if a non-zero time was ever recorded. For example, stored true at time T and a
        // request for true gives T; with the flag unset, the current time is written instead.
        if (ignoreDuplicateOption && prefManager.getOptIn() == isOptIn && prefManager.getOptInTime() != 0) {
            Bundle data = new Bundle();
            data.putBoolean("optin", isOptIn);
            data.putLong("optin_time", prefManager.getOptInTime());
            return new SmpResult(true, data);
        }

        long currentTime = System.currentTimeMillis();
        prefManager.setOptIn(isOptIn);
        prefManager.setOptInTime(currentTime);

        Bundle data = new Bundle();
        data.putBoolean("optin", isOptIn);
        data.putLong("optin_time", currentTime);

        return new SmpResult(true, data);
    }

    private static SmpResult setOptInForUserBased(Context context, boolean isOptIn, int retryCount, boolean ignoreDuplicateOption) {
        PrefManager prefManager = PrefManager.getInstance(context);
        GlobalData globalData = GlobalData.getInstance();

        String appId = globalData.getAppId(context);
        String uid = prefManager.getUID();

        // The preconditions are checked before the duplicate shortcut, so a missing id or a
        // main-thread call fails even when the value would not change.
        if (TextUtils.isEmpty(appId)) {
            Bundle result = new Bundle();
            result.putString("error_code", "SMP_0201");
            result.putString("error_message", "Appid is not set. Should request after Smp.init is called");
            return new SmpResult(false, result);
        } else if (TextUtils.isEmpty(uid)) {
            Bundle result = new Bundle();
            result.putString("error_code", "SMP_0202");
            result.putString("error_message", "Userid is not set. Should request after Smp.setUserId is called");
            return new SmpResult(false, result);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            Bundle result = new Bundle();
            result.putString("error_code", "SMP_0203");
            result.putString("error_message", "Network on main thread error. Should request in worker thread");
            return new SmpResult(false, result);
        }

        // setUserId resets the time to 0 when the user changes, so this shortcut cannot fire for a
        // new user until a server answer has been stored.
        if (ignoreDuplicateOption && prefManager.getOptIn() == isOptIn && prefManager.getOptInTime() != 0) {
            Bundle data = new Bundle();
            data.putBoolean("optin", isOptIn);
            data.putLong("optin_time", prefManager.getOptInTime());
            return new SmpResult(true, data);
        }

        return requestSetUserOptIn(context, appId, uid, isOptIn, retryCount);
    }

    public static void setSound(Context context, Uri sound) {
        // The Uri is stored as a string; getSound parses it back and treats an empty string as no
        // sound.
        String uriString = sound.toString();
        PrefManager.getInstance(context).setSoundUriString(uriString);
    }

    public static void setSound(final Context context, final Uri sound, final SmpCallback.Success<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setSound(context, sound);
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).start();
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        PrefManager.getInstance(context).setSoundEnabled(enabled);
    }

    public static void setSoundEnabled(final Context context, final boolean enabled, final SmpCallback.Success<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setSoundEnabled(context, enabled);
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).start();
    }

    public static void setUserId(Context context, String uid) {
        SmpLog.hi(TAG, "set uid");
        SmpLog.d(TAG, "uid : " + uid);

        // Null is normalized to an empty string before the comparison, so null and empty count as
        // the same id, and the user-based opt-in calls then fail with SMP_0202.
        if (uid == null) {
            uid = "";
        }

        PrefManager pref = PrefManager.getInstance(context);

        // uid가 변경된 경우에만 저장하고, 사용자 기반 옵트인이면 옵트인 정보를 초기화한다.
        if(!uid.equals(pref.getUID())) {
            pref.setUID(uid);

            if (GlobalData.getInstance().isUserBasedOptIn(context)) {
                // A zero time also stops the duplicate shortcut in setOptInForUserBased, so the
                // next user-based setOptIn goes to the server.
                pref.setOptIn(false);
                pref.setOptInTime(0);
            }
        }
    }

    public static void setUserId(final Context context, final String uid, final SmpCallback.Success<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUserId(context, uid);
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).start();
    }

    public static void setVibrateEnabled(Context context, boolean enabled)
    {
        PrefManager.getInstance(context).setVibrateEnabled(enabled);
    }

    public static void setVibrateEnabled(final Context context, final boolean enabled, final SmpCallback.Success<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setVibrateEnabled(context, enabled);
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).start();
    }

    public static void setVibratePattern(Context context, long[] pattern)
    {
        PrefManager.getInstance(context).setVibratePattern(pattern);
    }

    public static void setVibratePattern(final Context context, final long[] pattern, final SmpCallback.Success<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setVibratePattern(context, pattern);
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }
        }).start();
    }

    public static k<Void> subscribeToFcmTopic(String topic) {
        SmpLog.hi(TAG, "subscribe topic");
        // The topic is passed on without checks, and the chained call's return value goes back to
        // the caller as is.
        return a_2.a().e(topic);
    }

    public static k<Void> unsubscribeToFcmTopic(String topic) {
        SmpLog.hi(TAG, "unsubscribe topic");
        // Mirrors subscribeToFcmTopic, passing the topic unchanged to the chained call.
        return a_2.a().f(topic);
    }

    /**
     * init() 후 적절한 시점에 client upload 시작
     */
    private static void uploadClientsForInit(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // Until the initial upload has been done, every main-process init triggers an immediate
        // client upload.
        if(!DataManager.isInitialUploadDone(context)) {
            DataManager.triggerUploadClientsNow(context);
        } else {
            // The period value is treated as an absolute time in milliseconds: once the current
            // time reaches it, an upload alarm is set.
            long uploadPeriod = DataManager.getAvailableUploadPeriod(context);
            if(System.currentTimeMillis() >= uploadPeriod) {
                //이전 업로드로부터 업로드 주기가 지난 경우
                DataManager.setUploadClientsAlarmForInit(context);
            } else {
                // A last try time later than now means the device clock was set back, so the
                // stored time is reset to now.
                if(System.currentTimeMillis() < prefManager.getLastUploadTryTime()) {
                    SmpLog.w(TAG, "device time is changed. update last upload time");
                    prefManager.setLastUploadTryTime(System.currentTimeMillis());
                } else {
                    // The remaining wait is logged in whole minutes; for example, 5,400,000 ms
                    // left gives 90.
                    long leftTime = uploadPeriod - System.currentTimeMillis();
                    SmpLog.i(TAG, "next upload will be available after " + (leftTime / (1000*60)) + " minutes");
                }
            }
        }
    }
}
