package com.samsung.android.sdk.smp;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's JobScheduler drops the work items of enqueue(); this keeps them so a test can run
 * them the way SmpJobService does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWorkShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<JobWorkItem> ENQUEUED = new CopyOnWriteArrayList<>();

    @Override
    @Implementation(minSdk = 26)
    public int enqueue(JobInfo job, JobWorkItem work) {
        ENQUEUED.add(work);
        return super.enqueue(job, work);
    }
}
