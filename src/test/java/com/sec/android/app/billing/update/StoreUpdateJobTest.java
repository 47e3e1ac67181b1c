/*
 * Covers UpdateActivity's two outcomes for a KOR update request. When starting the store's Main
 * activity succeeds, the screen hands the update to it, passing this app's package as GUID, and
 * finishes with result 1. When activity checking is on, Robolectric makes starting an unresolvable
 * activity fail, so the screen shows a dialog instead. Pressing that dialog's negative button ends
 * the screen with result 2.
 */
package com.sec.android.app.billing.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreUpdateJobTest {

    private static Intent updateIntent() {
        // Both tests start from the same intent; LOCATION is its only extra.
        return new Intent().setClassName("com.sec.android.app.billing", UpdateActivity.class.getName()).putExtra("LOCATION", "KOR");
    }

    @Test
    public void userInstalledAppHandsTheUpdateToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, updateIntent()).setup().get();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.android.app.samsungapps.Main", store.getComponent().getClassName());
        assertEquals("com.sec.android.app.billing", store.getStringExtra("GUID"));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutTheStoreTheSettingsDialogEndsCancelled() {
        // With checking on, the store activity, which is not installed here, cannot be started;
        // this leads to the dialog path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, updateIntent()).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the checks below see the
        // screen after the dialog has been handled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
    }
}
