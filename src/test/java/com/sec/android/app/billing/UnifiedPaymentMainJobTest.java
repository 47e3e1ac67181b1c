package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sec.android.app.billing.service.BillingServiceJobTest;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import java.nio.charset.StandardCharsets;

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
    public void aPaymentPostsItsRequestToThePageServerShowsThePageAndReturnsItsReceipt() throws Exception {
        String json = "{\"appServiceID\":\"svc1\",\"serviceStoreInfo\":{\"country\":\"USA\"},"
                + "\"billingServerInfo\":{\"upServerURL\":\"" + server.url() + "\"},"
                + "\"deviceInfo\":{\"displayType\":\"M\"},\"paymentInfo\":{\"confirmPasswordYN\":\"N\"},"
                + "\"userInfo\":{\"userID\":\"u1\",\"userEmail\":\"u1@example.com\",\"accessToken\":\"t1\"}}";
        ActivityController<? extends Activity> screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", 11, 11, json);

        WebView webView = screen.get().findViewById(R.id.webView);
        String page = await(webView);

        assertTrue(page, page.startsWith(server.url() + "/up-web/\n"));
        assertTrue(page, page.contains("data-page=\"payment\" data-layout=\"mobile\" data-service=\"svc1\""));

        // The page reports the paid order: the receipt and signature go back to the caller, and the
        // method becomes the user's recent payment, which the next request carries.
        String call = "{\"func\":\"receivePaymentResult\",\"param\":[\"" + base64("1") + "\",\""
                + base64("{\"userID\":\"u1\",\"paymentMethod\":\"FCD\"}") + "\",\"" + base64("sig-1") + "\",\"" + base64("N") + "\"]}";
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, server.url(), call, "", new JsPromptResult(result -> { })));
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = screen.get();
        assertTrue(activity.isFinishing());
        assertEquals(UnifiedPaymentMainActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals("{\"userID\":\"u1\",\"paymentMethod\":\"FCD\"}", shadowOf(activity).getResultIntent().getStringExtra("PAYMENT_RECEITE"));
        assertEquals("sig-1", shadowOf(activity).getResultIntent().getStringExtra("SIGNATURE"));
        assertEquals("gcc", activity.getSharedPreferences(Integer.toString("u1".hashCode()), Context.MODE_PRIVATE)
                .getString("recent_payment_key", ""));
    }

    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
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
