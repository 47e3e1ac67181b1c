package com.sec.android.app.billing.unifiedpayment.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.samsung.android.sdk.smp.JobWorkShadow;
import com.samsung.android.sdk.smp.Smp;
import com.samsung.android.sdk.smp.SmpConstants;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.standin.SmpServerStandIn;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.taskhandler.STaskHandler;
import com.sec.android.app.billing.unifiedpayment.push.SmpFcmService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's SMP start: SMPInitializeTask starts the SDK, which registers for a push token, gets an
 * smpid from the push server, uploads the device's basic data and broadcasts the init result. The
 * started SDK then handles the push server's messages. The tests share one push server stand-in
 * and run in name order, the start first, as the SDK's state is process-wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMPInitializeTaskJobTest {
    private Application app;
    private static SmpServerStandIn server;
    private final ExecutorService jobThread = Executors.newSingleThreadExecutor();
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private int started;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobWorkShadow.ENQUEUED.clear();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        if (server == null) {
            server = new SmpServerStandIn(0);
            server.start();
        }
    }

    @After
    public void tearDown() {
        jobThread.shutdownNow();
        System.clearProperty("smp.server.url");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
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
     * Four notice messages pushed after the start, their contents served from this machine: two are
     * downloaded and shown, and a tap on one and a clear of the other reach the server as click
     * and clear feedback in the client upload. One whose ttl is over fails to be consumed, one
     * with a malformed display window fails on its meta data.
     */
    @Test
    public void noticeMessagesShownThenTapAndClearReachServer() throws Exception {
        HttpServer contents = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        contents.createContext("/", exchange -> {
            byte[] zip = contentZip(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        contents.start();
        try {
            // The device's free storage, which the download checks.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
            // As on a fresh install, no notice channel is stored (an earlier test's may be).
            PrefManager.getInstance(app).setNotiChannelId(1, null);
            String smpId = startedSmpId();
            long now = System.currentTimeMillis();
            String valid = (now - HOUR) + "," + (now + 24 * HOUR);
            String url = "http://127.0.0.1:" + contents.getAddress().getPort() + "/";
            pushNotice("m1", valid, "0,23", url);
            pushNotice("m2", valid, "0,23", url);
            pushNotice("m3", (now - 24 * HOUR) + "," + (now - HOUR), "0,23", url);
            pushNotice("m4", valid, "9", url);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            runJobsUntil(() -> nm.getActiveNotifications().length == 2);

            // The system cancels a tapped (auto-cancel) or cleared notification and sends its
            // intent; Robolectric delivers no broadcast to the manifest's receiver, so it is called.
            for (StatusBarNotification shown : nm.getActiveNotifications()) {
                Notification notification = shown.getNotification();
                nm.cancel(shown.getId());
                PendingIntent sent = "m1".contentEquals(notification.tickerText) ? notification.contentIntent
                        : notification.deleteIntent;
                new SmpReceiver().onReceive(app, shadowOf(sent).getSavedIntent());
            }
            runJobsUntil(() -> feedbackOf(smpId, "m2").contains(-80) && feedbackOf(smpId, "m1").contains(80));

            assertTrue(feedbackOf(smpId, "m1").containsAll(Arrays.asList(20, 40, 60)));
            assertTrue(feedbackOf(smpId, "m2").containsAll(Arrays.asList(20, 40, 60)));
            assertTrue(feedbackOf(smpId, "m3").contains(-60));
            assertTrue(feedbackOf(smpId, "m4").contains(-24));
        } finally {
            contents.stop(0);
        }
    }

    /** The feedback ids the server has received for the marketing. */
    private List<Integer> feedbackOf(String smpId, String mid) throws Exception {
        List<Integer> fbids = new ArrayList<>();
        for (JSONObject upload : server.getUploads(smpId)) {
            JSONArray marketings = upload.optJSONArray("marketing");
            for (int i = 0; marketings != null && i < marketings.length(); i++) {
                if (mid.equals(marketings.getJSONObject(i).getString("mid"))) {
                    JSONArray feedback = marketings.getJSONObject(i).getJSONArray("feedback");
                    for (int j = 0; j < feedback.length(); j++) {
                        fbids.add(feedback.getJSONObject(j).getInt("fbid"));
                    }
                }
            }
        }
        return fbids;
    }

    /**
     * The server's GDPR request to unsubscribe the client, named by a system_gdpr push, is fetched
     * and applied (the client is opted out as of the request's time) and posted back as done.
     */
    @Test
    public void systemGdprPushAppliesServerRequest() throws Exception {
        String smpId = startedSmpId();
        String requestId = server.addGdprRequest(smpId, "UNSUBSCRIBE", null);

        push(new JSONObject().put("mid", "gdpr1").put("type", "system_gdpr")
                .put("userdata", new JSONObject().put("requestId", requestId)));
        runJobsUntil(() -> "COMPLETED".equals(server.getGdprRequest(smpId, requestId).getString("status")));

        PrefManager prefs = PrefManager.getInstance(app);
        assertFalse(prefs.getOptIn());
        assertEquals(server.getGdprRequest(smpId, requestId).getLong("optinsts"), prefs.getOptInTime());
    }

    /**
     * Starts the SDK against the push server stand-in and returns its smpid. The SDK's state is
     * process-wide, so after the start test (the first by name) this finds it started.
     */
    private String startedSmpId() throws Exception {
        System.setProperty("smp.server.url", server.getUrl());
        new SMPInitializeTask(app).run();
        runJobsUntil(() -> PrefManager.getInstance(app).getSmpID() != null);
        return PrefManager.getInstance(app).getSmpID();
    }

    private void pushNotice(String mid, String ttl, String displayHours, String contentUrl) throws Exception {
        JSONObject userdata = new JSONObject().put("marketingType", "1").put("chan", 1)
                .put("st", new JSONObject().put("f", 1).put("e", 1)).put("ttl", ttl)
                .put("cardDisplayTime", displayHours).put("cardDisplayTimeMin", "0,59")
                .put("contents", new JSONObject().put("type1", contentUrl + mid + ".zip"));
        push(new JSONObject().put("mid", mid).put("type", "test").put("userdata", userdata.toString()));
    }

    /** Hands an SMP message to the app's messaging service as the push service delivers it. */
    private void push(JSONObject ppmt) throws Exception {
        Intent message = new Intent().putExtra("ppmt", ppmt.toString())
                .putExtra("smp-requestID", "smp-" + ppmt.getString("mid") + "-1");
        Robolectric.buildService(SmpFcmService.class, message).create().startCommand(0, 1);
    }

    private static byte[] contentZip(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("txt/text.txt"));
            String name = path.substring(1, path.indexOf('.'));
            zip.write(("{\"en_US\":{\"ticker\":\"" + name + "\",\"contentTitle\":\"Sale " + name
                    + "\",\"contentText\":\"Half price\",\"action\":[{\"type\":\"url\",\"url\":\"https://shop.example/"
                    + name + "\"}]}}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Runs the main looper and the enqueued jobs (on a worker thread, as SmpJobService does) until
     * the SDK broadcasts its init result number index (from 0).
     */
    private Intent awaitInitResult(int index) throws Exception {
        Intent[] result = new Intent[1];
        runJobsUntil(() -> {
            int seen = 0;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (SmpConstants.SMP_INITIALIZE_RESULT_ACTION.equals(sent.getAction()) && seen++ == index) {
                    result[0] = sent;
                }
            }
            return result[0] != null;
        });
        return result[0];
    }

    /** Runs the main looper and the enqueued jobs (on a worker thread, as SmpJobService does) until done. */
    private void runJobsUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            while (started < JobWorkShadow.ENQUEUED.size()) {
                final JobWorkItem work = JobWorkShadow.ENQUEUED.get(started++);
                jobThread.execute(() -> STaskHandler.handle(app, STask.fromBundle(work.getIntent().getExtras())));
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
