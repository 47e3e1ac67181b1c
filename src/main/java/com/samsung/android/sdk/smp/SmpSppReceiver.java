/*
 * Base receiver for SPP push broadcasts, meant to be extended. Registration-change broadcasts go
 * to onPushRegResult, which checks activation state and app id, then reports success, failure or
 * app-id deactivation to PushHelper. Every other broadcast is handed with its extras to
 * PushMsgHandler, together with a callback object that forwards to the overridable hooks
 * isMarketingDisplayEnabled and marketingMessageReceived and to the abstract messageReceived.
 */
package com.samsung.android.sdk.smp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.push.PushHelper;
import com.samsung.android.sdk.smp.push.PushMsgHandler;

public abstract class SmpSppReceiver extends BroadcastReceiver {

    private static final String TAG = SmpSppReceiver.class.getSimpleName();

    /**
     * Called through the PushMsgHandler callback, with the application context and the original
     * intent.
     */
    public abstract void messageReceived(Context context, Intent intent);

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (context == null) {
            SmpLog.e(TAG, "context is null");
            return;
        }
        if (intent == null) {
            SmpLog.e(TAG, "intent is null");
            return;
        }

        // The application context is used for all further handling, including the context that
        // messageReceived receives.
        final Context applicationContext = context.getApplicationContext();

        if ("com.sec.spp.RegistrationChangedAction".equals(intent.getAction())) {
            this.onPushRegResult(applicationContext, intent);
        } else {
            PushMsgHandler.ISmpPushInterface iSmpPush = new PushMsgHandler.ISmpPushInterface() {
                @Override
                public boolean isMarketingDisplayEnabledImpl(String extra) {
                    return isMarketingDisplayEnabled(extra);
                }

                @Override
                public void marketingMessageReceivedImpl(String data, String extra) {
                    marketingMessageReceived(data, extra);
                }

                @Override
                public void generalMessageReceivedImpl() {
                    messageReceived(applicationContext, intent);
                }
            };
            new PushMsgHandler().handleSPPMessage(applicationContext, intent.getExtras(), iSmpPush);
        }
    }

    /**
     * By default every marketing message may be displayed; a subclass can override this to decide
     * by the extra value.
     */
    protected boolean isMarketingDisplayEnabled(String extraValue) {
        return true;
    }

    /**
     * Does nothing by default; a subclass overrides it to receive marketing message data.
     */
    protected void marketingMessageReceived(String data, String extraValue) {
    }


    /**
     * Nothing happens while SMP is deactivated or when the broadcast's app id differs from the
     * configured one. Status 0 means success unless the error is 4017; status 1 reports failure
     * with the error code; status 2 with error 4017, like status 0 with 4017, falls through to the
     * deactivation handler; any other combination is ignored.
     */
    private void onPushRegResult(Context context, Intent intent) {

        if (PrefManager.getInstance(context).isSmpDeactivated()) {
            SmpLog.hi(TAG, "onPushRegResult. smp is deactivated. do nothing");
            return;
        }

        String initSppAppId = InitOptionsHolder.getInstance().getSppAppId(context);
        String sppAppId = intent.getStringExtra("appId");

        if (initSppAppId == null || !initSppAppId.equals(sppAppId)) {
            SmpLog.w(TAG, "onPushRegResult. appid not matched");
            return;
        }

        // Missing extras default to error 1000 and status 1, so a broadcast with no status is
        // reported as failure code "1000".
        int errorCode = intent.getIntExtra("Error", 1000);
        int status = intent.getIntExtra("com.sec.spp.Status", 1);

        if (status == 0) {
            if (errorCode != 4017) {
                String regId = intent.getStringExtra("RegistrationID");
                // An empty or missing token is reported as failure SMP_5003 rather than as
                // success.
                if (TextUtils.isEmpty(regId)) {
                    PushHelper.handlePushRegistrationFail(
                            context, "spp", "SMP_5003", "SPP error. SPP Token is empty");
                } else {
                    PushHelper.handlePushRegistrationSuccess(context, "spp", regId);
                }
                return;
            }
        } else if (status == 1) {
            PushHelper.handlePushRegistrationFail(context, "spp", errorCode + "", "");
            return;
        } else if (status != 2 || errorCode != 4017) {
            return;
        }

        // Error 4017 means the SPP app id was deactivated
        PushHelper.handleSppDeactivateEvent(context);
    }

}
