/*
 * Shows a bottom-anchored, dimmed message dialog with a title, a message whose links are
 * clickable, an OK button and an optional cancel button. The caller fills the public fields before
 * the fragment is shown, and onCreateDialog reads them once to build the view. Button clicks and
 * cancellation go through DismissAction, which reports a Dialog button constant to the listener.
 * The window width is a resource-defined fraction of the screen width, applied in onResume and
 * again on configuration changes.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.payment.util.PaymentUtil;
import com.sec.android.app.billing.R;

public final class BaseDialogFragment extends DialogFragment
        implements View.OnClickListener {

    public String title;

    public CharSequence message;

    /**
     * Empty strings mean unset: an empty okText falls back to the platform OK label, and an empty
     * cancelText hides the cancel button.
     */
    public String okText = "";
    public String cancelText = "";

    /**
     * DismissAction calls this on cancel and on either button, so it must be assigned before the
     * dialog can be clicked or cancelled.
     */
    public DialogClickListener listener = null;

    /**
     * Last computed window width in pixels, refreshed by onResume and onConfigurationChanged.
     */
    public int dialogWidth;

    /**
     * Multiplies the current screen width by a fraction stored in a resource and read as a float
     * through TypedValue; for example, 1080 px at 0.9 gives 972, and the int cast truncates any
     * remainder.
     */
    public final int computeDialogWidth() {
        final TypedValue value = new TypedValue();
        this.getResources().getValue(R.integer.dialog_width_percentage, value, true);
        final float ratio = value.getFloat();
        final int dialogWidth =
                (int) (getResources().getDisplayMetrics().widthPixels * ratio);
        Log.i("BaseDialogFragment", "Ratio: " + ratio + ", DialogWidth: " + dialogWidth);
        return dialogWidth;
    }

    /**
     * Returns null instead of a fragment when the activity is finishing or destroyed, so callers
     * must check the result before showing it.
     */
    public static BaseDialogFragment create(final Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.e("BaseDialogFragment", "Activity has been destroyed.");
            return null;
        }
        return new BaseDialogFragment();
    }

    /**
     * Null or empty text is ignored and the previous value is kept; setMessage and setTitle follow
     * the same rule.
     */
    public void setOkText(final String text) {
        if (!TextUtils.isEmpty(text)) {
            this.okText = text;
        }
    }

    public void setMessage(final CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    public void setTitle(final String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Reached through the back key or another cancel; outside touches can't cancel because
        // onCreateDialog disables them. Code 0 reports BUTTON_NEGATIVE.
        new DismissAction(this, 0).run();
    }

    @Override
    public void onClick(final View view) {
        Runnable action = null;
        // The listener is notified first, then the dialog is dismissed for every clicked view,
        // including an unrecognized one.
        if (view.getId() == R.id.dialog_ok_btn) {
            action = new DismissAction(this, 1);
            action.run();
        } else if (view.getId() == R.id.dialog_cancel_btn) {
            action = new DismissAction(this, 2);
            action.run();
        } else {
            Log.w("BaseDialogFragment", "onClick: INVALID");
        }
        this.dismiss();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.i("BaseDialogFragment", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Screen width changes on rotation, so the width is recomputed and reapplied to the
        // existing window.
        dialogWidth = computeDialogWidth();

        getDialog().getWindow().setLayout(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Log.i("BaseDialogFragment", "onCreateDialog");

        final View v;
        // The dark layout is used only from API 23 on and when PaymentUtil reports night mode;
        // older versions always get the light layout.
        if (Build.VERSION.SDK_INT >= 23 && PaymentUtil.isNightMode(getContext())) {
            v = getActivity().getLayoutInflater().inflate(R.layout.iap_dialog_dark, null);
        } else {
            v = getActivity().getLayoutInflater().inflate(R.layout.iap_dialog_light, null);
        }

        ((TextView) v.findViewById(R.id.dialog_title)).setText(title);

        ((TextView) v.findViewById(R.id.dialog_message)).setText(message);
        ((TextView) v.findViewById(R.id.dialog_message)).setLinksClickable(true);
        ((TextView) v.findViewById(R.id.dialog_message)).setMovementMethod(LinkMovementMethod.getInstance());

        if (TextUtils.isEmpty(okText)) {
            ((Button) v.findViewById(R.id.dialog_ok_btn)).setText(android.R.string.ok);
        } else {
            ((Button) v.findViewById(R.id.dialog_ok_btn)).setText(okText);
        }
        v.findViewById(R.id.dialog_ok_btn).setOnClickListener(this);

        // Without cancel text, the button and its padding are both removed, leaving OK alone.
        // Otherwise both are shown and the button routes clicks to this fragment.
        if (TextUtils.isEmpty(cancelText)) {
            v.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_btn_padding).setVisibility(View.GONE);
        } else {
            ((Button) v.findViewById(R.id.dialog_cancel_btn)).setText(cancelText);
            v.findViewById(R.id.dialog_cancel_btn).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
            v.findViewById(R.id.dialog_btn_padding).setVisibility(View.VISIBLE);
        }

        // The width is not set here; onResume applies it once the dialog exists.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_DialogTransparent);
        dialog.setContentView(v);
        // The back key can still cancel, which ends in onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final TypedValue value = new TypedValue();
        // The dim amount follows the same API 23 and night-mode rule as the layout choice.
        if (Build.VERSION.SDK_INT >= 23 && PaymentUtil.isNightMode(getContext())) {
            this.getResources().getValue(R.integer.dim_dark, value, true);
        } else {
            this.getResources().getValue(R.integer.dim_light, value, true);
        }
        dialog.getWindow().setDimAmount(value.getFloat());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        /* Clear the dismiss message of a retained dialog before its view goes away. */
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, covering the first show as well as returns from the background.
        dialogWidth = computeDialogWidth();

        getDialog().getWindow().setLayout(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
