package app.payment2;

import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

/**
 * The reply of a checkout-id request of the guest card screen, handled on its UI thread: kind 0
 * (the tab's outcome) reads the registered card (CallbackTask 2), kind 1 (the id for a new custom
 * tab) opens the tab (CallbackTask 4). code is the app version sent with the request.
 */
public final class GuestCardRegisterResultCallback implements IRunnableCallback {
    public final GuestCreditCardRegisterActivity activity;
    public final int code;
    public final int kind;

    public GuestCardRegisterResultCallback(GuestCreditCardRegisterActivity activity, int code, int kind) {
        this.activity = activity;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public void onResult(String result, int statusCode) {
        activity.runOnUiThread(new CallbackTask(kind == 0 ? 2 : 4, this, result));
    }
}
