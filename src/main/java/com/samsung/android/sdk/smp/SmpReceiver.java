/*
 * Routes SDK broadcasts by intent action: task alarms are rebuilt into an STask from their extras
 * and dispatched to the service, marketing notification clicks, button clicks and clears go to
 * UserActionLauncher, display results go to DisplayResultHandler, and boot completion goes to
 * SmpInterfaceImpl. Any other action is ignored, as is a null context or intent.
 */
package com.samsung.android.sdk.smp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.display.DisplayResultHandler;
import com.samsung.android.sdk.smp.interfaceimpl.SmpInterfaceImpl;
import com.samsung.android.sdk.smp.marketing.UserActionLauncher;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

public class SmpReceiver extends BroadcastReceiver {

    private static final String TAG = SmpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null) {
            SmpLog.e(TAG, "context is null");
            return;
        }

        if (intent == null) {
            SmpLog.e(TAG, "intent is null");
            return;
        }

        SmpLog.i(TAG, "onReceive");

        // An alarm with no extras is dropped without dispatching anything.
        if ("com.samsung.android.sdk.smp.TASK_ALARM".equals(intent.getAction())) {
            Bundle b = intent.getExtras();
            if (b != null) {
                STaskDispatcher.dispatchOnService(context, STask.fromBundle(b));
            }
        } else if ("com.samsung.android.sdk.smp.MARKETING_CLICK".equals(intent.getAction())) {
            UserActionLauncher.onClick(context, intent);
        } else if ("com.samsung.android.sdk.smp.MARKETING_BUTTON_1_CLICK".equals(intent.getAction())
                || "com.samsung.android.sdk.smp.MARKETING_BUTTON_2_CLICK".equals(intent.getAction())
                || "com.samsung.android.sdk.smp.MARKETING_BUTTON_3_CLICK".equals(intent.getAction())) {
            // All three button actions share one handler, which receives the whole intent, action
            // included.
            UserActionLauncher.onClickNotificationButton(context, intent);
        } else if ("com.samsung.android.sdk.smp.MARKETING_CLEAR".equals(intent.getAction())) {
            UserActionLauncher.onClear(context, intent);
        } else if ("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT".equals(intent.getAction())) {
            // Only the extras are passed on here, and they may be null.
            DisplayResultHandler.handlePopupDisplayResult(context, intent.getExtras());
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SmpInterfaceImpl.bootCompleted(context);
        }
    }
}
