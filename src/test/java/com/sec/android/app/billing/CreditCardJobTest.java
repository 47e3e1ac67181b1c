package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older flow's card screen, started by the billing service's PendingIntent for a card
 * registration: it shows the server's registration page, and the page's card result ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardJobTest {
    private PaymentPageServer server;

    @Before
    public void setUp() throws Exception {
        server = new PaymentPageServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRegistrationPageLoadsAndItsCardResultIsHandedBack() throws Exception {
        String json = "{\"appServiceID\":\"svc2\",\"country\":\"USA\",\"language\":\"en\",\"upServerURL\":\"" + server.url()
                + "\",\"deviceInfo\":{\"displayType\":\"M\"},\"userInfo\":{\"userID\":\"u1\",\"accessToken\":\"t1\"}}";
        Activity screen = UnifiedPaymentMainJobTest.start(CreditCardActivity.class, "REGISTER_CREDIT_CARD", 21, 21, json).get();
        WebView page = screen.findViewById(R.id.webView);

        String loaded = UnifiedPaymentMainJobTest.await(page);
        assertTrue(loaded, loaded.startsWith(server.url() + "/up-web\n"));
        assertTrue(loaded, loaded.contains("data-page=\"register_creditcard\" data-layout=\"mobile\" data-service=\"svc2\""));

        String card = UnifiedPaymentMainJobTest.base64("4111||12/30");
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(),
                "{\"func\":\"receiveCreditCardResult\",\"param\":[\"" + card + "\"]}", "", new JsPromptResult(result -> { })));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(CreditCardActivity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("4111||12/30", shadowOf(screen).getResultIntent().getStringExtra("CreditCardCaptureData"));
    }
}
