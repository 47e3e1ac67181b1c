/*
 * Starts DeeplinkActivity with a VIEW intent for a custom-scheme URI and checks, under
 * Robolectric, that the screen finishes during setup and logs the link under the Billing tag.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkJobTest {

    @Test
    public void deepLinkIsLoggedAndTheScreenCloses() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("billingapp://payment/done"))
                .setClassName("com.sec.android.app.billing", DeeplinkActivity.class.getName());

        Activity screen = Robolectric.buildActivity(DeeplinkActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // The log must end with scheme and host only, so the path /payment/done is not expected at
        // the end of the logged text.
        assertTrue(ShadowLog.getLogsForTag("Billing").stream()
                .anyMatch(log -> log.msg.endsWith("billingapp://payment")));
    }
}
