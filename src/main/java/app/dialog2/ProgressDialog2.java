/*
 * A bottom-anchored progress dialog that the user cannot close, with a night or day layout and
 * dim, sized to a resource fraction of the screen width. Everything is set once in the
 * constructor.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.payment.util.PaymentUtil;
import com.sec.android.app.billing.R;

public final class ProgressDialog2 extends Dialog {

    public ProgressDialog2(final Context context) {
        super(context, R.style.Theme_DialogTransparent);
        setContentView(PaymentUtil.isNightMode(context)
                ? R.layout.iap_progress_dialog_dark : R.layout.iap_progress_dialog_light);
        // Neither the back key nor outside touches close it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);
        final Window win = getWindow();
        final TypedValue value = new TypedValue();
        // The width is computed only here, for example 1080 px at 0.9 gives 972, and is not
        // recomputed on rotation.
        context.getResources().getValue(R.integer.dialog_width_percentage, value, true);
        final float ratio = value.getFloat();
        final int dialogWidth =
                (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
        Log.i("d", "Ratio: " + ratio + ", DialogWidth: " + dialogWidth);
        win.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final TypedValue dimValue = new TypedValue();
        final boolean isNightMode = PaymentUtil.isNightMode(context);
        // Unlike BaseDialogFragment, the layout and dim choice here depend only on night mode,
        // without an API 23 check.
        context.getResources().getValue(
                isNightMode ? R.integer.dim_dark : R.integer.dim_light, dimValue, true);
        getWindow().setDimAmount(dimValue.getFloat());
    }
}
