/*
 * Tests both ends of the silent install path. On boot, SilentInstallReceiver schedules a repeating
 * daily alarm whose PendingIntent is sent back to the same receiver with its own action. That
 * broadcast then starts SilentInstallService with the same action. At the other end, the service's
 * handler, given MSG_DOWNLOADED with an APK path, broadcasts INSTALL_COMPLETE for this package.
 * IapReceiver handles that broadcast by resetting this app's BillingSettings flag. Receivers are
 * called directly, after the manifest lookup confirms they are declared for the intent.
 */
package com.sec.android.app.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sec.android.app.billing.iap.receiver.IapReceiver;
import com.sec.android.app.billing.update.UpdateManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SilentInstallJobTest {

    @Test
    public void bootSetsTheDailyAlarmWhoseBroadcastStartsTheInstallService() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before onReceive, so the lower bound on the trigger time holds, however long the
        // call takes.
        long before = System.currentTimeMillis();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // anyMatch allows other receivers to be declared for boot too; only this one's presence is
        // required.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot, 0).stream()
                .anyMatch(r -> SilentInstallReceiver.class.getName().equals(r.activityInfo.name)));

        new SilentInstallReceiver().onReceive(app, boot);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first trigger lies at least a day after boot, so nothing fires at boot time itself.
        assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.sec.android.app.billing.service.SilentInstallByAlarmManger", fired.getAction());
        assertEquals(SilentInstallReceiver.class.getName(), fired.getComponent().getClassName());

        // Feeding the alarm's saved intent back to the receiver plays the alarm firing.
        new SilentInstallReceiver().onReceive(app, fired);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SilentInstallService.class.getName(), started.getComponent().getClassName());
        // The service gets the alarm's action, so it can tell that the start came from the alarm.
        assertEquals(fired.getAction(), started.getAction());
    }

    @Test
    public void aCommittedInstallTellsTheAppsInstallReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("BillingSettings", Context.MODE_PRIVATE);
        // The flag is set to true first, so the reset by IapReceiver can be seen.
        settings.edit().putBoolean(app.getPackageName(), true).commit();
        File apk = new File(app.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        SilentInstallService service = Robolectric.buildService(SilentInstallService.class).create().get();

        // The APK path travels as the message's obj.
        service.handler.obtainMessage(UpdateManager.MSG_DOWNLOADED, apk.getPath()).sendToTarget();
        // The handler runs on the main looper, so idling it processes the message before the
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // findFirst().get() throws when no INSTALL_COMPLETE broadcast was sent, which fails the
        // test there.
        Intent notice = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "samsungapps.receiver.intent.action.INSTALL_COMPLETE".equals(i.getAction())).findFirst().get();
        assertEquals("package:" + app.getPackageName(), notice.getDataString());
        // the system hands the notice to the receiver the manifest declares for it
        assertEquals(IapReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(notice, 0).get(0).activityInfo.name);
        new IapReceiver().onReceive(app, notice);
        // The default true proves that false was stored, not that the key was removed.
        assertFalse(settings.getBoolean(app.getPackageName(), true));
    }
}
