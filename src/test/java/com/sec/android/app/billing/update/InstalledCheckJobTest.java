/*
 * Launches BlankActivity by explicit component after checking that the manifest resolves it. The
 * activity must finish during setup with result code 1. It must also be absent from
 * ActivityRegistry.activities afterwards, so the shared registry does not keep a screen that has
 * already finished.
 */
package com.sec.android.app.billing.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.app.billing.ActivityRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstalledCheckJobTest {

    @Test
    public void blankScreenAnswersInstalledAndLeavesTheRegistry() {
        Intent intent = new Intent().setClassName("com.sec.android.app.billing", "com.sec.android.app.billing.update.BlankActivity");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);

        Activity screen = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(ActivityRegistry.activities.contains(screen));
    }
}
