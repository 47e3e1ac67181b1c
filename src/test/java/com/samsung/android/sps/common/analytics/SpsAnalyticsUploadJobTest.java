/*
 * Posts analytics events through SpsAnalyticsTrackerWrapper and waits for the pay server to
 * receive them, with the app's services bound in setUp. postAndAwaitUpload polls the server's
 * received uploads for the event id while running the main looper, so both looper-posted work and
 * background work can progress. The test checks the uploaded event's category, field value and
 * context package. It then posts a second event and checks that the first id does not appear in
 * that second upload.
 */
package com.samsung.android.sps.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;
import com.samsung.android.sps.sdk.SpsServiceHost;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An event posted through the tracker wrapper goes through the analytics framework service to the
 * upload delegate, which sends the payload to the pay server; a successful upload leaves nothing
 * to send again.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsAnalyticsUploadJobTest {
    private Application app;
    private SpsPayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SpsServiceHost.server();
        // Binds the app's services so that posted events can reach the uploader before any test
        // posts.
        SpsServiceHost.bindServices(app);
    }

    /** Posts the event and runs the main looper until an upload that holds it arrives (at most 30 s). */
    private JSONObject postAndAwaitUpload(SPSAAnalyticEvent event) throws Exception {
        SpsAnalyticsTrackerWrapper.getInstance(app).postEvent(event);
        // 300 rounds of idle plus a 100 ms sleep give about 30 s. The check comes before the idle,
        // so an upload that is already present returns at once.
        for (int i = 0; i < 300; i++) {
            for (String upload : server.analyticsUploads()) {
                // A substring match on the id finds the upload that holds the event. The whole
                // upload body is returned, and it may hold other events too.
                if (upload.contains(event.getmEventId())) {
                    return new JSONObject(upload);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // null means no upload held the id in time; the caller turns this into an assertion
        // failure.
        return null;
    }

    @Test
    public void postedEventIsUploadedOnceWithItsFields() throws Exception {
        SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(app);
        SPSAAnalyticEvent first = tracker.getEvent(SpsAnalyticEvent.Type.SPS_EVENT_CLIENT_SETUP_START)
                .addField("sps_merchant_name", SPSAAnalyticEvent.FieldType.STRING, "Shop");
        JSONObject upload = postAndAwaitUpload(first);
        assertNotNull("the event was not uploaded", upload);
        JSONArray events = upload.getJSONArray("events");
        JSONObject sent = null;
        // An upload may carry several events, so the one whose id matches is picked. If none
        // matches, sent stays null and the next line throws.
        for (int i = 0; i < events.length(); i++) {
            if (first.getmEventId().equals(events.getJSONObject(i).getString("id"))) {
                sent = events.getJSONObject(i);
            }
        }
        // The type SPS_EVENT_CLIENT_SETUP_START is reported under the category
        // sps_setup_client_start.
        assertEquals("sps_setup_client_start", sent.getString("category"));
        assertEquals("Shop", sent.getJSONArray("fields").getJSONObject(0).getString("value"));
        assertEquals(app.getPackageName(), sent.getJSONObject("context").getString("appPackageName"));

        SPSAAnalyticEvent second = tracker.getEvent(SpsAnalyticEvent.Type.SPS_EVENT_SETTINGS_START);
        JSONObject next = postAndAwaitUpload(second);
        assertNotNull("the second event was not uploaded", next);
        // Only the second upload is searched for the first id; finding it there would mean the
        // first event was sent again after its successful upload.
        assertFalse("an uploaded event was sent again", next.toString().contains(first.getmEventId()));
    }
}
