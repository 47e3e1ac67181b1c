/*
 * Logs a debug message each time this receiver fires, saying whether the device is in idle (doze)
 * mode at that moment; it changes no state.
 */
package com.samsung.android.datacollectionfw.sps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class IdleModeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "IdleModeChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The mode is read when the broadcast arrives, so the "woke up" message is logged for any
        // broadcast received while the device is awake.
        String message = powerManager.isDeviceIdleMode() ?
                     "the device is now in doze mode" :
                     "the device just woke up from doze mode";
        Log.d(TAG, message);
    }
}
