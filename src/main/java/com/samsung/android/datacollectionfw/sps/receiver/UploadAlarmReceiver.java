/*
 * Starts a delayed upload of cached analytics events when its broadcast arrives. onReceive posts a
 * task to run 500 ms later. That task starts a worker thread, which waits another 3 seconds and
 * then calls uploadEvents on the shared AnalyticsReportCache instance, so the upload begins about
 * 3.5 seconds after the broadcast.
 */
package com.samsung.android.datacollectionfw.sps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.datacollectionfw.sps.cache.AnalyticsReportCache;

public class UploadAlarmReceiver extends BroadcastReceiver {

    private static final int DELAY_TIME_MS = 500;

    private static final String TAG = "UploadAlarmReceiver";

    public static final int REQUEST_CODE = 9001;

    @Override
    public void onReceive(final Context context, final Intent incomingIntent) {
        Log.d(TAG, "onReceive:" + incomingIntent);
        // The Handler is bound to the Looper of the thread running onReceive, so the upload itself
        // goes to a new thread and does not block that Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Handler: run:");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An interrupt only prints the stack trace, and the upload still runs,
                            // just sooner.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AnalyticsReportCache.getInstance(context).uploadEvents();
                    }
                }).start();
            }
        }, DELAY_TIME_MS);
    }
}
