package app.payment2;

import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

/**
 * The reply of a checkout-id request of the card registration screen, handled on its UI thread:
 * kind 0 (the id for a new custom tab) opens the tab (CallbackTask 1), kind 1 (the tab's outcome)
 * reads the registered card (CallbackTask 0). code is the app version sent with the request.
 */
public final class CardRegisterResultCallback implements IRunnableCallback {
    public final CreditCardRegisterActivity activity;
    public final int code;
    public final int kind;

    public CardRegisterResultCallback(CreditCardRegisterActivity activity, int code, int kind) {
        this.activity = activity;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public void onResult(String result, int statusCode) {
        activity.runOnUiThread(new CallbackTask(kind == 0 ? 1 : 0, this, result));
    }
}
