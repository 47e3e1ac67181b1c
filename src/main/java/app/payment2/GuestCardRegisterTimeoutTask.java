package app.payment2;

import android.content.ServiceConnection;
import android.webkit.WebView;

import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;

/**
 * The page timer and cancel of the guest card screen (see ScreenTimeoutTask); it binds no service.
 */
public final class GuestCardRegisterTimeoutTask extends ScreenTimeoutTask {
    public GuestCardRegisterTimeoutTask(GuestCreditCardRegisterActivity activity, int kind) {
        super(activity, kind);
    }

    @Override
    protected WebView webView() {
        return ((GuestCreditCardRegisterActivity) activity).webView;
    }

    @Override
    protected ServiceConnection connection() {
        return null;
    }
}
