/*
 * Checks that the device-idle broadcast reaches the receiver the package declares for it, and that
 * this receiver logs the doze state. The test marks the shadowed PowerManager idle, resolves the
 * receiver class for the broadcast, creates it by reflection and calls onReceive directly. It then
 * searches the receiver's log lines.
 */
package com.samsung.android.datacollectionfw.sps.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdleModeChangeReceiverTest {

    @Test
    public void theSystemBroadcastReportsTheDozeStateFromPowerManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast intent carries no extras, so the doze state in the expected log line can
        // only come from this PowerManager setting.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        // the system delivers the broadcast to the receiver the manifest declares for it
        Intent intent = new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one declared receiver must match; with none, the test fails here rather than on
        // get(0) below.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
        assertTrue(ShadowLog.getLogsForTag("IdleModeChangeReceiver").stream()
                .anyMatch(l -> l.msg.equals("the device is now in doze mode")));
    }
}
