/*
 * Handles two broadcast actions and logs any other action. On boot completion it reads the next
 * alarm time from UpdateManager and passes it to UpdateManager.setAlarm. On the custom
 * silent-install action it starts SilentInstallService with that same action.
 */
package com.sec.android.app.billing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.update.UpdateManager;

public class SilentInstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // The null check comes first, so an intent without an action falls through to the logging
        // branch.
        if (action != null && Intent.ACTION_BOOT_COMPLETED.equals(action))
        {
            long nextAlertTime = UpdateManager.getNextAlarmTime(context);
            BillingLogger.debug("SilentInstallReceiver : onReceive() : android.intent.action.BOOT_COMPLETED : call setAlarm.");
            UpdateManager.setAlarm(context, nextAlertTime);

        }
        else if (action != null && "com.sec.android.app.billing.service.SilentInstallByAlarmManger".equals(action))
        {
            BillingLogger.debug("SilentInstallReceiver : onReceive() : INTENT_ACTION_SILENT_INSTALL_BY_ALARMMANGER : call SilentInstallService.");
            Intent serviceIntent = new Intent(context, SilentInstallService.class);
            // The action is copied onto the service intent because SilentInstallService only
            // applies its Wi-Fi check when it sees this exact action string.
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
        else
        {
            BillingLogger.debug("SilentInstallReceiver : onReceive() : action = "+action);
        }
    }
}
