/*
 * Shows a marketing popup as an activity. onCreate checks the intent extras and picks the layout
 * for the template type. PopupViewInflater fills that layout and reports back through the three
 * callback interfaces this class implements. Outcomes go out as broadcasts: success records the
 * current display id, while failures, button clicks and Back send their own result and finish.
 * mSendFeedbackWhenDestroy records whether a no-action result is still owed when the activity is
 * destroyed. Each path that reports its own result clears it first, so only one result is sent.
 */
package com.samsung.android.sdk.smp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.display.DisplayManager;
import com.samsung.android.sdk.smp.display.PopupDisplayManager;
import com.samsung.android.sdk.smp.display.PopupViewInflater;

import java.util.ArrayList;

public class SmpPopupActivity extends Activity implements PopupViewInflater.OnClickButtonListener,
        PopupViewInflater.OnResultHandler, PopupViewInflater.BackgroundBlurHandler {
    private static final String TAG = SmpPopupActivity.class.getSimpleName();

    private String mMid;
    private long mClearTime;
    /**
     * Defaults to true when the extra is absent. When false, failure results are not broadcast and
     * the no-action result on destroy is skipped.
     */
    private boolean mIsFirstDisplay;
    /**
     * Starts equal to mIsFirstDisplay. It is cleared by every path that sends its own result, and
     * onDestroy broadcasts a no-action result only while it is still true.
     */
    private boolean mSendFeedbackWhenDestroy;
    private int mDisplayId;
    private PopupViewInflater mPopupInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SmpLog.d(TAG, "onCreate");

        if (getIntent() == null || getIntent().getExtras() == null) {
            SmpLog.e(TAG, "fail to display popup. intent null");
            finish();
            return;
        }

        // A start that only closes the popup. When an instance is already running, onNewIntent
        // handles the same flag.
        if (getIntent().getBooleanExtra("extra_clear", false)) {
            SmpLog.d(TAG, "activity is started to clear popup");
            finish();
            return;
        }

        Bundle data = getIntent().getBundleExtra("extra_popup");
        if (data == null) {
            SmpLog.e(TAG, "fail to display popup. data not found");
            finish();
            return;
        }

        mIsFirstDisplay = getIntent().getBooleanExtra("extra_is_first_display", true);
        mSendFeedbackWhenDestroy = mIsFirstDisplay;
        mClearTime = getIntent().getLongExtra("extra_clear_time", -1);
        mMid = data.getString("mid");
        mDisplayId = data.getInt("displayid", -1);
        int type = data.getInt("template_type");

        // Missing extras fall back to sentinel values that fail here. For example, a bundle
        // without "displayid" yields -1, which is <= 0, so displayFail is called and the activity
        // finishes.
        if (mMid == null || mClearTime < 0 || mDisplayId <= 0) {
            SmpLog.e(TAG, "fail to display popup. invalid params");
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            return;
        }

        try {
            setContentView(PopupDisplayManager.getLayoutResID(type));
            mPopupInflater = new PopupViewInflater(type, mMid, getWindowManager(), this, this, this);
            mPopupInflater.inflateView(findViewById(R.id.pop_wrapper), data);
        } catch (InternalException.NotSupportedTypeException | InternalException.InvalidArgumentException e) {
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        } catch (InternalException.ImageDecodingException e) {
            SmpLog.e(TAG, e.toString());
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, "img_decode_fail");
        } catch (Exception e) {
            SmpLog.e(TAG, e.toString());
            displayFail(FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("extra_clear", false)) {
            SmpLog.d(TAG, "the activity is started to clear popup");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // On a first display, Back sends the delete intent only while no other result has been
        // sent. On a repeat display it always sends it. The flag is cleared so onDestroy does not
        // also report no action.
        if (mSendFeedbackWhenDestroy || !mIsFirstDisplay) {
            mSendFeedbackWhenDestroy = false;
            sendBroadcast(DisplayManager.getDeleteIntent(this, mMid, "2", mDisplayId));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        SmpLog.d(TAG, "onDestroy");
        mPopupInflater = null;
        if (mSendFeedbackWhenDestroy) {
            PopupDisplayManager.broadcastNoActionResult(this, mMid);
        }
        // The stored id is reset only if it still names this popup, so a newer popup's id is left
        // alone.
        if (mDisplayId == PopupDisplayManager.getCurrentDisplayID(getApplicationContext())) {
            PopupDisplayManager.setCurrentDisplayID(getApplicationContext(), -1);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPopupInflater != null) {
            mPopupInflater.onConfigurationChnaged();
        }
    }

    @Override
    public void onClickButton(ArrayList<Bundle> links) {
        // The flag is cleared before finish() so that onDestroy does not add a no-action result
        // after the click.
        mSendFeedbackWhenDestroy = false;
        sendBroadcast(DisplayManager.getClickIntent(this, mMid, links));
        finish();
    }

    @Override
    public void onClickCloseButton() {
        mSendFeedbackWhenDestroy = false;
        sendBroadcast(DisplayManager.getDeleteIntent(this, mMid, "2", mDisplayId));
        finish();
    }

    @Override
    public void displaySuccess(Bundle response) {
        // Records this popup as the current display, which onDestroy later resets if it still
        // matches.
        PopupDisplayManager.setCurrentDisplayID(getApplicationContext(), mDisplayId);
        PopupDisplayManager.broadcastSuccessResult(getApplicationContext(), mMid, mClearTime, mIsFirstDisplay);
        String[] linkUri = null;
        CharSequence message = null;
        // With a null response, the link URIs and body text are broadcast as null.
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
        // A repeat display sends no failure result. Either way the flag is cleared so that
        // finishing does not also report no action.
        if (mIsFirstDisplay) {
            PopupDisplayManager.broadcastFailResult(getApplicationContext(), mMid, event, detail);
        }
        mSendFeedbackWhenDestroy = false;
        finish();
    }

    @Override
    public void displayFailButRetry() {
        PopupDisplayManager.broadcastFailButRetryResult(getApplicationContext(), mMid, mIsFirstDisplay);
        mSendFeedbackWhenDestroy = false;
        finish();
    }

    @Override
    public void bgOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void bgOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Compares the event's x and y with the decor view's hit rectangle. A touch outside it
        // returns false and is not dispatched to the window's views.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
