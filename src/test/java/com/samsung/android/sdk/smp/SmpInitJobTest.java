package com.samsung.android.sdk.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.standin.SmpServerStandIn;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's start: Smp.init registers for a push token, gets an smpid from the push server and
 * uploads the device's basic data, then broadcasts the init result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
public class SmpInitJobTest {
    private static final String APP_ID = "billing-test-aid";

    private Application app;
    private SmpServerStandIn server;
    private final ExecutorService jobThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobWorkShadow.ENQUEUED.clear();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        server = new SmpServerStandIn(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        jobThread.shutdownNow();
        System.clearProperty("smp.server.url");
    }

    @Test
    public void initRegistersPushAndUploadsBasicData() throws Exception {
        System.setProperty("smp.server.url", server.getUrl());

        Smp.init(app, APP_ID, new SmpInitOptions());
        Intent result = awaitInitResult();

        assertTrue(result.getBooleanExtra(SmpConstants.IS_SUCCESS, false));
        PrefManager prefs = PrefManager.getInstance(app);
        String smpId = prefs.getSmpID();
        assertNotNull(smpId);
        assertTrue(prefs.getSmpFirstUploadTime() > 0);
        assertEquals("fcm", Smp.getPushType(app));
        String token = Smp.getPushToken(app);
        assertFalse(token.isEmpty());

        List<JSONObject> uploads = server.getUploads(smpId);
        assertEquals(1, uploads.size());
        JSONObject basic = uploads.get(0).getJSONObject("basic");
        assertEquals(token, basic.getString("pid"));
        assertEquals("fcm", basic.getString("ptype"));
        assertTrue(basic.getString("model").startsWith(Build.MODEL));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), basic.getString("osv"));
    }

    @Test
    public void initWithServerDownReportsNetworkError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("smp.server.url", "http://127.0.0.1:" + closedPort);

        Smp.init(app, APP_ID, new SmpInitOptions());
        Intent result = awaitInitResult();

        assertFalse(result.getBooleanExtra(SmpConstants.IS_SUCCESS, true));
        assertEquals("SMP_0301", result.getStringExtra(SmpConstants.ERROR_CODE));
        assertEquals(null, PrefManager.getInstance(app).getSmpID());
    }

    @Test
    public void prefProviderAnswersStoredString() {
        PrefManager.getInstance(app).setUID("user-7");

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
        STask dispatched = STask.fromBundle(JobWorkShadow.ENQUEUED.get(0).getIntent().getExtras());
        assertEquals(STask.CommonAction.SEND_ACK, dispatched.getAction());
    }

    /**
     * Runs the main looper and the enqueued jobs (on a worker thread, as SmpJobService does) until
     * the SDK broadcasts its init result.
     */
    private Intent awaitInitResult() throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        int started = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (SmpConstants.SMP_INITIALIZE_RESULT_ACTION.equals(sent.getAction())) {
                    return sent;
                }
            }
            while (started < JobWorkShadow.ENQUEUED.size()) {
                final JobWorkItem work = JobWorkShadow.ENQUEUED.get(started++);
                jobThread.execute(() -> STaskHandler.handle(app, STask.fromBundle(work.getIntent().getExtras())));
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no init result");
    }
}
