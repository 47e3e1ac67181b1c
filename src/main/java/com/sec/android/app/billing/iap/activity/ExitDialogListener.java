package com.sec.android.app.billing.iap.activity;

import android.content.DialogInterface;

import app.dialog2.DialogClickListener;

/**
 * Dialog handler passed to the update installer. The negative button ends the activity with
 * result code 1, the positive button restarts the payment, and any other value does nothing.
 */
public final class ExitDialogListener
        implements DialogClickListener {

    public final PaymentMethodListActivity activity;

    public ExitDialogListener(PaymentMethodListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {

            activity.finishWithResult(
                    activity, 1, null, "PaymentMethodListActivity");
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.runPaymentProcess();
        }
    }
}
