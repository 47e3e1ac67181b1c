package app.payment2;

import android.app.Activity;
import android.content.ServiceConnection;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;

import org.slf4j.helpers.CommonHelpers;

/**
 * The timers and the cancel of a card screen, by kind: 0 the page did not load in time (network
 * error dialog, whose OK ends the screen with an error), 1 the page cancelled (result 2), 2 the
 * card-manage service did not connect in time (the binding is dropped and the screen ends with an
 * error).
 */
public abstract class ScreenTimeoutTask implements Runnable {
    public final Activity activity;
    public final int kind;

    protected ScreenTimeoutTask(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** The screen's page view, or null before it is set up. */
    protected abstract WebView webView();

    /** The screen's binding to the card-manage service, or null if it has none. */
    protected abstract ServiceConnection connection();

    @Override
    public final void run() {
        CommonHelpers.logInfo("[" + activity.getClass().getSimpleName() + "] timeout task " + kind);
        if (activity.isFinishing()) {
            return;
        }
        switch (kind) {
            case 0:
                BaseActivity.showErrorDialog(activity, activity.getString(R.string.dream_ph_pheader_cant_connect_to_network),
                        activity.getString(R.string.mids_ph_pop_check_your_network_settings_and_try_again), webView());
                return;
            case 1:
                activity.setResult(2);
                activity.finish();
                return;
            default:
                if (connection() != null) {
                    try {
                        activity.getApplicationContext().unbindService(connection());
                    } catch (IllegalArgumentException e) {
                        CommonHelpers.logInfo("[" + activity.getClass().getSimpleName() + "] service was not bound");
                    }
                }
                BaseActivity.sendErrorMessage(activity, "0001", "card service not connected");
                return;
        }
    }
}
