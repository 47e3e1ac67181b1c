package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The payment page picks a gateway payment: the payment screen opens the gateway screen on the
 * gateway's address with the order's query; a gateway page that fails to load ends that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPaymentPGPaymentJobTest {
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
    public void gatewayChoiceOpensGatewayScreenOnItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String json = "{\"appServiceID\":\"svc1\",\"serviceStoreInfo\":{\"country\":\"KOR\"},"
                + "\"billingServerInfo\":{\"upServerURL\":\"" + server.url() + "\"},"
                + "\"deviceInfo\":{\"displayType\":\"M\"},\"paymentInfo\":{\"confirmPasswordYN\":\"N\"},"
                + "\"userInfo\":{\"userID\":\"u1\",\"userEmail\":\"u1@example.com\",\"accessToken\":\"t1\"}}";
        ActivityController<? extends Activity> screen =
                UnifiedPaymentMainJobTest.start(UnifiedPaymentMainActivity.class, "PAYMENT", 11, 11, json);
        WebView page = screen.get().findViewById(R.id.webView);
        UnifiedPaymentMainJobTest.await(page);

        String call = "{\"func\":\"gcb06PayStart\",\"param\":[\""
                + UnifiedPaymentMainJobTest.base64("https://pg.example.com/pay/start?order=77&amount=1000") + "\"]}";
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", new JsPromptResult(r -> { })));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnifiedPaymentPGPaymentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(25, started.getIntExtra(UnifiedPaymentPGPaymentActivity.EXTRA_PG_TYPE, 0));
        assertEquals("https://pg.example.com/pay/start?order=77&amount=1000",
                started.getStringExtra(UnifiedPaymentPGPaymentActivity.EXTRA_PG_URL));
        assertEquals("order=77&amount=1000", started.getStringExtra(UnifiedPaymentPGPaymentActivity.EXTRA_PG_REQUEST));

        ActivityController<UnifiedPaymentPGPaymentActivity> gateway =
                Robolectric.buildActivity(UnifiedPaymentPGPaymentActivity.class, started).setup();
        WebView gatewayView = gateway.get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(gatewayView).getWebViewClient();
        client.onReceivedError(gatewayView, -2, "host not found", "https://pg.example.com/pay/start");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gateway.get().isFinishing());
    }
}
