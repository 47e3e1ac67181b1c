/*
 * Builds a dimmed, bottom-anchored dialog with a title, a message whose links can be clicked, an
 * OK button and an optional cancel button, and reports the user's choice to a PaymentCallbacks
 * listener. The caller fills the public label, text and listener fields before the dialog is
 * created, because onCreateDialog reads them through initialComponent. It picks the light or dark
 * layout and dim amount from the API level and the dark-mode check. Clicks and cancellation go
 * through DialogResultRunnable to the listener. Width is recomputed as a share of the screen on
 * resume and on configuration change, where colours also follow the new night mode.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import org.slf4j.helpers.CommonHelpers;

import app.payment.PaymentCallbacks;

public final class CustomDialogFragment
        extends DialogFragment
        implements View.OnClickListener {

    public static final int DEFAULT_FLAG = 0;

    /**
     * An empty OK label falls back to the platform OK string, and an empty cancel label hides the
     * cancel button and its separator; with a null listener, choices are only logged.
     */
    public  String          okLabel       = "";
    public  String          cancelLabel   = "";
    public  PaymentCallbacks listener      = null;
    public  String         titleText;
    public  CharSequence   messageText;
    /**
     * Pixel width last applied to the window, always paired with a wrap-content height.
     */
    public  int            dialogWidth;
    public  Button         okButton;
    public  Button         cancelButton;
    public  LinearLayout   rootLayout;
    public  TextView       titleView;
    public  TextView       messageView;
    public  ImageView      paddingView;

    /**
     * Needs a view inflated from a layout that has every one of these ids, since each lookup is
     * used without a null check.
     */
    private void initialComponent(View dialogView) {

        rootLayout = (LinearLayout) dialogView.findViewById(R.id.llRoot);
        titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
        messageView = (TextView) dialogView.findViewById(R.id.tvMessage);
        okButton = (Button) dialogView.findViewById(R.id.btnDialogOk);
        cancelButton = (Button) dialogView.findViewById(R.id.btnDialogCancel);
        paddingView = (ImageView) dialogView.findViewById(R.id.ivDialogBtnPadding);
        titleView.setText(titleText);
        messageView.setText(messageText);
        messageView.setLinksClickable(true);
        // messageText is a CharSequence, so link spans in it survive, and this movement method
        // lets taps on them reach the links.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        aspectDialogLayout();
        aspectDialogButtons();
    }

    private void aspectDialogLayout() {

        if (TextUtils.isEmpty(okLabel)) {
            okButton.setText(android.R.string.ok);
        } else {
            okButton.setText(okLabel);
        }
        okButton.setOnClickListener(this);
        // When cancelLabel is empty, the method returns before registering the cancel click
        // listener, so only OK can produce a click result.
        if (TextUtils.isEmpty(cancelLabel)) {
            cancelButton.setVisibility(View.GONE);
            paddingView.setVisibility(View.GONE);
            return;
        }
        cancelButton.setText(cancelLabel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        paddingView.setVisibility(View.VISIBLE);
    }

    private void aspectDialogButtons() {

        // Applies to the cancel button even when it is hidden, so showing it later keeps the same
        // text metrics.
        okButton.setIncludeFontPadding(false);
        cancelButton.setIncludeFontPadding(false);
    }

    // Dialog width as a configured fraction of the screen width
    public final int computeDialogWidth() {

        TypedValue outValue = new TypedValue();
        // Passing true resolves resource references, and getFloat requires the resource to hold a
        // float value rather than a plain integer.
        getResources().getValue(R.integer.dialog_width_percentage, outValue, true);
        float screenWidthPercentage = outValue.getFloat();
        int screenWidthSize = getResources().getDisplayMetrics().widthPixels;
        // The cast truncates: with a 1080 px screen and a ratio of 0.95, this gives 1026.0, so
        // 1026; with 1079 px it gives 1025.05, so 1025.
        int returnValue = (int) (((float) screenWidthSize) * screenWidthPercentage);
        CommonHelpers.logInfo("[CustomDialogFragment] Ratio: " + screenWidthPercentage + ", DialogWidth: "
                          + returnValue);
        return returnValue;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Reached by back-key style cancellation only, because touches outside are disabled in
        // onCreateDialog. Action 0 reports BUTTON_NEGATIVE, and no dismiss is needed since a
        // cancelled dialog closes itself.
        new DialogResultRunnable(this, 0).run();
    }

    @Override
    public void onClick(View v) {

        // OK maps to action 1 and cancel to action 2, and both run synchronously before dismiss.
        if (v.getId() == R.id.btnDialogOk) {
            new DialogResultRunnable(this, 1).run();
        } else if (v.getId() == R.id.btnDialogCancel) {
            new DialogResultRunnable(this, 2).run();
        } else {
            CommonHelpers.logInfo("[CustomDialogFragment] onClick: INVALID");
        }
        // Runs after every branch, including the unknown-view one, so any click closes the dialog
        // once the listener has been told.
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        CommonHelpers.logInfo("[CustomDialogFragment] onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        dialogWidth = computeDialogWidth();
        // -2 is WRAP_CONTENT, so only the width is fixed and the height follows the content.
        getDialog().getWindow().setLayout(dialogWidth, -2);
        // An undefined night mode leaves the colours unchanged.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            // Colours are reapplied to the existing views instead of reinflating, so the text and
            // labels set in initialComponent are kept.
            case Configuration.UI_MODE_NIGHT_NO: {
                CommonHelpers.logInfo("[CustomDialogFragment] currentNightMode : UI_MODE_NIGHT_NO");
                rootLayout.setBackground(getResources().getDrawable(R.drawable.custom_dialog_radius_light));
                titleView.setTextColor(getResources().getColor(R.color.dialog_title));
                messageView.setTextColor(getResources().getColor(R.color.dialog_message));
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_text));
                cancelButton.setTextColor(getResources().getColor(R.color.dialog_button_text));
                paddingView.setImageDrawable(getResources().getDrawable(R.color.dialog_button_separation_color));
                return;
            }
            case Configuration.UI_MODE_NIGHT_YES: {
                CommonHelpers.logInfo("[CustomDialogFragment] currentNightMode : UI_MODE_NIGHT_YES");
                rootLayout.setBackground(getResources().getDrawable(R.drawable.custom_dialog_radius_dark));
                titleView.setTextColor(getResources().getColor(R.color.dialog_title_dark));
                messageView.setTextColor(getResources().getColor(R.color.dialog_message_dark));
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_text_dark));
                cancelButton.setTextColor(getResources().getColor(R.color.dialog_button_text_dark));
                paddingView.setImageDrawable(getResources().getDrawable(R.color.dialog_button_separation_color_dark));
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CommonHelpers.logInfo("[CustomDialogFragment] onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CommonHelpers.logInfo("[CustomDialogFragment] onCreateDialog");
        View v = null;
        // Below API 23 the light layout is always used, whatever isDarkMode would say.
        if (Build.VERSION.SDK_INT < 23 || !CommonUtil.isDarkMode(getContext())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.custom_dialog_light, null);
        } else {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.custom_dialog_dark, null);
        }
        // Must run before setContentView and after the public fields are set, since it copies
        // their values into the views.
        initialComponent(v);
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialogTransparent);
        dialog.setContentView(v);
        // Outside touches don't cancel, so onCancel comes only from other cancel paths such as the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        // No width is set here; onResume applies it once the window is shown.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TypedValue outValue = new TypedValue();
        // Same condition as the layout choice, so the dim amount always matches the inflated
        // theme.
        if (Build.VERSION.SDK_INT < 23 || !CommonUtil.isDarkMode(getContext())) {
            getResources().getValue(R.integer.dim_light, outValue, true);
        } else {
            getResources().getValue(R.integer.dim_dark, outValue, true);
        }
        dialog.getWindow().setDimAmount(outValue.getFloat());
        return dialog;
    }

    @Override
    public void onDestroyView() {

        CommonHelpers.logInfo("[CustomDialogFragment] onDestroyView");
        // True only when a dialog exists and the instance is retained; clearing the dismiss
        // message stops the dialog from sending it when it is later dismissed.
        if (!(getDialog() == null || !getRetainInstance())) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        CommonHelpers.logInfo("[CustomDialogFragment] onResume");
        super.onResume();
        // Recomputed on every resume, so a screen width change while paused is picked up;
        // onCreateDialog has already run, so getDialog is set.
        dialogWidth = computeDialogWidth();
        getDialog().getWindow().setLayout(dialogWidth, -2);
    }

}
