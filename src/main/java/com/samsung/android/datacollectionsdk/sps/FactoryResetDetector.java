package com.samsung.android.datacollectionsdk.sps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives nothing: SPSAAnalyticsHandler keeps its enabled state as a flag that survives a process
 * restart (disabled while a reset report is pending).
 */
public class FactoryResetDetector extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
