/*
 * Shows a non-cancelable error alert over the billing layout with one OK button handled by
 * DialogClickListener. The alert's message is a fixed prefix followed by the "Message" extra. The
 * dialog is kept in a field so onDestroy can dismiss it before the window goes away.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import app.payment2.DialogClickListener;

import org.slf4j.helpers.CommonHelpers;

public class DialogActivity extends Activity {

    public AlertDialog dialog = null;

    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setContentView(R.layout.billing_layout);
        CommonHelpers.logInfo("[DialogActivity] onCreate, Message : ");

        // A missing extra yields null, which the concatenation below renders as the text "null".
        String msg = getIntent().getStringExtra("Message");

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        boolean isDarkMode = CommonUtil.isDarkMode(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, isDarkMode ?
                AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.mids_ph_body_samsung_billing_m_application_system_name);
        builder.setMessage("getPaymentERROR  : " + msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mids_ph_button_ok, new DialogClickListener(this, 0));
        dialog = builder.create();

        dialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving the destroyed activity's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
