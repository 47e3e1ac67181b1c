/*
 * Supplies the card list screen's page view and service binding to the shared timeout and cancel
 * logic in ScreenTimeoutTask. The page view is used by the network error dialog, and the binding
 * is the one dropped when the card service does not connect in time.
 */
package app.payment2;

import android.content.ServiceConnection;
import android.webkit.WebView;

import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;

/**
 * The timers and cancel of the card list screen (see ScreenTimeoutTask).
 */
public final class CardRetrieveTimeoutTask extends ScreenTimeoutTask {
    public CardRetrieveTimeoutTask(CreditCardRetrieveActivity activity, int kind) {
        super(activity, kind);
    }

    @Override
    protected WebView webView() {
        return ((CreditCardRetrieveActivity) activity).webView;
    }

    @Override
    protected ServiceConnection connection() {
        // A null binding makes the connect timeout skip the unbind and go straight to the error
        // result.
        return ((CreditCardRetrieveActivity) activity).serviceConnection;
    }
}
