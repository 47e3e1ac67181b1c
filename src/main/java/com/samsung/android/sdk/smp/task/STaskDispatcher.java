/*
 * Routes tasks to run now through a job or service, on a worker thread, or later by alarm. Each
 * entry point first drops a null context, task or action, and all but cancel stop when the app is
 * disabled. The task id doubles as the job id and as the "smp_timer" data URI that tells pending
 * intents apart. On O and later, outside the push-service case, job and broadcast paths replace
 * direct service starts, and setDispatchAlarm and cancelDispatchAlarm must choose the same path
 * for a cancel to match.
 */
package com.samsung.android.sdk.smp.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.sdk.smp.SmpJobService;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.SmpService;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.util.TimeUtil;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

public class STaskDispatcher {
    private static final String TAG = "STaskDispatcher";

    private static final String PREFIX_ALARM_DATA = "smp_timer";

    private static final int STANDBY_BUCKET_EXEMPTED = 5; //android.app.usage.UsageStatsManager.STANDBY_BUCKET_EXEMPTED

    /**
     * Runs the task immediately. A marketing task whose mid is being handled in real time by the
     * FCM service goes straight to STaskHandler and is not scheduled at all.
     */
    public static void dispatchOnService(Context context, STask task) {
        if (context == null || task == null || task.getAction() == null) {
            SmpLog.e(TAG, "fail to dispatch. invalid params");
            return;
        }

        if (DeviceInfoUtil.isAppDisabled(context)) {
            SmpLog.he(TAG, context.getPackageName() + " is disabled. finish...");
            return;
        }

        final int taskId = task.getTaskId(context);

        if (task instanceof SMarketingTask) {
            SMarketingTask smarketingTask = (SMarketingTask) task;
            String mid = smarketingTask.getMid();
            SharedMemoryVariableManager sharedMemoryVariableManager =
                    SharedMemoryVariableManager.getInstance(context);
            boolean isRealtimeMarketingMid = sharedMemoryVariableManager.isRunningRealtimeMidInFcmService(mid);

            if (isRealtimeMarketingMid) {
                SmpLog.i(TAG, "dispatch on FcmService - " + task.toString() + " [" + taskId + "]");
                STaskHandler.handle(context, task);
                return;
            }
        }

        SmpLog.i(TAG, "dispatch service - " + task.toString() + " [" + taskId + "]");

        // JobScheduler path: zero minimum latency and zero override deadline request immediate
        // execution, and the serialized task travels in a JobWorkItem. If no JobScheduler is
        // returned, nothing is enqueued.
        if (!DeviceInfoUtil.isSamsungPushService(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ComponentName componentName = new ComponentName(context, SmpJobService.class);
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(taskId, componentName)
                    .setMinimumLatency(0)
                    .setOverrideDeadline(0)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            Intent workIntent = new Intent();
            workIntent.putExtras(task.toBundle(context));
            JobWorkItem jobWorkItem = new JobWorkItem(workIntent);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.enqueue(jobInfoBuilder.build(), jobWorkItem);
            }

        } else {
            // Older platforms and the push-service case start SmpService directly, and a failure
            // to start is only logged.
            try {
                Intent intent = new Intent(context, SmpService.class);
                // Intent.filterEquals compares data but ignores extras, so this URI is what makes
                // intents for different task ids unequal.
                intent.setData(Uri.parse(PREFIX_ALARM_DATA + taskId));
                intent.putExtras(task.toBundle(context));
                context.startService(intent);
            } catch (Exception e) {
                SmpLog.he(TAG, "dispatch service error. cannot start service");
            }
        }
    }

    /**
     * Hands the task to ThreadController after the same validation and logging, without the
     * real-time mid check that dispatchOnService performs.
     */
    public static void dispatchOnThread(Context context, STask task) {
        if (context == null || task == null || task.getAction() == null) {
            SmpLog.e(TAG, "fail to dispatch. invalid params");
            return;
        }

        if (DeviceInfoUtil.isAppDisabled(context)) {
            SmpLog.he(TAG, context.getPackageName() + " is disabled. finish...");
            return;
        }

        final int taskId = task.getTaskId(context);

        SmpLog.i(TAG, "dispatch - " + task.toString() + " [" + taskId + "]");

        ThreadController.execute(context, task);
    }

