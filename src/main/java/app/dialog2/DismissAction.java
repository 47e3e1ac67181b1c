/*
 * Turns a numeric code from BaseDialogFragment into a listener callback: 0 means the dialog was
 * cancelled, 1 means OK, and any other value means the cancel button.
 */
package app.dialog2;

import android.app.Dialog;
import android.util.Log;

/**
 * Action which notifies DialogClickListener.
 *
 */
public final class DismissAction implements Runnable {

    /**
     * Any value other than 0 or 1 falls to the default branch.
     */
    public final int code;
    public final BaseDialogFragment fragment;

    public DismissAction(final BaseDialogFragment fragment, final int code) {
        this.code = code;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cancellation and the cancel button both yield BUTTON_NEGATIVE; only the log text
        // differs.
        switch (code) {
            case 0:
                Log.i("BaseDialogFragment", "onCancel");
                this.fragment.listener.onButtonClick(Dialog.BUTTON_NEGATIVE);
                break;
            case 1:
                Log.i("BaseDialogFragment", "onClick: OK");
                this.fragment.listener.onButtonClick(Dialog.BUTTON_POSITIVE);
                break;
            default:
                Log.i("BaseDialogFragment", "onClick: CANCEL");
                this.fragment.listener.onButtonClick(Dialog.BUTTON_NEGATIVE);
                break;
        }
    }
}
