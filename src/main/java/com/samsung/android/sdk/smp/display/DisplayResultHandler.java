/*
 * Turns the reported outcome of showing a marketing message into database updates, feedback and
 * scheduled tasks. The static entry point reads the result string, first-display flag and mid from
 * a Bundle and maps the string to a code. It then builds a handler that holds the mid, clear time
 * and flag, and calls its success, fail or retry path. The success path records display state and
 * feedback only on a first display, then schedules a clear alarm and, for notifications, a check
 * on whether the notification was cleared. The retry path counts failures in the database and
 * either gives up or schedules another display attempt.
 */
package com.samsung.android.sdk.smp.display;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.marketing.FeedbackManager;
import com.samsung.android.sdk.smp.marketing.Marketing;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

public class DisplayResultHandler {

    private static final String TAG = DisplayResultHandler.class.getSimpleName();

    private final String mMid;
    private final long mClearTime;
    private final boolean mIsFirstDisplay;

    public DisplayResultHandler(String mid, long clearTime, boolean isFirstDisplay) {
        mMid = mid;
        mClearTime = clearTime;
        mIsFirstDisplay = isFirstDisplay;
    }

    /**
     * Sets the clear time to 0. This constructor is used only by the fail and retry paths, which
     * never read the clear time.
     */
    private DisplayResultHandler(String mid, boolean isFirstDisplay) {
        mMid = mid;
        mClearTime = 0;
        mIsFirstDisplay = isFirstDisplay;
    }

    public static void handlePopupDisplayResult(Context context, Bundle data) {

        if (data == null) {
            SmpLog.e(TAG, "fail to handle display result. data null");
            return;
        }

        // 0: success, 1: fail, 2: fail but retry, 3: no action, -1: unknown
        int displayResult = -1;
        // A missing key yields the empty string, which falls to the default case. That leaves -1,
        // so the second switch does nothing.
        switch (data.getString("display_result", "")) {
            case "success":
                displayResult = 0;
                break;
            case "fail":
                displayResult = 1;
                break;
            case "fail_but_retry":
                displayResult = 2;
                break;
            case "no_action":
                displayResult = 3;
                break;
            default:
                break;
        }

        // A missing flag reads as false, so the success and fail paths then skip their database
        // and state updates.
        boolean isFirstDisplay = data.getBoolean("is_first_display");

        String mid = data.getString("mid");
        if (TextUtils.isEmpty(mid)) {
            SmpLog.e(TAG, "fail to handle display result. mid null");
            return;
        }

        switch (displayResult) {
            case 0:
                // When the key is missing, the -1 default makes setAlarmForClearMarketing skip the
                // clear alarm, but the first-display bookkeeping still runs.
                long clearTime = data.getLong("clear_time", -1);
                new DisplayResultHandler(mid, clearTime, isFirstDisplay).onSuccess(context, null, false);
                break;
            case 1:
                FeedbackEvent feedbackEvent =
                        FeedbackEvent.fromInt(data.getInt("feedback_event", -1));
                // When fromInt yields null, for example for the -1 default, the failure is dropped
                // with no state change.
                if (feedbackEvent != null) {
                    String feedbackDetail = data.getString("feedback_detail");
                    new DisplayResultHandler(mid, isFirstDisplay).onFail(context, feedbackEvent, feedbackDetail);
                }
                break;
            case 2:
                new DisplayResultHandler(mid, isFirstDisplay).onFailButRetry(context);
                break;
            // The no_action case marks the marketing gone and records NONE_REACTION whether or not
            // this is the first display.
            case 3:
                Marketing.setToGone(context, mid, false);
                FeedbackManager.addFeedback(context, mid, FeedbackEvent.NONE_REACTION, null);
                break;
            default: break;
        }
    }

    protected long getClearTime() {
        return mClearTime;
    }
    protected String getMid() {
        return mMid;
    }
    protected boolean isFirstDisplay() {
        return mIsFirstDisplay;
    }

