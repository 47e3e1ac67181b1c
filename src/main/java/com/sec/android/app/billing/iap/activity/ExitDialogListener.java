package com.sec.android.app.billing.iap.activity;

import app.dialog2.DialogClickListener;

import java.util.HashMap;

/**
 * Dialog handler passed to the update installer. -2 ends the activity with result code 1, -1
 * restarts the payment, and any other value does nothing.
 */
public final class ExitDialogListener
        implements DialogClickListener {

    public final PaymentMethodListActivity activity;

    public ExitDialogListener(PaymentMethodListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int which) {
        if (which == -2) {

            HashMap requestCounts = PaymentMethodListActivity.activeRequestCounts;
            activity.finishWithResult(
                    activity, 1, null, "PaymentMethodListActivity");
        } else if (which == -1) {
            HashMap requestCounts = PaymentMethodListActivity.activeRequestCounts;
            activity.runPaymentProcess();
        }
    }
}
