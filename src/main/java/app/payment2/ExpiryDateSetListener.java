/*
 * Passes a date chosen in a card screen's date picker into that screen's page by calling a
 * JavaScript function through its WebView.
 */
package app.payment2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;

import org.slf4j.helpers.CommonHelpers;

/**
 * Hands the date picked in a card screen's date picker (kind 0 registration, 1 guest) to its
 * page, as year, 1-based two-digit month and day.
 */
public final class ExpiryDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Activity activity;
    public final int kind;

    public ExpiryDateSetListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The cast follows kind, so a kind 0 listener must be built with a registration screen and
        // any other kind with a guest screen, or a ClassCastException follows.
        WebView webView = kind == 0 ? ((CreditCardRegisterActivity) activity).webView
                : ((GuestCreditCardRegisterActivity) activity).webView;
        // DatePicker months start at 0, hence month + 1; a month index of 2 and a day of 5 are
        // sent as '03' and '05', each quoted as a JavaScript string argument.
        String date = "'" + year + "', '" + String.format("%02d", month + 1) + "', '" + String.format("%02d", dayOfMonth) + "'";
        CommonHelpers.logInfo("[ExpiryDateSetListener] onDateSet " + date);
        // If the page view is not set up yet, the date is only logged and then dropped.
        if (webView != null) {
            webView.loadUrl("javascript:window.android.datePickerResult(" + date + ")");
        }
    }
}
