/*
 * Follows the MDE payment-info push event from BillingSmpEventReceiver to the error screen under
 * Robolectric. Because nothing is cached, the receiver's request fails and it starts
 * DialogActivity. The test then builds that activity from the captured intent, reads the alert's
 * message and presses OK, which is expected to finish the screen.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.app.billing.unifiedpayment.push.receiver.BillingSmpEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityJobTest {

    @Test
    public void mdePaymentInfoWithoutAccountShowsTheErrorAndOkCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No account info is cached, so fetching the MDE payment info fails and the error screen opens.
        new BillingSmpEventReceiver().onReceive(app, new Intent(BillingSmpEventReceiver.MDE_GET_PAYMENTINFO));
        Intent intent = null;
        // The failure arrives asynchronously, so the loop polls the application's started
        // activities up to 250 times at 20 ms each (about 5 seconds), draining the main looper
        // between polls; assertNotNull catches a timeout.
        for (int i = 0; i < 250 && intent == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());

        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("getPaymentERROR  : getMDEPaymentInfo", shadowOf(dialog).getMessage().toString());
        // The alert's button handling runs through the main looper, so it is drained before the
        // finishing check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
