/*
 * Carries one dialog outcome from CustomDialogFragment to its listener: run logs the outcome and,
 * if the fragment's listener is set, reports BUTTON_POSITIVE for OK and BUTTON_NEGATIVE for
 * cancellation or the cancel button.
 */
package app.dialog;

import android.content.DialogInterface;

import org.slf4j.helpers.CommonHelpers;

import app.payment.PaymentCallbacks;

public final class DialogResultRunnable implements Runnable {

    // 0: dialog cancelled, 1: OK button, anything else: cancel button
    public final int                                        action;
    /**
     * The listener is read from this fragment when run executes, not at construction, so the
     * listener set at that moment is used.
     */
    public final CustomDialogFragment                       fragment;

    @Override
    public final void run() {
        // Example: action 2 falls to default and reports BUTTON_NEGATIVE, the same code as action
        // 0, so only the log line tells cancellation from the cancel button.
        switch (this.action) {
            case 0:
                CommonHelpers.logInfo("[CustomDialogFragment] onCancel");
                PaymentCallbacks listener = this.fragment.listener;
                if (listener != null) {
                    listener.onUpdateDialogClick(DialogInterface.BUTTON_NEGATIVE);
                    return;
                }
                return;
            case 1:
                CommonHelpers.logInfo("[CustomDialogFragment] onClick: OK");
                if (this.fragment.listener != null) {
                    this.fragment.listener.onUpdateDialogClick(DialogInterface.BUTTON_POSITIVE);
                }
                return;
            default:
                CommonHelpers.logInfo("[CustomDialogFragment] onClick: CANCEL");
                if (this.fragment.listener != null) {
                    this.fragment.listener.onUpdateDialogClick(DialogInterface.BUTTON_NEGATIVE);
                }
                return;
        }
    }

    public DialogResultRunnable (CustomDialogFragment customDialogFragment,
                          int action) {

        this.action = action;
        this.fragment = customDialogFragment;

    }

}
