/*
 * Handles the negative button of the back-press dialog by only writing a log line; nothing else
 * happens.
 */
package app.payment2;

import android.content.DialogInterface;

public final class GatewayBackDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.slf4j.helpers.CommonHelpers.logInfo("[PaymentGatewayActivity] onBackPressed, negative button");
    }
}
