/*
 * Starts the identify screen directly with an authenticator name and current_process 1, idles the
 * main looper, and checks the result the screen finishes with. A Fingerprint match is expected to
 * return RESULT_OK with no SpsAuthActivity_wrapped_data extra. An Iris match is expected to return
 * RESULT_OK with that byte array, and an unknown name such as Palm to end with result code 313.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The identify screen, started the way the bio manager starts it: it identifies the user with the
 * requested authenticator and returns the outcome (and the iris's wrapped data).
 */
@RunWith(RobolectricTestRunner.class)
public class SpsAuthActivityJobTest {

    /**
     * setup() followed by an idle lets the screen's posted work run, so by the time this returns
     * the activity has already set its result.
     */
    private static ActivityController<SpsAuthActivity> start(String authenticator) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpsAuthActivity.class)
                .putExtra("authenticator", authenticator)
                .putExtra("current_process", 1);
        ActivityController<SpsAuthActivity> controller =
                Robolectric.buildActivity(SpsAuthActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aMatchingFingerprintReturnsOk() {
        SpsAuthActivity activity = start("Fingerprint").get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must exist for this check to run, since a null intent would throw
        // here; Fingerprint's intent is expected to carry no wrapped data.
        assertNull(shadowOf(activity).getResultIntent().getByteArrayExtra("SpsAuthActivity_wrapped_data"));
    }

    @Test
    public void aMatchingIrisReturnsOkWithItsWrappedData() {
        SpsAuthActivity activity = start("Iris").get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getByteArrayExtra("SpsAuthActivity_wrapped_data"));
    }

    @Test
    public void anUnknownAuthenticatorEndsWith313() {
        SpsAuthActivity activity = start("Palm").get();
        // 313 is a custom result code outside RESULT_OK and RESULT_CANCELED.
        assertEquals(313, shadowOf(activity).getResultCode());
    }
}
