/*
 * Broadcast receiver that only logs the action of each received intent and changes no state.
 */
package com.sec.android.app.billing.unifiedpayment.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.helpers.CommonHelpers;

public class AccountReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // getAction may return null, in which case string concatenation logs the word null.
        CommonHelpers.logInfo("[AccountReceiver] " + intent.getAction());
    }
}
