package app.payment2;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The OK button of a screen's closing dialog: kind 0 just closes the screen, kind 1 closes it as
 * cancelled (result 2).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public DialogClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            activity.setResult(2);
        }
        activity.finish();
    }
}
