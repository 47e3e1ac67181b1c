package com.sec.android.app.billing.unifiedpayment.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.samsung.android.sdk.smp.JobWorkShadow;
import com.samsung.android.sdk.smp.Smp;
import com.samsung.android.sdk.smp.SmpConstants;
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
 * The app's SMP start: SMPInitializeTask starts the SDK, which registers for a push token, gets an
 * smpid from the push server, uploads the device's basic data and broadcasts the init result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
public class SMPInitializeTaskJobTest {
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

    /**
     * One test for the whole start, as the SDK's state lives in process-wide singletons: a first
     * start with the server down fails with a network error after push registration, and the next
     * start, with the server up, gets an smpid and uploads the device's basic data.
     */
    @Test
    public void initFailsWhileServerDownThenRegistersAndUploadsBasicData() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("smp.server.url", "http://127.0.0.1:" + closedPort);

        new SMPInitializeTask(app).run();
        Intent failure = awaitInitResult(0);

        assertFalse(failure.getBooleanExtra(SmpConstants.IS_SUCCESS, true));
        assertEquals("SMP_0301", failure.getStringExtra(SmpConstants.ERROR_CODE));
        PrefManager prefs = PrefManager.getInstance(app);
        assertNull(prefs.getSmpID());
        assertEquals("fcm", Smp.getPushType(app));
        String token = Smp.getPushToken(app);
        assertFalse(token.isEmpty());

        System.setProperty("smp.server.url", server.getUrl());
        new SMPInitializeTask(app).run();
        Intent success = awaitInitResult(1);

        assertTrue(success.getBooleanExtra(SmpConstants.IS_SUCCESS, false));
        String smpId = prefs.getSmpID();
        assertNotNull(smpId);
        assertTrue(prefs.getSmpFirstUploadTime() > 0);
        List<JSONObject> uploads = server.getUploads(smpId);
        assertEquals(1, uploads.size());
        JSONObject basic = uploads.get(0).getJSONObject("basic");
        assertEquals(token, basic.getString("pid"));
        assertEquals("fcm", basic.getString("ptype"));
        assertTrue(basic.getString("model").startsWith(Build.MODEL));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), basic.getString("osv"));
    }

    /**
     * Runs the main looper and the enqueued jobs (on a worker thread, as SmpJobService does) until
     * the SDK broadcasts its init result number index (from 0).
     */
    private Intent awaitInitResult(int index) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        int started = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (SmpConstants.SMP_INITIALIZE_RESULT_ACTION.equals(sent.getAction()) && seen++ == index) {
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
