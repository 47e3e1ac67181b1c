/*
 * Shows, clears and reports on marketing popups. display checks the bundle and may defer the popup
 * while the screen is on. Otherwise it clears any popup recorded as current and then launches the
 * popup UI: a foreground service on Android Q and later, or an activity through a one-shot
 * PendingIntent on older versions. The id of the popup on screen lives in
 * SharedMemoryVariableManager, and clear reads it before it sends anything. The four static
 * helpers all broadcast the HANDLE_DISPLAY_RESULT action to SmpReceiver. They differ only in the
 * "display_result" value and the extras they attach.
 */
package com.samsung.android.sdk.smp.display;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.sdk.smp.R;
import com.samsung.android.sdk.smp.SmpPopupActivity;
import com.samsung.android.sdk.smp.SmpPopupService;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

public class PopupDisplayManager extends DisplayManager {

    private static final String TAG = PopupDisplayManager.class.getSimpleName();

    /**
     * Reports a failure that should be retried. The is_first_display flag is passed through
     * unchanged so the receiver can tell a first attempt from a later one.
     */
    public static void broadcastFailButRetryResult(Context context, String mid, boolean isFirstDisplay) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
        intent.putExtra("display_result", "fail_but_retry");
        intent.putExtra("mid", mid);
        intent.putExtra("is_first_display", isFirstDisplay);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a final failure. The feedback is sent as its value() form, and the detail string may
     * be null, as it is for every caller in this class that passes one.
     */
    public static void broadcastFailResult(Context context, String mid, FeedbackEvent feedback, String detail) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
        intent.putExtra("display_result", "fail");
        intent.putExtra("mid", mid);
        intent.putExtra("feedback_event", feedback.value());
        intent.putExtra("feedback_detail", detail);
        context.sendBroadcast(intent);
    }

    /**
     * Reports that the display ended with no action; only the message id is attached.
     */
    public static void broadcastNoActionResult(Context context, String mid) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
        intent.putExtra("display_result", "no_action");
        intent.putExtra("mid", mid);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a successful display, carrying the clear time handed to the receiver along with the
     * first-display flag.
     */
    public static void broadcastSuccessResult(Context context, String mid, long clearTime, boolean isFirstDisplay) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
        intent.putExtra("display_result", "success");
        intent.putExtra("mid", mid);
        intent.putExtra("clear_time", clearTime);
        intent.putExtra("is_first_display", isFirstDisplay);
        context.sendBroadcast(intent);
    }

    /**
     * Handles deferral while the screen is on. The stored fail count is read and then stored plus
     * one, and the old value decides the outcome. For example, the first deferral reads 0 and
     * stores 1, so a retry alarm is set. The sixth reads 5, so the display fails with BUSY. That
     * gives at most five scheduled retries. If DBHandler.open returns null, no retry is scheduled
     * and no failure is reported.
     */
    private void delayDisplayNotToDisturb(Context context, DisplayResultHandler resultHandler) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            int failCount = dbHandler.getMarketingFailCount(resultHandler.getMid());
            dbHandler.updateMarketingFailCount(resultHandler.getMid(), failCount + 1);
            dbHandler.close();

            if (failCount >= 5) {
                SmpLog.e(TAG, resultHandler.getMid(), "fail to display. currently busy");
                resultHandler.onFail(context, FeedbackEvent.BUSY, null);
            } else {
                resultHandler.setAlarmForRetryDisplay(context);
            }
        }
    }

    /**
     * Returns the id of the popup currently recorded as shown; display treats -1 as "none".
     */
    public static int getCurrentDisplayID(Context context) {
        return SharedMemoryVariableManager.getInstance(context).getCurrentDisplayId();
    }

    /**
     * Maps template types 1 to 4 to their layouts: text, image, image with text, and web view. Any
     * other value throws NotSupportedTypeException.
     */
    public static int getLayoutResID(int type) throws InternalException.NotSupportedTypeException {
        int layoutResID;
        switch (type) {
            case 1:
                layoutResID = R.layout.pop_text_only;
                break;
            case 2:
                layoutResID = R.layout.pop_image_only;
                break;
            case 3:
                layoutResID = R.layout.pop_image_text;
                break;
            case 4:
                layoutResID = R.layout.pop_web_view;
                break;
            default:
                throw new InternalException.NotSupportedTypeException();
        }
        return layoutResID;
    }

    public static void setCurrentDisplayID(Context context, int currentDisplayID) {
        SharedMemoryVariableManager sharedMemoryVariableManager = SharedMemoryVariableManager.getInstance(context);
        sharedMemoryVariableManager.setCurrentDisplayId(currentDisplayID);
    }

    @Override
    public boolean clear(Context context, int currentDisplayID) {
        if (PopupDisplayManager.getCurrentDisplayID(context) == currentDisplayID) {
            try {
                // The request carries only extra_clear and goes to the same service or activity
                // that display targets, so the popup UI itself handles it.
                Intent intent = new Intent();
                intent.putExtra("extra_clear", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setClass(context.getApplicationContext(), SmpPopupService.class);
                    context.startForegroundService(intent);
                } else {
                    intent.setClass(context.getApplicationContext(), SmpPopupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    final PendingIntent pendingIntent = PendingIntent.getActivity(
                            context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntent.send();
                }
            } catch (Exception e) {
                SmpLog.e(TAG, "fail to clear:" + currentDisplayID + ". " + e.toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public void display(Context context, Bundle bundle, DisplayResultHandler resultHandler) {
        // A null bundle fails at once with CLIENT_INTERNAL_ERROR, before any logging or state
        // change.
        if (null == bundle) {
            SmpLog.e(TAG, "fail to display. data null");
            resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            return;
        }

        printBundle(bundle);

        String mid = bundle.getString("mid");
        // A missing template_type reads as -1, which isSupportType decides on. A missing disturb
        // flag reads as false, so such a popup is deferred whenever the screen is on.
        int template_type = bundle.getInt("template_type", -1);
        boolean disturb = bundle.getBoolean("disturb");
        if (!MarketingConstants.PopupConst.isSupportType(template_type)) {
            SmpLog.e(TAG, mid, "not supported type. type:" + template_type);
            resultHandler.onFail(context, FeedbackEvent.UNSUPPORTED_TYPE, null);
            return;
        } else if (!disturb && DeviceInfoUtil.isScreenOn(context)) {
            SmpLog.i(TAG, mid, "delay display not to disturb");
            delayDisplayNotToDisturb(context, resultHandler);
            return;
        }

        // Any popup already shown is cleared first, and the result of clear is ignored; the new
        // popup is launched even if clearing failed.
        int currentDisplayID = getCurrentDisplayID(context);
        if (currentDisplayID != -1) {
            clear(context, currentDisplayID);
        }

        try {
            Intent intent = new Intent();
            // The whole bundle travels to the popup UI together with the handler's first-display
            // flag and clear time, so those values must be set before display is called.
            intent.putExtra("extra_popup", bundle);
            intent.putExtra("extra_is_first_display", resultHandler.isFirstDisplay());
            intent.putExtra("extra_clear_time", resultHandler.getClearTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A missing channel_type reads as -1 and is passed to getNotificationChannelId as
                // is.
                int channelType = bundle.getInt("channel_type", -1);
                intent.putExtra("extra_channel_id",
                        getNotificationChannelId(context, channelType));
                intent.setClass(context.getApplicationContext(), SmpPopupService.class);
                context.startForegroundService(intent);
            } else {
                intent.setClass(context.getApplicationContext(), SmpPopupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final PendingIntent pendingIntent = PendingIntent.getActivity(
                        context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.send();
            }
        } catch (InternalException.IllegalPushChannelException e) {
            SmpLog.e(TAG, mid, "fail to display. channel not created");
            resultHandler.onFail(context, FeedbackEvent.PUSH_CHANNEL_NOT_CREATED, null);
        } catch (Exception e) {
            SmpLog.e(TAG, mid, "fail to display. " + e.toString());
            resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        }
    }
}