    /**
     * Schedules a BASIC task with the sub-action display, DISPLAY_RETRY_DELAY_MILLIS from now. It
     * carries the first-display flag so that the next attempt's result takes the same bookkeeping
     * path.
     */
    protected void setAlarmForRetryDisplay(Context context) {
        Bundle extras = new Bundle();
        extras.putString("marketing_sub_action", "display");
        extras.putBoolean("is_first_display", isFirstDisplay());
        STaskDispatcher.setDispatchAlarm(context,
                new SMarketingTask(STask.MarketingAction.BASIC, extras, getMid()),
                System.currentTimeMillis() + MarketingConstants.DISPLAY_RETRY_DELAY_MILLIS, 0);
    }

    protected void onSuccess(Context context, String feedbackDetail, boolean isNotification) {
        // If the database cannot be opened, the method returns before scheduling the clear alarm
        // as well.
        if (isFirstDisplay()) {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler == null) {
                SmpLog.e(TAG, "Fail to handle display success. dbHandler null");
                return;
            }
            dbHandler.updateMarketingState(getMid(), MarketingState.DISPLAYED);
            FeedbackManager.addFeedback(context, getMid(), FeedbackEvent.CONSUMED, feedbackDetail);
            dbHandler.updateMarketingDisplayedTime(getMid(), System.currentTimeMillis());
            dbHandler.close();
        }

        setAlarmForClearMarketing(context, getClearTime(), getMid());

        if (isNotification) {
            setAlarmForCheckNotificationCleared(context, getMid());
        }
    }

    /**
     * Runs only when both the app's target SDK and the device are at Android S or later. It is
     * skipped when the landing was redirected. The database is closed before either return or the
     * scheduling.
     */
    private void setAlarmForCheckNotificationCleared(Context context, String mid) {
        if (DeviceInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler == null) {
                SmpLog.e(TAG, mid, "db open fail");
                return;
            }
            if (dbHandler.isMarketingLandingRedirected(mid)) {
                SmpLog.i(TAG, mid, "landing is redirected. skip to set check notification cleared alarm");
                dbHandler.close();
                return;
            }
            dbHandler.close();

            STaskDispatcher.setDispatchAlarm(context,
                    new SMarketingTask(STask.MarketingAction.CHECK_NOTIFICATION_CLEARED, null, mid),
                    System.currentTimeMillis() + MarketingConstants.INITIAL_CHECK_NOTIFICATION_CLEARED_DELAY_MILLIS,
                    0);
        }
    }

    /**
     * Failures of a repeated display change no state.
     */
    protected void onFail(Context context, FeedbackEvent feedbackEvent, String feedbackDetail) {
        if (isFirstDisplay()) {
            Marketing.setToFail(context, getMid(), feedbackEvent, feedbackDetail);
        }
    }

    private void onFailButRetry(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, getMid(), "fail to retry display. db open fail");
            return;
        }

        try {
            // The count is read before it is incremented, and the give-up test uses the old value.
            // Stored counts 0 through 4 lead to a retry. When the stored count is 5, it becomes 6
            // and the display fails with C1009. The increment happens even when giving up.
            int failCount = dbHandler.getMarketingFailCount(getMid());
            dbHandler.updateMarketingFailCount(getMid(), failCount + 1);

            if (failCount >= 5) {
                SmpLog.w(TAG, getMid(), "fail to retry display. over retry count");
                if (isFirstDisplay()) {
                    Marketing.setToFail(context, getMid(), FeedbackEvent.CONSUME_FAIL, "C1009");
                }
                return;
            }
        } finally {
            dbHandler.close();
        }
        setAlarmForRetryDisplay(context);
    }

    private void setAlarmForClearMarketing(Context context, long clearTime, String mid) {
        // clearTime is passed straight through as the alarm trigger time. A negative value,
        // including the -1 default from the Bundle, means no clear alarm.
        if (clearTime < 0) {
            SmpLog.e(TAG, "Fail to set clear alarm. Invalid clearTime : " + clearTime);
            return;
        }

        STaskDispatcher.setDispatchAlarm(context, new SMarketingTask(STask.MarketingAction.CLEAR, null, mid),
                clearTime, 0);
    }
}
