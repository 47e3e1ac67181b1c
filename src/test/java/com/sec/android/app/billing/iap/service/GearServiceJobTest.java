package com.sec.android.app.billing.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch agent service, started by the accessory framework as a foreground service: watch
 * purchases are no longer served, so it stops itself, after showing the in-app purchase
 * notification on the watch channel that a foreground start needs.
 */
@RunWith(RobolectricTestRunner.class)
public class GearServiceJobTest {

    @Test
    public void aStartShowsTheWatchNotificationAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, GearService.class.getName()));
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());

        GearService service = Robolectric.buildService(GearService.class, intent).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("watch_iap_channel", shown.getChannelId());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(com.sec.android.app.billing.R.string.mids_sapps_header_samsung_in_app_purchase_abb),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
