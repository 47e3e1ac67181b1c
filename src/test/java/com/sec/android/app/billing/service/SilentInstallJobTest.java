package com.sec.android.app.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SilentInstallJobTest {

    @Test
    public void bootSetsTheDailyAlarmWhoseBroadcastStartsTheInstallService() {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot, 0).stream()
                .anyMatch(r -> SilentInstallReceiver.class.getName().equals(r.activityInfo.name)));

        new SilentInstallReceiver().onReceive(app, boot);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.sec.android.app.billing.service.SilentInstallByAlarmManger", fired.getAction());
        assertEquals(SilentInstallReceiver.class.getName(), fired.getComponent().getClassName());

        new SilentInstallReceiver().onReceive(app, fired);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SilentInstallService.class.getName(), started.getComponent().getClassName());
        assertEquals(fired.getAction(), started.getAction());
    }
}
