package com.samsung.android.datacollectionfw.sps.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.datacollectionfw.sps.cache.AnalyticsReportCache;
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
 * When the upload alarm fires, the receiver uploads the events still waiting in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAlarmJobTest {

    private static boolean uploaded(SpsPayServer server, String id) {
        for (String upload : server.analyticsUploads()) {
            if (upload.contains(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alarmUploadsWaitingEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpsPayServer server = SpsServiceHost.server();
        SpsServiceHost.bindServices(app);
        // A first event connects the analytics service to its uploader.
        SPSAAnalyticEvent first = SpsAnalyticsTrackerWrapper.getInstance(app)
                .getEvent(SpsAnalyticEvent.Type.SPS_EVENT_SETTINGS_START);
        SpsAnalyticsTrackerWrapper.getInstance(app).postEvent(first);
        for (int i = 0; i < 300 && !uploaded(server, first.getmEventId()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("the first event was not uploaded", uploaded(server, first.getmEventId()));

        AnalyticsReportCache.getInstance(app).addEvent("waiting-event-1",
                new JSONObject().put("id", "waiting-event-1").put("category", "sps_settings_start"));
        new UploadAlarmReceiver().onReceive(app, new Intent(app, UploadAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int i = 0; i < 100 && !uploaded(server, "waiting-event-1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("the alarm did not upload the waiting event", uploaded(server, "waiting-event-1"));
    }
}