    /**
     * trigger is compared with System.currentTimeMillis, and wakeOption is passed to AlarmManager
     * as the alarm type.
     */
    public static void setDispatchAlarm(Context context, STask task, long trigger, int wakeOption) {
        if (context == null || task == null || task.getAction() == null) {
            SmpLog.e(TAG, "fail to dispatch. invalid params");
            return;
        }

        if (DeviceInfoUtil.isAppDisabled(context)) {
            SmpLog.he(TAG, context.getPackageName() + " is disabled. finish...");
            return;
        }

        // A trigger already due, e.g. equal to now, cancels any pending alarm for this task id and
        // runs the task at once through dispatchOnService, so no stale alarm fires it again later.
        if (System.currentTimeMillis() >= trigger) {
            SmpLog.i(TAG, task.toString() + " alarm dispatched but need to go off now. time: " + trigger + "(" + TimeUtil.getString(trigger) + ")");
            cancelDispatchAlarm(context, task);
            dispatchOnService(context, task);
            return;
        }

        final int taskId = task.getTaskId(context);

        SmpLog.i(TAG, "dispatch alarm - " + task.toString() + " [" + taskId + "] - time: " + trigger + "(" + TimeUtil.getString(trigger) + "), wakeOption:" + wakeOption);

        PendingIntent pendingIntent;
        if (!DeviceInfoUtil.isSamsungPushService(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, SmpReceiver.class);
            intent.setAction("com.samsung.android.sdk.smp.TASK_ALARM");
            intent.setData(Uri.parse(PREFIX_ALARM_DATA + taskId));
            intent.putExtras(task.toBundle(context));
            // Every task uses request code 0, so only the data URI separates pending intents per
            // task id. FLAG_UPDATE_CURRENT puts this task's bundle into an existing matching
            // intent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            Intent intent = new Intent(context, SmpService.class);
            intent.setData(Uri.parse(PREFIX_ALARM_DATA + taskId));
            intent.putExtras(task.toBundle(context));
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        setAlarm(context, trigger, pendingIntent, wakeOption);
    }

    /**
     * Builds the same component, action and data URI as setDispatchAlarm, but without extras,
     * which do not affect PendingIntent matching. The lookup therefore finds the alarm's
     * PendingIntent for this task id. Unlike the other entry points, it does not check whether the
     * app is disabled.
     */
    public static void cancelDispatchAlarm(Context context, STask task) {
        if (context == null || task == null || task.getAction() == null) {
            SmpLog.e(TAG, "fail to cancel. invalid params");
            return;
        }

        SmpLog.i(TAG, "cancel alarm if exists - " + task.toString());

        final int taskId = task.getTaskId(context);

        PendingIntent pendingIntent;
        if (!DeviceInfoUtil.isSamsungPushService(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, SmpReceiver.class);
            intent.setAction("com.samsung.android.sdk.smp.TASK_ALARM");
            intent.setData(Uri.parse(PREFIX_ALARM_DATA + taskId));
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            Intent intent = new Intent(context, SmpService.class);
            intent.setData(Uri.parse(PREFIX_ALARM_DATA + taskId));
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Picks the most exact alarm call the platform allows. On S and later, an exact idle-allowed
     * alarm needs a standby bucket at or below the exempted value or the exact-alarm permission;
     * otherwise an inexact set is used. M adds idle-allowed exact alarms and KitKat adds exact
     * ones. Any exception falls back to a plain inexact set with the same trigger.
     */
    private static void setAlarm(Context context, long trigger, PendingIntent pendingIntent, int wakeOption) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager.getAppStandbyBucket() <= STANDBY_BUCKET_EXEMPTED || alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(wakeOption, trigger, pendingIntent);
                } else {
                    alarmManager.set(wakeOption, trigger, pendingIntent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(wakeOption, trigger, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(wakeOption, trigger, pendingIntent);
            } else {
                alarmManager.set(wakeOption, trigger, pendingIntent);
            }
        } catch (Exception e) {
            SmpLog.e(TAG, "setAlarm exception. " + e.getMessage());
            alarmManager.set(wakeOption, trigger, pendingIntent);
        }
    }
}
