/*
 * Subclass of the SMP SDK's SPP receiver whose message callback only logs the incoming action; a
 * null intent is logged separately and ignored.
 */
package com.sec.android.app.billing.unifiedpayment.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.smp.SmpSppReceiver;
import com.sec.android.app.billing.util.BillingLogger;

public class BillingSmpSppReceiver extends SmpSppReceiver {

    @Override
    public void messageReceived(Context context, Intent intent) {

        if (intent == null) {
            BillingLogger.e("[BillingSmpSppReceiver] messageReceived, Intent is null");
            return;
        }

        BillingLogger.e("[BillingSmpSppReceiver] messageReceived, Action : " + intent.getAction());
    }
}
