package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.sec.android.app.billing.service.BillingServiceJobTest;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The older flow's payment screen, started by the PendingIntent the billing service hands a caller
 * app, with the caller's fill-in (action and the request's package and code).
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPaymentMainJobTest {
    private PaymentPageServer server;

    @Before
    public void setUp() throws Exception {
        server = new PaymentPageServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks the billing service for the request and starts the screen its PendingIntent names. */
    static ActivityController<? extends Activity> start(Class<? extends Activity> screen, String action, int requestCode,
            int filledCode, String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = BillingServiceJobTest.bind().requestBilling(20000,
                BillingServiceJobTest.request("com.example.caller", requestCode, action, json), null);
        assertEquals(1, answer.getInt("RESPONSE_CODE"));
        PendingIntent pending = answer.getParcelable("BILLING_INTENT");
        Intent fillIn = new Intent("REGISTER_CREDIT_CARD".equals(action) ? null : action)
                .putExtra("PACKAGE_NAME", "com.example.caller").putExtra("REQUEST_CODE", filledCode);
        pending.send(app, 0, fillIn);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    static String await(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow.getLastLoadDataWithBaseURL().baseUrl + "\n" + shadow.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPaymentPostsItsRequestToThePageServerAndShowsThePage() throws Exception {
        String json = "{\"appServiceID\":\"svc1\",\"serviceStoreInfo\":{\"country\":\"USA\"},"
                + "\"billingServerInfo\":{\"upServerURL\":\"" + server.url() + "\"},"
                + "\"deviceInfo\":{\"displayType\":\"M\"},\"paymentInfo\":{\"confirmPasswordYN\":\"N\"},"
                + "\"userInfo\":{\"userID\":\"u1\",\"userEmail\":\"u1@example.com\",\"accessToken\":\"t1\"}}";
        ActivityController<? extends Activity> screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", 11, 11, json);

        String page = await((WebView) screen.get().findViewById(R.id.webView));

        assertTrue(page, page.startsWith(server.url() + "/up-web/\n"));
        assertTrue(page, page.contains("data-page=\"payment\" data-layout=\"mobile\" data-service=\"svc1\""));
    }

    @Test
    public void aRequestTheServiceDoesNotHoldEndsWithTheInvalidJsonError() throws Exception {
        ActivityController<? extends Activity> screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", 12, 13, "{}");

        Activity activity = screen.get();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("0002", shadowOf(activity).getResultIntent().getStringExtra("ERROR_ID"));
    }
}
