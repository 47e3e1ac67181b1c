/*
 * Checks that an androidAuthCarrier bridge call from the payment page starts
 * PaymentGatewayActivity for a result, and that the gateway screen loads the URL the page passed.
 * PaymentScreenJobTest's helpers open the payment screen and make the bridge call; the started
 * intent is then used to build the gateway screen.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentGatewayJobTest {

    @Test
    public void carrierAuthFromThePaymentPageLoadsTheGatewayUrl() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity payment = PaymentScreenJobTest.openScreen(server);
            String authUrl = server.url() + "/carrier/auth?order=o-1";
            PaymentScreenJobTest.pageCalls(payment, server, "androidAuthCarrier", authUrl);
            // pageCalls has already drained the looper once; this further drain lets any work
            // posted by that round run before the started activity is read.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
            assertEquals(PaymentGatewayActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(5, started.requestCode);

            Activity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, started.intent).setup().get();

            WebView page = gateway.findViewById(R.id.webView);
            // getLastLoadedUrl tracks loadUrl, not loadDataWithBaseURL, so this confirms a direct
            // navigation to the auth URL with its query intact.
            assertEquals(authUrl, shadowOf(page).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
