/*
 * Runs each start's task on a single background thread: onStartCommand queues the extras of every
 * start intent onto one HandlerThread, so tasks run one at a time in arrival order. The service
 * stops after the last queued start has been handled.
 */
package com.samsung.android.sdk.smp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

/**
 * Runs dispatched tasks where JobScheduler is not used (below Android O, or inside the push
 * service app): each start's extras are one task, handled in order on a worker thread.
 */
public class SmpService extends Service {
    private static final String TAG = SmpService.class.getSimpleName();

    private Looper mServiceLooper;
    private Handler mServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("SmpService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        STaskHandler.handle(getApplicationContext(), STask.fromBundle(intent.getExtras()));
                    }
                } catch (Exception e) {
                    // Catching here keeps one failing task from ending the worker thread, so later
                    // tasks still run.
                    SmpLog.w(TAG, "Error while handling task. " + e.toString());
                }
                // stopSelf with this start's id stops the service only if no later start has
                // arrived, so queued tasks still run; it is reached even after a failed task.
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted with these intents.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker thread's loop so the thread does not outlive the service.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
