/*
 * Executes queued SDK tasks on the caller's thread. handle splits them into marketing tasks, which
 * carry a message id and are checked against the marketing state stored in the database, and
 * common tasks, which are routed to the data, ack, usage, GDPR, feedback and lifecycle managers.
 * For a marketing task, once DBHandler.open returns a handler, the finally block closes it, and
 * the listed internal exceptions go to MarketingManager instead of being thrown. Basic marketing
 * sub-actions run only when the stored state matches the step they resume, so a stale or replayed
 * task does nothing. Some branches queue further tasks through STaskDispatcher.
 */
package com.samsung.android.sdk.smp.taskhandler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.util.TimeUtil;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.data.UsageManager;
import com.samsung.android.sdk.smp.gdpr.GDPRManager;
import com.samsung.android.sdk.smp.interfaceimpl.SmpInterfaceImpl;
import com.samsung.android.sdk.smp.marketing.FeedbackManager;
import com.samsung.android.sdk.smp.marketing.MarketingManager;
import com.samsung.android.sdk.smp.push.ack.AckManager;
import com.samsung.android.sdk.smp.spsclient.ScreenOnController;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;
import com.samsung.android.sdk.smp.testmode.TestModeChecker;

public class STaskHandler {

    private static final String TAG = STaskHandler.class.getSimpleName();

    /**
     * A null context or task is ignored without logging. SMarketingTask instances take the
     * marketing path with their mid, and every other STask takes the common path.
     */
    public static void handle(Context context, STask task) {
        if (null == context || null == task) {
            return;
        }

        SmpLog.i(TAG, "handle action. " + task.toString());
        if (task instanceof SMarketingTask) {
            handleMarketingAction(context, task.getAction(), ((SMarketingTask) task).getMid(), task.getData());
        } else {
            handleCommonAction(context, task.getAction(), task.getData());
        }
    }

    private static void handleCommonAction(Context context, STask.Action action, Bundle data) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // Once SMP is deactivated, every common action except DEACTIVATE is dropped, so DEACTIVATE
        // still reaches DataManager.deactivate while all other work stops.
        if (prefManager.isSmpDeactivated() && !STask.CommonAction.DEACTIVATE.equals(action)) {
            SmpLog.hi(TAG, "handleCommonAction. smp is deactivated. do nothing");
            return;
        }

