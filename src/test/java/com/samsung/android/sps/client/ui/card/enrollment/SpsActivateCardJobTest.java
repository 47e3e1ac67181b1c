package com.samsung.android.sps.client.ui.card.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.sps.client.ui.card.ccr.OCR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The card activation list, started for a merchant's client: with no card to offer from the
 * browser or the pay server, it goes on to the card reader with the client's extras and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsActivateCardJobTest {

    @Test
    public void noCandidateCardGoesOnToCardReader() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SpsActivateCardActivity.class)
                .putExtra("address", "US")
                .putExtra("sdkVersion", "2.1.0");

        ActivityController<SpsActivateCardActivity> controller =
                Robolectric.buildActivity(SpsActivateCardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OCR.class.getName(), started.getComponent().getClassName());
        assertEquals("2.1.0", started.getStringExtra("sdkVersion"));
        assertEquals(1, started.getIntExtra("IS_START_BY", 0));
        assertFalse(started.getBooleanExtra("IS_CARD_LIST_ACTIVITY_ALIVE", true));
        assertTrue(controller.get().isFinishing());
    }
}
