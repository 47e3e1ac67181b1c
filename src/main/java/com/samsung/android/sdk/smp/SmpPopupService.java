/*
 * Shows the same marketing popup as a system overlay window from a foreground service.
 * onStartCommand either clears the shown popup (extra_clear) or handles a new one. For a new popup
 * it checks the extras, calls startForeground on the given notification channel and inflates the
 * template into a LinearLayout wrapper. PopupViewInflater fills the wrapper, which is then added
 * to the WindowManager as an application overlay. The inflater's callbacks broadcast results and
 * call stopSelf with the stored start id. When the service is destroyed, clearPopup removes the
 * overlay. The fields describe the most recent started popup, and each new start overwrites them.
 */
package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.display.DisplayManager;
import com.samsung.android.sdk.smp.display.PopupDisplayManager;
import com.samsung.android.sdk.smp.display.PopupViewInflater;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.Q)
public class SmpPopupService extends Service implements PopupViewInflater.OnClickButtonListener,
        PopupViewInflater.OnResultHandler, PopupViewInflater.BackgroundBlurHandler {
    private static final String TAG = SmpPopupService.class.getSimpleName();
    /**
     * A fixed id, so every startForeground call in this service posts or replaces the same
     * notification.
     */
    private static final int FOREGROUND_NOTI_ID = 9000999;

    private PopupViewInflater mPopupInflater;

    private WindowManager mWindowManager;
    private View mView;
    private String mMid;
    private long mClearTime;
    private boolean mIsFirstDisplay;
    private int mDisplayId;
    /**
     * stopSelf(mStartId) stops the service only if no later start has arrived since this one was
     * stored.
     */
    private int mStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        SmpLog.d(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // not used
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmpLog.d(TAG, "onDestroy");
        mPopupInflater = null;
        clearPopup();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPopupInflater != null) {
            mPopupInflater.onConfigurationChnaged();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SmpLog.d(TAG, "onStartCommand");
        if (intent == null || intent.getExtras() == null) {
            SmpLog.e(TAG, "fail to display popup. intent null");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Calls startForeground before stopping, using the channel chosen by
        // getAvailableNotiChannelId. mIsFirstDisplay and mMid come from an earlier start of this
        // instance. In a fresh instance they are still false and null, so no no-action result is
        // sent.
        if (intent.getBooleanExtra("extra_clear", false)) {
            SmpLog.d(TAG, "service is started to clear popup");
            Context context = getApplicationContext();
            String channelId = getAvailableNotiChannelId(context);
            makeForegroundService(context, channelId);
            if (mIsFirstDisplay) {
                PopupDisplayManager.broadcastNoActionResult(this, mMid);
            }
            clearPopup();
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Bundle data = intent.getBundleExtra("extra_popup");
        if (data == null) {
            SmpLog.e(TAG, "fail to display popup. data not found");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Stored before validation so that displayFail below stops this very start.
        mStartId = startId;
        mIsFirstDisplay = intent.getBooleanExtra("extra_is_first_display", true);
        mClearTime = intent.getLongExtra("extra_clear_time", -1);
        mMid = data.getString("mid");
        mDisplayId = data.getInt("displayid", -1);
        String channelId = intent.getStringExtra("extra_channel_id");
        int type = data.getInt("template_type");

        // Unlike the activity, a channel id is also required, because makeForegroundService needs
        // it. For example, a missing "extra_clear_time" yields -1 and fails here.
        if (mMid == null || mClearTime < 0 || mDisplayId <= 0 || channelId == null) {
            SmpLog.e(TAG, "fail to display popup. invalid params");
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            return START_NOT_STICKY;
        }

        try {
            Context context = getApplicationContext();
            makeForegroundService(context, channelId);

            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to the wrapper and returns the
            // wrapper. mView is therefore the LinearLayout whose dispatchKeyEvent handles Back.
            mView = inflater.inflate(PopupDisplayManager.getLayoutResID(type), getWrapperLayout());
            mPopupInflater = new PopupViewInflater(type, mMid, mWindowManager, this, this, this);
            mPopupInflater.inflateView(mView, data);
            // The view is added last. If an earlier step throws, mView has no parent, and
            // clearPopup skips removeView for it.
            mWindowManager.addView(mView, getOverlayLayoutParams());
        } catch (InternalException.NotSupportedTypeException | InternalException.InvalidArgumentException e) {
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        } catch (InternalException.ImageDecodingException e) {
            SmpLog.e(TAG, e.toString());
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, "img_decode_fail");
        } catch (Exception e) {
            SmpLog.e(TAG, e.toString());
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        }

        return START_NOT_STICKY;
    }

    private LinearLayout getWrapperLayout() {
        LinearLayout wrapperLayout = new LinearLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back reports a delete, removes the overlay and stops the service. Other keys
                // leave the popup showing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    Intent intent = DisplayManager.getDeleteIntent(SmpPopupService.this, mMid, "2", mDisplayId);
                    sendBroadcast(intent);
                    clearPopup();
                    stopSelf(mStartId);
                }
                return super.dispatchKeyEvent(event);
            }
        };

        return wrapperLayout;
    }

    /**
     * Called from both the clear path and onDestroy. The current display id is reset only if it
     * still matches this popup.
     */
    private void clearPopup() {
        Context context = getApplicationContext();
        if (mDisplayId == PopupDisplayManager.getCurrentDisplayID(context)) {
            PopupDisplayManager.setCurrentDisplayID(context, -1);
        }
        // The fields are nulled afterwards, so a later call (for example from onDestroy after the
        // clear path) does not remove the view again. A view whose inflation failed was never
        // added, so it has no parent and is not removed.
        if (mWindowManager != null && mView != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
        }
        mWindowManager = null;
        mView = null;
    }

    private WindowManager.LayoutParams getOverlayLayoutParams() {
        // A full-screen transparent overlay. Without FLAG_NOT_FOCUSABLE the window can take key
        // focus, so the Back key reaches the wrapper's dispatchKeyEvent.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.CENTER;

        return params;
    }

    @Override
    public void onClickButton(ArrayList<Bundle> links) {
        // Unlike the activity, the view is not removed here. It goes when stopSelf ends the
        // service and onDestroy calls clearPopup.
        Intent intent = DisplayManager.getClickIntent(this, mMid, links);
        sendBroadcast(intent);
        stopSelf(mStartId);
    }

    @Override
    public void onClickCloseButton() {
        Intent intent = DisplayManager.getDeleteIntent(this, mMid, "2", mDisplayId);
        sendBroadcast(intent);
        stopSelf(mStartId);
    }

    @Override
    public void displaySuccess(Bundle response) {
        PopupDisplayManager.setCurrentDisplayID(getApplicationContext(), mDisplayId);
        PopupDisplayManager.broadcastSuccessResult(getApplicationContext(), mMid, mClearTime, mIsFirstDisplay);
        String[] linkUri = null;
        CharSequence message = null;
        if (response != null) {
            linkUri = response.getStringArray("link_uris");
            message = response.getCharSequence("body_text");
        }
        BroadcastUtil.broadcastMarketingDisplay(getApplicationContext(), "display",
                "popup",
                mMid, mIsFirstDisplay, null, message, linkUri);
    }

    @Override
    public void displayFail(FeedbackEvent event, String detail) {
        // On a first display only, the failure is broadcast. The service then stops with the
        // stored start id, and onDestroy removes any overlay that was added.
        if (mIsFirstDisplay) {
            PopupDisplayManager.broadcastFailResult(getApplicationContext(), mMid, event, detail);
        }
        stopSelf(mStartId);
    }

    @Override
    public void displayFailButRetry() {
        PopupDisplayManager.broadcastFailButRetryResult(getApplicationContext(), mMid, mIsFirstDisplay);
        stopSelf(mStartId);
    }

    /**
     * Tries the channel id stored in preference slot 2 first, then slot 1. It returns null when
     * neither is enabled.
     */
    private String getAvailableNotiChannelId(Context context) {
        PrefManager pref = PrefManager.getInstance(context);
        String channelId = pref.getNotiChannelId(2);
        if (isChannelEnabled(context, channelId)) {
            return channelId;
        }

        channelId = pref.getNotiChannelId(1);
        if (isChannelEnabled(context, channelId)) {
            return channelId;
        }

        SmpLog.e(TAG, "getAvailableNotiChannelId. notification channel is not available");
        return null;
    }

    private void makeForegroundService(Context context, String channelId) {
        Notification.Builder builder = new Notification.Builder(context, channelId);
        startForeground(FOREGROUND_NOTI_ID, builder.build());
    }

    /**
     * A null id, or an IllegalPushChannelException from the lookup, counts as not enabled.
     */
    private boolean isChannelEnabled(Context context, String channelId) {
        if (channelId == null) {
            return false;
        }
        boolean isDisabled;
        try {
            isDisabled = DeviceInfoUtil.isNotiSettingOptionDisabled(context, channelId);
        } catch (InternalException.IllegalPushChannelException e) {
            return false;
        }

        return (!isDisabled);
    }

    @Override
    public void bgOn() {
        if (mView != null) {
            // A black tint with alpha 99 of 255, about 39% opaque, drawn on the wrapper in place
            // of the activity's window dim flag.
            mView.setBackgroundColor(Color.argb(99, 0, 0, 0));
        }
    }

    @Override
    public void bgOff() {
        if (mView != null) {
            mView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
