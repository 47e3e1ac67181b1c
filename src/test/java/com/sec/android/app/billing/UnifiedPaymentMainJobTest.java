/*
 * Checks the older payment screen as a caller app reaches it through the billing service's
 * PendingIntent, using the OlderFlowScreens helpers to start it, wait for the page and make bridge
 * calls. A valid request is followed from the page server's page to a paid result returned to the
 * caller. Two other requests finish the screen with an error code before or instead of building
 * the page.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The older flow's payment screen, started by the PendingIntent the billing service hands a caller
 * app, with the caller's fill-in (action and the request's package and code).
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPaymentMainJobTest extends OlderFlowScreens {

    @Test
    public void aPaymentPostsItsRequestToThePageServerShowsThePageAndReturnsItsReceipt() throws Exception {
        // Request and fill-in code are both 11, and the USA store request has no extra members.
        ActivityController<? extends Activity> screen =
                start(UnifiedPaymentMainActivity.class, "PAYMENT", 11, 11, payment("USA", "u1@example.com", ""));

        WebView webView = screen.get().findViewById(R.id.webView);
        String page = await(webView);

        // await joins the base URL and page data with a newline, so this prefix pins the base URL
        // to the page server's /up-web/ path.
        assertTrue(page, page.startsWith(server.url() + "/up-web/\n"));
        // svc1 is the appServiceID that payment() puts in the request.
        assertTrue(page, page.contains("data-page=\"payment\" data-layout=\"mobile\" data-service=\"svc1\""));

        // The page reports the paid order: the receipt and signature go back to the caller, and the
        // method becomes the user's recent payment, which the next request carries.
        call(webView, "receivePaymentResult", "1", "{\"userID\":\"u1\",\"paymentMethod\":\"FCD\"}", "sig-1", "N");

        Activity activity = screen.get();
        assertTrue(activity.isFinishing());
        assertEquals(UnifiedPaymentMainActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        // The receipt comes back under the extra key PAYMENT_RECEITE, spelled exactly as the
        // screen writes it.
        assertEquals("{\"userID\":\"u1\",\"paymentMethod\":\"FCD\"}", shadowOf(activity).getResultIntent().getStringExtra("PAYMENT_RECEITE"));
        assertEquals("sig-1", shadowOf(activity).getResultIntent().getStringExtra("SIGNATURE"));
        // The preferences file is named by the decimal hashCode of the user id u1, not the id
        // itself. The stored value is gcc, not the receipt's FCD text.
        assertEquals("gcc", activity.getSharedPreferences(Integer.toString("u1".hashCode()), Context.MODE_PRIVATE)
                .getString("recent_payment_key", ""));
    }

    @Test
    public void aRequestTheServiceDoesNotHoldEndsWithTheInvalidJsonError() throws Exception {
        // The fill-in carries code 13 while the service holds request 12, and the JSON is empty.
        // The screen finishes without a page, with result code 3 and error id 0002.
        ActivityController<? extends Activity> screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", 12, 13, "{}");

        Activity activity = screen.get();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("0002", shadowOf(activity).getResultIntent().getStringExtra("ERROR_ID"));
    }

    @Test
    public void aRequestTheValidatorRefusesEndsWith54AndBuildsNoPage() throws Exception {
        // A userEmail of a single space is what the validator refuses here. The looper is idled so
        // that any work posted during setup has run before the checks.
        Activity activity = start(UnifiedPaymentMainActivity.class, "PAYMENT", 15, 15, payment("USA", " ", "")).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(54, shadowOf(activity).getResultCode());
        assertEquals("10", shadowOf(activity).getResultIntent().getStringExtra("ERROR_ID"));
        // No web view exists, so the screen finished before it set up its page layout.
        assertNull(activity.findViewById(R.id.webView));
    }
}
