/*
 * Handles a deactivate broadcast by marking the SDK deactivated in preferences. When an id is
 * stored, it also dispatches a DEACTIVATE task. It acts only when
 * DeviceInfoUtil.isSamsungPushService accepts the context, and any other action is ignored.
 */
package com.samsung.android.sdk.smp.spsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

public class SpsReceiver extends BroadcastReceiver {

    private static final String TAG = SpsReceiver.class.getSimpleName();

    private static final String ACTION_DEACTIVATE = "com.samsung.android.sdk.smp.DEACTIVATE";

    private void deactivateSmp(Context context) {
        SmpLog.hi(TAG, "deactivate smp");
        PrefManager prefManager = PrefManager.getInstance(context);

        // With no stored id, only the preference flag is touched and no task is dispatched. A
        // repeat broadcast after that just logs.
        if (TextUtils.isEmpty(prefManager.getSmpID())) {
            if (prefManager.isSmpDeactivated()) {
                SmpLog.hi(TAG, "smp is already deactivated. finish deactivation");
            } else {
                SmpLog.hi(TAG, "smp has never been initialized. finish deactivation");
                // even if smp was not initialized before, also recognize it as deactivation success
                prefManager.deactivateSmp(true);
            }
            return;
        }

        // The flag is written before the task is dispatched, so it is already set by the time the
        // task is handed off.
        prefManager.deactivateSmp(true);

        STask task = new STask(STask.CommonAction.DEACTIVATE, null);
        STaskDispatcher.dispatchOnService(context, task);
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (context == null) {
            SmpLog.e(TAG, "onReceive. context is null");
            return;
        }

        if (intent == null) {
            SmpLog.e(TAG, "onReceive. intent is null");
            return;
        }

        // In any other package that declares this receiver, the broadcast has no effect.
        if (!DeviceInfoUtil.isSamsungPushService(context)) {
            SmpLog.e(TAG, "onReceive. This receiver is only for spp. pkg : " + context.getPackageName());
            return;
        }

        if (ACTION_DEACTIVATE.equals(intent.getAction())) {
            deactivateSmp(context);
        }

    }
}
