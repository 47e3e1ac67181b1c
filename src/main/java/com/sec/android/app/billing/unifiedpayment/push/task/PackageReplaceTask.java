/*
 * Runs after this package is replaced. It first tells the SMP SDK that the app was updated. If the
 * device is already registered for push, a pending restart is finished; otherwise AccountInfoTask
 * is queued to register. When "MDE_PUSH_RESTART" is "Y", one MDE_GET_PAYMENTINFO broadcast is sent
 * and the flag is then cleared, so the next update does not resend it.
 */
package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.Smp;
import com.samsung.android.sdk.smp.SmpException;
import com.sec.android.app.billing.unifiedpayment.push.PushEventExecutor;
import com.sec.android.app.billing.unifiedpayment.push.receiver.BillingSmpEventReceiver;
import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.util.BillingLogger;

public class PackageReplaceTask implements Runnable {

    private Context mContext;

    public PackageReplaceTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        BillingLogger.e("[PackageReplaceTask run]");

        try {
            // A NullArgumentException is logged and the task goes on, so the registration check
            // below still runs.
            Smp.appUpdated(mContext);
        } catch (SmpException.NullArgumentException e) {
            BillingLogger.i("[PackageReplaceTask] run, SmpException.NullArgumentException");
            e.printStackTrace();
        }

        String registered = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REG");
        if (!TextUtils.isEmpty(registered) && TextUtils.equals(registered, "Y")) {
            BillingLogger.e("[PackageReplaceTask] Already registered");

            String restart = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_RESTART");
            if ("Y".equalsIgnoreCase(restart)) {
                BillingLogger.e("[PackageReplaceTask] MDE update complete so reStart apk");
                // The intent names its component explicitly, so only BillingSmpEventReceiver gets
                // it; that receiver hands it to PushMessageHandler.
                Intent intent = new Intent(mContext, BillingSmpEventReceiver.class);
                intent.setAction(BillingSmpEventReceiver.MDE_GET_PAYMENTINFO);
                mContext.sendBroadcast(intent);

                // The flag is cleared to an empty string, which fails the "Y" test on the next
                // update.
                CommonHelpers.setStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_RESTART", "");
            }
            return;
        }

        // Not registered yet: queue a registration that honours the stored history
        // (ignoreRegHistory is false).
        PushEventExecutor.getInstance().execute(new AccountInfoTask(mContext, true, false));
    }
}
