/*
 * Finds the receiver through the package manager's broadcast query, so the manifest entry is
 * checked together with the code. It then builds that class by reflection and calls onReceive
 * directly with the replaced-package intent. Only the replaced package's key may change; the other
 * app's key is the control.
 */
package com.sec.android.app.billing.iap.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install receiver, reached by the system's broadcast: a replaced package's flag in
 * BillingSettings is reset to false.
 */
@RunWith(RobolectricTestRunner.class)
public class IapReceiverJobTest {

    @Test
    public void aReplacedPackagesFlagIsReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("BillingSettings", Context.MODE_PRIVATE);
        // Both flags start as true, so the checks can tell the reset key from the untouched one.
        // commit writes synchronously before the broadcast.
        settings.edit().putBoolean("com.example.game", true).putBoolean("com.example.other", true).commit();

        // the system delivers the broadcast to the receiver the manifest declares for it
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.game"))
                .setPackage(app.getPackageName());
        // The intent is limited to this app's package, and exactly one receiver must match it, so
        // the class instantiated below is unambiguous.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(replaced, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, replaced);

        // The default true proves the stored value is false rather than missing; the next line's
        // default false proves the other key is still true.
        assertFalse(settings.getBoolean("com.example.game", true));
        assertTrue(settings.getBoolean("com.example.other", false));
    }
}
