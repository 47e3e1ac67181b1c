/*
 * Turns broadcasts from the system, the SMP SDK and this app into work for the push flow. For each
 * recognized action the switch picks one Runnable, and that Runnable is queued on the shared
 * PushEventExecutor. Boot completion and replacement of this package each queue two tasks: an SMP
 * initialization first, then the task for that action. A push-token change and the update-check
 * action do their work inline and leave requestTask null. Unknown actions match no case and queue
 * nothing.
 */
package com.sec.android.app.billing.unifiedpayment.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sec.android.app.billing.unifiedpayment.activity.UpdateActivity;
import com.sec.android.app.billing.unifiedpayment.push.PushEventExecutor;
import com.sec.android.app.billing.unifiedpayment.push.task.AccountInfoTask;
import com.sec.android.app.billing.unifiedpayment.push.task.PackageReplaceTask;
import com.sec.android.app.billing.unifiedpayment.push.task.PushMessageHandler;
import com.sec.android.app.billing.unifiedpayment.push.task.SMPInitializeTask;
import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.util.BillingLogger;

public class BillingSmpEventReceiver extends BroadcastReceiver {

    /**
     * Action carried by the PendingIntent of the payment notification that PushMessageHandler
     * posts; the switch below answers it by opening UpdateActivity.
     */
    public static final String MDE_START_UPDATE_CHECK = "com.sec.android.app.billing.mde.MDE_START_UPDATE_CHECK";
    /**
     * Action broadcast by PackageReplaceTask once an update completes; the switch below routes it
     * to PushMessageHandler's Intent constructor, which fetches payment data.
     */
    public static final String MDE_GET_PAYMENTINFO = "com.sec.android.app.billing.mde.MDE_GET_PAYMENTINFO";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A switch on a null String throws NullPointerException, so a null intent and a blank
        // action both stop here.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            BillingLogger.e("[BillingSmpEventReceiver] Intent is null");
            return;
        }

        String action = intent.getAction();
        BillingLogger.e("[BillingSmpEventReceiver] Action : " + action);

        // SMP is started first on the same executor, so the push token exists when the account
        // and push registration tasks below read it.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            PushEventExecutor.getInstance().execute(new SMPInitializeTask(context.getApplicationContext()));
        }

        Runnable requestTask = null;
        switch (action) {
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                requestTask = new PackageReplaceTask(context);
                break;
            case "com.samsung.android.sdk.smp.smpInitializeResult":
                // This instance is built from the result intent, unlike the boot-time instance
                // above, which is built from the application context.
                requestTask = new SMPInitializeTask(intent);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                // The arguments set registerPush to true and ignoreRegHistory to false, so
                // AccountInfoTask stops if the stored "MDE_PUSH_REG" flag is already "Y".
                requestTask = new AccountInfoTask(context.getApplicationContext(), true, false);
                break;
            case MDE_GET_PAYMENTINFO:
                requestTask = new PushMessageHandler(context.getApplicationContext(), intent);
                break;
            case "com.samsung.android.sdk.smp.pushTokenChanged":
                BillingLogger.e("FCM token changed");
                String registered = CommonHelpers.getStringPreference(context.getApplicationContext(), "NAME_CACHE_DATA", "MDE_PUSH_REG");
                // Only a device already recorded as registered re-registers. The flag is reset to
                // "N" and the task is queued here directly, so requestTask stays null for this
                // action.
                if (!TextUtils.isEmpty(registered) && TextUtils.equals(registered, "Y")) {
                    CommonHelpers.setStringPreference(context.getApplicationContext(), "NAME_CACHE_DATA", "MDE_PUSH_REG", "N");
                    PushEventExecutor.getInstance().execute(new AccountInfoTask(context.getApplicationContext(), true, true));
                }
                break;
            case MDE_START_UPDATE_CHECK:
                Intent updateIntent = new Intent(context, UpdateActivity.class);
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // context, which is not an activity.
                context.startActivity(updateIntent);
                break;
        }

        // Actions handled inline or not matched reach this point with requestTask still null.
        if (requestTask != null) {
            PushEventExecutor.getInstance().execute(requestTask);
        }
    }
}
