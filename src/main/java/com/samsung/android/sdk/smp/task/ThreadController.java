package com.samsung.android.sdk.smp.task;

import android.content.Context;

import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks dispatched on a thread one after another on a single worker thread.
 */
public class ThreadController {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Context context, final STask task) {
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                STaskHandler.handle(appContext, task);
            }
        });
    }
}
