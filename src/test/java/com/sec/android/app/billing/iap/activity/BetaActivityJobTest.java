/*
 * Checks that UPHelper.setBetaApplication starts BetaActivity when the billing package reports a
 * version code of 410200003. Given that intent, BetaActivity stores the package name as a true
 * flag in the BillingSettings preferences and finishes during setup.
 */
package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.app.billing.helper.UPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetaActivityJobTest {

    @Test
    public void betaRequestFlagsThePackageInBillingSettingsAndCloses() {
        // A plain activity acts as the caller, so its shadow records the start the helper makes.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed billing app is new enough for the helper to open the beta screen.
        shadowOf(caller.getPackageManager()).getInternalMutablePackageInfo(UPHelper.PACKAGE_SAMSUNG_BILLING).versionCode = 410200003;
        UPHelper.getInstance(caller).setBetaApplication(caller, "com.example.betaapp");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BetaActivity.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(BetaActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // Mode 0 is MODE_PRIVATE, and the flag's key is the package name itself, defaulting to
        // false if nothing was written.
        assertTrue(screen.getSharedPreferences("BillingSettings", 0).getBoolean("com.example.betaapp", false));
    }
}