        if (STask.CommonAction.INITIALIZE.equals(action)) {
            SmpInterfaceImpl.init(context);
        } else if (STask.CommonAction.UPLOAD_CLIENTS.equals(action)) {
            DataManager.requestUploadClientsData(context);
        } else if (STask.CommonAction.SET_APPFILTER.equals(action)) {
            // SET_APPFILTER, SAVE_APP_USAGE and GDPR do nothing when the bundle is null.
            if (null != data) {
                DataManager.setAppFilterData(context, data);
            }
        } else if (STask.CommonAction.CLEAR_ALL_APPFILTER.equals(action)) {
            DataManager.clearAllAppFilterData(context);
        } else if (STask.CommonAction.SEND_ACK.equals(action)) {
            AckManager.sendAck(context);
        } else if (STask.CommonAction.HANDLE_INCOMP_MARKETING_REQUESTS.equals(action)) {
            MarketingManager.doIncompleteRequest(context);
        } else if (STask.CommonAction.SAVE_APP_USAGE.equals(action)) {
            if (null != data) {
                UsageManager.saveAppUsage(context, data);
            }
        } else if (STask.CommonAction.GDPR.equals(action)) {
            if (null != data) {
                // A missing requestId key passes null on to GDPRManager.
                GDPRManager.requestGetGDPR(context, data.getString("requestId"));
            }
        } else if (STask.CommonAction.HANDLE_APP_UPDATE_EVENT.equals(action) || STask.CommonAction.HANDLE_BOOT_COMPLETED_EVENT.equals(action)) {
            // The static flag set inside checkModeAndEnableLog limits the probe to once per loaded
            // class, so later boot or update events keep the log settings chosen the first time.
            if (!TestModeChecker.isTestModeChecked()) {
                TestModeChecker.checkModeAndEnableLog(context);
            }
            // The boolean tells MarketingManager whether this was a boot rather than an app
            // update; apart from that, both events take the same path.
            MarketingManager.handleBootOrUpdateEvent(context, STask.CommonAction.HANDLE_BOOT_COMPLETED_EVENT.equals(action));
            DataManager.handleBootOrUpdateEvent(context);
        } else if (STask.CommonAction.DEACTIVATE.equals(action)) {
            DataManager.deactivate(context);
        } else if (STask.CommonAction.FCM_SERVICE_COMPLEMENTARY_EVENT.equals(action)) {
            // While realtime mids are still running in the FCM service, the event schedules itself
            // again after Constants.FCM_SERVICE_COMPLEMENTARY_MILLIS, up to three times. With a
            // stored count of 0, 1 or 2 the count is incremented and an alarm is set; at 3 it only
            // logs. Once no mids are running, incomplete marketing requests are resumed instead.
            if (SharedMemoryVariableManager.getInstance(context).countRunningRealtimeMidsInFcmService() > 0) {
                int retryCount = prefManager.getFcmServiceRetryCount();
                SmpLog.i(TAG, "FcmService complementary retry count : " + retryCount);
                if (retryCount < 3) {
                    retryCount++;
                    prefManager.setFcmServiceRetryCount(retryCount);
                    STaskDispatcher.setDispatchAlarm(
                        context,
                        new STask(STask.CommonAction.FCM_SERVICE_COMPLEMENTARY_EVENT, null),
                        System.currentTimeMillis() + Constants.FCM_SERVICE_COMPLEMENTARY_MILLIS,
                        0
                    );
                } else {
                    SmpLog.i(TAG, "over FcmService complementary retry count");
                }
            } else {
                STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.HANDLE_INCOMP_MARKETING_REQUESTS, null));
            }
        } else if (STask.CommonAction.UPLOAD_EXTERNAL_FEEDBACK.equals(action)) {
            FeedbackManager.sendExternalFeedbacks(context);
        } else {
            SmpLog.e(TAG, "handleCommonAction. invalid action : " + action);
        }
    }

    /**
     * A blank mid is rejected before the database is opened. A stored state of CANCELED makes
     * every marketing action for that mid a no-op, including CLEAR and CHECK_NOTIFICATION_CLEARED.
     */
    private static void handleMarketingAction(Context context, STask.Action action, String mid, Bundle data) {
        if (TextUtils.isEmpty(mid)) {
            SmpLog.e(TAG, "handleAction error. mid is empty");
            return;
        }
        DBHandler dbHandler = DBHandler.open(context);
        if (null == dbHandler) {
            SmpLog.e(TAG, mid, "handleAction error. dbHandler is null");
            return;
        }
        try {
            MarketingState marketingState = dbHandler.getMarketingState(mid);
            if (MarketingState.CANCELED.equals(marketingState)) {
                SmpLog.d(TAG, mid, "already canceled. ignore this event");
                return;
            }

            if (STask.MarketingAction.BASIC.equals(action)) {
                handleMarketingBasicAction(context, mid, data, marketingState);
            } else if (STask.MarketingAction.CLEAR.equals(action)) {
                MarketingManager.getMarketing(context, mid).clearDisplayedMarketing(context);
            } else if (STask.MarketingAction.CUSTOM_FEEDBACK.equals(action)) {
                String customFeedback = data.getString("custom_feedback");
                // A missing custom_feedback string adds no feedback.
                if (null != customFeedback) {
                    FeedbackManager.addFeedback(context, mid, FeedbackEvent.CUSTOM_FEEDBACK, customFeedback);
                }
            } else if (STask.MarketingAction.SCREEN_ON.equals(action)) {
                handleScreenOn(context, mid, data);
            } else if (STask.MarketingAction.CHECK_NOTIFICATION_CLEARED.equals(action)) {
                MarketingManager.checkNotificationCleared(context, mid);
            } else {
                SmpLog.e(TAG, mid, "handleAction error. invalid action : " + action);
            }
        } catch (InternalException.DBException | InternalException.DisplayErrorDueToDoNotDisturbTimeException | InternalException.WrongMarketingDataException | InternalException.NotSupportedTypeException | InternalException.InvalidArgumentException e) {
            MarketingManager.handleMarketingExceptions(e, context, mid);
        } finally {
            dbHandler.close();
        }
    }

    private static void handleMarketingBasicAction(Context context, String mid, Bundle data, MarketingState marketingState)
        throws InternalException.DBException, InternalException.InvalidArgumentException, InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException, InternalException.DisplayErrorDueToDoNotDisturbTimeException {
        if (null == data) {
            SmpLog.e(TAG, mid, "handleMarketingBasicAction error. data is null");
            return;
        }

        // A missing sub-action defaults to an empty string, which isValidState rejects, so the
        // switch below only ever sees the four sub-actions that isValidState accepts.
        String marketingSubAction = data.getString("marketing_sub_action", "");
        if (!isValidState(marketingSubAction, marketingState)) {
            SmpLog.i(TAG, mid, "invalid state:" + marketingState);
            return;
        }

        switch (marketingSubAction) {
            case "deliver": {
                // A missing display_id key reads as 0.
                MarketingManager.handleMessage(context, mid,
                    data.getString("msg_type"),
                    data.getString("userdata"),
                    data.getInt("display_id")
                );
                break;
            }
            case "download_res":
                MarketingManager.getMarketing(context, mid).requestDownloadResource(context);
                break;
            case "get_marketing_status":
                MarketingManager.getMarketing(context, mid).requestGetMarketingStatus(context);
                break;
            case "display": {
                // A missing is_first_display key reads as false.
                boolean isFirstDisplay = data.getBoolean("is_first_display");
                MarketingManager.getMarketing(context, mid).displayMarketing(context, isFirstDisplay);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Unlike the basic path, screen-on sub-actions are not matched against the marketing state;
     * the caller filters only CANCELED.
     */
    private static void handleScreenOn(Context context, String mid, Bundle data)
        throws InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException, InternalException.DBException, InternalException.DisplayErrorDueToDoNotDisturbTimeException {
        if (null == data) {
            SmpLog.e(TAG, mid, "handleScreenOn error. data is null");
            return;
        }

        String screenOnSubAction = data.getString("marketing_sub_action", "");
        switch (screenOnSubAction) {
            case "listening_start":
                // The display window and the do-not-disturb window are rebuilt from hour and
                // minute pairs. Each missing key reads as 0, so an absent window becomes 00:00 to
                // 00:00, and a missing screen_on_end_time becomes 0L.
                ScreenOnController.getInstance().startCheckingScreenOn(
                    context,
                    mid,
                    new TimeUtil.Time(data.getInt("display_start_hour"), data.getInt("display_start_min")),
                    new TimeUtil.Time(data.getInt("display_end_hour"), data.getInt("display_end_min")),
                    new TimeUtil.Time(data.getInt("do_not_disturb_start_hour"), data.getInt("do_not_disturb_start_min")),
                    new TimeUtil.Time(data.getInt("do_not_disturb_end_hour"), data.getInt("do_not_disturb_end_min")),
                    data.getLong("screen_on_end_time")
                );
                break;
            case "screen_on_fired":
                // The display is forced through the marketing object without the INCOMP_DISPLAY
                // check that the basic display sub-action needs.
                MarketingManager.getMarketing(context, mid).forceDisplay(context);
                break;
            default:
                break;
        }
    }

    /**
     * Maps each basic sub-action to the one incomplete state it may resume from. For example,
     * download_res with stored state INCOMP_RESOURCE returns true, but the same sub-action with
     * INCOMP_DISPLAY returns false. Unknown sub-actions, including the empty default, always fail.
     * A null marketingState also fails, because equals is called on the non-null expected state.
     */
    private static boolean isValidState(String marketingSubAction, MarketingState marketingState) {
        MarketingState shouldState;
        switch (marketingSubAction) {
            case "get_marketing_status":
                shouldState = MarketingState.INCOMP_GET_STATUS_API;
                break;
            case "deliver":
            case "download_res":
                shouldState = MarketingState.INCOMP_RESOURCE;
                break;
            case "display":
                shouldState = MarketingState.INCOMP_DISPLAY;
                break;
            default:
                return false;
        }
        return shouldState.equals(marketingState);
    }
}
