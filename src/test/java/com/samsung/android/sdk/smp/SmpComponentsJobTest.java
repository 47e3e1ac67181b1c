/*
 * Exercises two of the SDK's Android components without a device: the preference content provider
 * and the task-alarm path of SmpReceiver. The provider test stores a uid through PrefManager and
 * reads it back through a content URI. The receiver test sends a task alarm and inspects the
 * JobScheduler work that JobWorkShadow records.
 */
package com.samsung.android.sdk.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.task.STask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's Android components: its preference provider and its task alarm receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
public class SmpComponentsJobTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ENQUEUED is static and shared by every test that uses the shadow. It is emptied first,
        // or work left by an earlier test would break the size check.
        JobWorkShadow.ENQUEUED.clear();
    }

    @Test
    public void prefProviderAnswersStoredString() {
        PrefManager.getInstance(app).setUID("user-7");

        // The path gives the value kind and then the key, so pref_string/uid returns the string
        // just stored under the uid.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".smp.provider/pref_string/uid");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals("user-7", cursor.getString(cursor.getColumnIndex("value")));
        }
    }

    @Test
    public void receiverTaskAlarmDispatchesItsTask() {
        STask task = new STask(STask.CommonAction.SEND_ACK, null);
        Intent alarm = new Intent("com.samsung.android.sdk.smp.TASK_ALARM");
        alarm.putExtra("EXTRA_TASKID", task.getTaskId(app));

        new SmpReceiver().onReceive(app, alarm);

        assertEquals(1, JobWorkShadow.ENQUEUED.size());
        // The work item carries the task as intent extras, which fromBundle turns back into an
        // STask. A SEND_ACK action shows that the receiver resolved the alarm's task id back to
        // this task.
        STask dispatched = STask.fromBundle(JobWorkShadow.ENQUEUED.get(0).getIntent().getExtras());
        assertEquals(STask.CommonAction.SEND_ACK, dispatched.getAction());
    }
}
