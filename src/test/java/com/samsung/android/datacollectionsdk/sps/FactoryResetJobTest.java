/*
 * Follows a reset report from posting to upload and checks that the reset detector component's
 * enabled state follows it. Posting the event disables the detector at once. After the main looper
 * runs six seconds of queued work, the report must reach the pay server and the detector must be
 * enabled again. The disabled check comes before the looper runs, while the report is still
 * pending.
 */
package com.samsung.android.datacollectionsdk.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.samsung.android.sps.common.analytics.SpsAnalyticsTrackerWrapper;
import com.samsung.android.sps.sdk.SpsServiceHost;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A reset report is held as the reset detector's disabled state until it reaches the analytics
 * service; delivering it enables the detector again and the report is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetJobTest {

    @Test
    public void resetReportIsHeldByDetectorStateUntilDelivered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpsPayServer server = SpsServiceHost.server();
        SpsServiceHost.bindServices(app);
        ComponentName detector = new ComponentName(app, FactoryResetDetector.class);
        SpsAnalyticsTrackerWrapper tracker = SpsAnalyticsTrackerWrapper.getInstance(app);
        SPSAAnalyticEvent reset = new SPSAAnalyticEvent(SPSAAnalyticEvent.Type.RESET_APP_SUCESS);

        // The disabled state is read straight after postEvent, before any looper work, so the post
        // itself must change the component setting.
        tracker.postEvent(reset);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(detector));

        // Advances the main looper's clock by six seconds, so that work the post queued with a
        // delay runs before the upload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the reset report was not uploaded", SpsServiceHost.awaitUpload(server, reset.getmEventId()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(detector));
    }
}
