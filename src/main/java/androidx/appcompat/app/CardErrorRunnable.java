package androidx.appcompat.app;

import android.app.Activity;

import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;

/**
 * Ends a card screen (kind 1 registration, 2 list, 3 guest) with the page's error: result 3 with
 * ERROR_ID and ERROR_MESSAGE. Its consumer is one a deferred result is handed to (CallbackTask).
 */
public final class CardErrorRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final String errorId;
    public final String errorMessage;
    public Object consumer;

    public CardErrorRunnable(int kind, Activity activity, String errorId, String errorMessage) {
        this.kind = kind;
        this.activity = activity;
        this.errorId = errorId;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        BaseActivity.sendErrorMessage(activity, errorId, errorMessage);
    }
}
