/*
 * Checks that the card registration screen loads the server's registration page, built from the
 * JSON request, and returns the page's card result. Starting the screen, waiting for the page and
 * calling into it are all done through the OlderFlowScreens helpers.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older flow's card screen, started by the billing service's PendingIntent for a card
 * registration: it shows the server's registration page, and the page's card result ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardJobTest extends OlderFlowScreens {

    @Test
    public void theRegistrationPageLoadsAndItsCardResultIsHandedBack() throws Exception {
        // upServerURL points the page at the test server, and appServiceID svc2 is expected to
        // appear as the page's data-service.
        String json = "{\"appServiceID\":\"svc2\",\"country\":\"USA\",\"language\":\"en\",\"upServerURL\":\"" + server.url()
                + "\",\"deviceInfo\":{\"displayType\":\"M\"},\"userInfo\":{\"userID\":\"u1\",\"accessToken\":\"t1\"}}";
        Activity screen = start(CreditCardActivity.class, "REGISTER_CREDIT_CARD", 21, 21, json).get();
        WebView page = screen.findViewById(R.id.webView);

        String loaded = await(page);
        // The text starts with the server's up-web address and a line break. It must also hold the
        // page name register_creditcard, the mobile layout for displayType M, and service svc2.
        assertTrue(loaded, loaded.startsWith(server.url() + "/up-web\n"));
        assertTrue(loaded, loaded.contains("data-page=\"register_creditcard\" data-layout=\"mobile\" data-service=\"svc2\""));

        // The card string passes through unchanged: RESULT_SUCCESS with "4111||12/30" as
        // CreditCardCaptureData.
        call(page, "receiveCreditCardResult", "4111||12/30");

        assertTrue(screen.isFinishing());
        assertEquals(CreditCardActivity.RESULT_SUCCESS, shadowOf(screen).getResultCode());
        assertEquals("4111||12/30", shadowOf(screen).getResultIntent().getStringExtra("CreditCardCaptureData"));
    }
}
