package com.samsung.android.datacollectionfw.sps.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.datacollectionfw.sps.cache.AnalyticsReportCache;
import com.samsung.android.datacollectionfw.sps.util.Utils;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsTrackerWrapper;
import com.samsung.android.sps.sdk.SpsServiceHost;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * When the upload alarm fires, the receiver uploads the events still waiting in the cache, off the
 * main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAlarmJobTest {

    @Test
    public void alarmUploadsWaitingEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpsPayServer server = SpsServiceHost.server();
        SpsServiceHost.bindServices(app);
        // A first event connects the analytics service to its uploader; once it is sent, the cache
        // holds only what the alarm is to send.
        SPSAAnalyticEvent first = SpsAnalyticsTrackerWrapper.getInstance(app)
                .getEvent(SpsAnalyticEvent.Type.SPS_EVENT_SETTINGS_START);
        SpsAnalyticsTrackerWrapper.getInstance(app).postEvent(first);
        SpsServiceHost.awaitUpload(server, first.getmEventId());

        AnalyticsReportCache.getInstance(app).addEvent("waiting-event-1",
                new JSONObject().put("id", "waiting-event-1").put("category", "sps_settings_start"));
        new UploadAlarmReceiver().onReceive(app, new Intent(app, UploadAlarmReceiver.class));
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the main thread waited for the upload", System.nanoTime() - start < 2_000_000_000L);
        assertTrue("the alarm did not upload the waiting event", SpsServiceHost.awaitUpload(server, "waiting-event-1"));
    }

    /** The framework's own version, as its events report it, for a two-part version name. */
    @Test
    public void frameworkVersionOfATwoPartVersionNameIsTheNameItself() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1.0", Utils.getPackageVersion(app, app.getPackageName()));
    }
}
