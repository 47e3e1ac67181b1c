/*
 * Runs scheduled jobs off the main thread. onCreate starts a private HandlerThread and a handler
 * on it. onStartJob wraps the JobParameters in a message for that handler and returns at once. The
 * handler drains every queued work item, turning each intent's extras into an STask that it hands
 * to STaskHandler, and then finishes the job without a reschedule. onDestroy clears the handler's
 * running flag before quitting the looper. onStopJob asks for a reschedule only for job ids that
 * SMarketingTask reports as basic marketing tasks.
 */
package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

@TargetApi(Build.VERSION_CODES.O)
public class SmpJobService extends JobService {
    private static final String TAG = SmpJobService.class.getSimpleName();

    /**
     * Both fields are set in onCreate and nulled in onDestroy. A null handler is how onStartJob
     * tells that the service has already been destroyed.
     */
    private volatile Looper mServiceLooper;
    private volatile JobServiceHandler mServiceHandler;

    private static final String KEY_JOBPARAMS = "JOBPARAMS";

    private class JobServiceHandler extends Handler {
        /**
         * Starts true. Only onDestroy, through setServiceRunning(false), turns it off.
         */
        private boolean mIsServiceRunning;

        private JobServiceHandler(Looper looper) {
            super(looper);
            mIsServiceRunning = true;
        }

        private void setServiceRunning(boolean runnng) {
            mIsServiceRunning = runnng;
        }

        @Override
        public void handleMessage(Message msg) {
            JobParameters params = null;
            try {
                params = msg.getData().getParcelable(KEY_JOBPARAMS);
                if (params == null) {
                    return;
                }
                JobWorkItem workItem;
                // The loop ends when dequeueWork returns null, meaning the queue is empty.
                // completeWork runs for every item, including items with no intent, so none of
                // them stays pending.
                while ((workItem = params.dequeueWork()) != null) {
                    if (workItem.getIntent() != null) {
                        STask task = STask.fromBundle(workItem.getIntent().getExtras());
                        STaskHandler.handle(getApplicationContext(), task);
                    }
                    params.completeWork(workItem);
                }
                // jobFinished is skipped once onDestroy has cleared the flag. If an exception is
                // thrown, it is logged and the job is still finished.
                if (mIsServiceRunning) {
                    jobFinished(params, false);
                }
            } catch (Exception e) {
                SmpLog.w(TAG, "Error while handling job. " + e.toString());
                if (params != null && mIsServiceRunning) {
                    jobFinished(params, false);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SmpLog.d(TAG, "onCreate");
        HandlerThread thread = new HandlerThread("SmpJobService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new JobServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmpLog.d(TAG, "onDestroy");
        if (mServiceHandler != null) {
            mServiceHandler.setServiceRunning(false);
            mServiceHandler = null;
        }
        if (mServiceLooper != null) {
            mServiceLooper.quit();
            mServiceLooper = null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (mServiceHandler == null) {
            SmpLog.w(TAG, "already destroyed");
            return true;
        }
        Message msg = mServiceHandler.obtainMessage();
        msg.what = params.getJobId();
        Bundle data = new Bundle();
        data.putParcelable(KEY_JOBPARAMS, params);
        msg.setData(data);
        mServiceHandler.sendMessage(msg);
        // Returning true tells JobScheduler that the work goes on asynchronously and the job stays
        // open until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        SmpLog.i(TAG, "onStopJob - " + params.getJobId());
        int jobId = params.getJobId();
        if (SMarketingTask.isBasicMarketingTask(jobId)) {
            SmpLog.i(TAG, "[" + jobId + "] reschedule marketing job");
            // A true return asks JobScheduler to reschedule the stopped job. All other job ids
            // return false and are dropped.
            return true;
        }
        return false;
    }
}
