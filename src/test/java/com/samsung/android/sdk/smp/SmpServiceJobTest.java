package com.samsung.android.sdk.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

/**
 * The task service, started with the intent the dispatcher builds where it does not use
 * JobScheduler (the push service app, or below Android O): the task in its extras runs on the
 * service's worker thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
public class SmpServiceJobTest {

    @Test
    public void startedTaskIsHandledOnItsWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobWorkShadow.ENQUEUED.clear();
        STask task = new STask(STask.CommonAction.FCM_SERVICE_COMPLEMENTARY_EVENT, null);
        // The dispatcher's task extras, taken from the work it hands JobScheduler in this app.
        STaskDispatcher.dispatchOnService(app, task);
        Intent intent = new Intent(app, SmpService.class)
                .setData(Uri.parse("smp_timer" + task.getTaskId(app)))
                .putExtras(JobWorkShadow.ENQUEUED.remove(0).getIntent().getExtras());

        ServiceController<SmpService> controller = Robolectric.buildService(SmpService.class, intent).create();
        controller.startCommand(0, 1);
        for (int i = 0; i < 100 && JobWorkShadow.ENQUEUED.isEmpty(); i++) {
            Thread.sleep(50);
        }

        // With no realtime message running in the push service, the event hands the pending
        // marketing requests on as the next task.
        assertEquals(1, JobWorkShadow.ENQUEUED.size());
        STask next = STask.fromBundle(JobWorkShadow.ENQUEUED.get(0).getIntent().getExtras());
        assertEquals(STask.CommonAction.HANDLE_INCOMP_MARKETING_REQUESTS, next.getAction());
        controller.destroy();
    }

    /** A screen-on wait inside its do-not-disturb hours waits for the unlock instead of firing. */
    @Test
    public void screenOnListeningInsideDoNotDisturbWaitsForTheUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        JobWorkShadow.ENQUEUED.clear();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Bundle data = new Bundle();
        data.putString("marketing_sub_action", "listening_start");
        // Both the display and the do-not-disturb hours run from an hour ago to two hours ahead.
        for (String window : new String[] {"display", "do_not_disturb"}) {
            data.putInt(window + "_start_hour", (hour + 23) % 24);
            data.putInt(window + "_end_hour", (hour + 2) % 24);
        }
        data.putLong("screen_on_end_time", System.currentTimeMillis() + 3600000L);

        STaskHandler.handle(app, new SMarketingTask(STask.MarketingAction.SCREEN_ON, data, "mid-dnd"));

        assertTrue(JobWorkShadow.ENQUEUED.isEmpty());
        boolean waits = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            waits |= receiver.getIntentFilter().hasAction(Intent.ACTION_USER_PRESENT);
        }
        assertTrue(waits);
    }
}
