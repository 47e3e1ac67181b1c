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
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sec.android.app.billing.service.BillingServiceJobTest;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The older flow's screens as a caller app starts them: the page server, the billing service's
 * PendingIntent with the caller's fill-in, the page that loads and the page's bridge calls.
 */
public abstract class OlderFlowScreens {
    protected PaymentPageServer server;

    @Before
    public void startServer() throws Exception {
        server = new PaymentPageServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A payment request of the country's store on the page server; more members may follow. */
    String payment(String country, String userEmail, String more) {
        return "{\"appServiceID\":\"svc1\",\"serviceStoreInfo\":{\"country\":\"" + country + "\"},"
                + "\"billingServerInfo\":{\"upServerURL\":\"" + server.url() + "\"},"
                + "\"deviceInfo\":{\"displayType\":\"M\"},\"paymentInfo\":{\"confirmPasswordYN\":\"N\"},"
                + "\"userInfo\":{\"userID\":\"u1\",\"userEmail\":\"" + userEmail + "\",\"accessToken\":\"t1\"}" + more + "}";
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

    /** The base address and the page the web view shows once the server has answered. */
    static String await(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow.getLastLoadDataWithBaseURL().baseUrl + "\n" + shadow.getLastLoadDataWithBaseURL().data;
    }

    /** Calls the bridge as the page does (its parameters Base64) and runs what the call posts. */
    static void call(WebView page, String func, String... params) {
        StringBuilder call = new StringBuilder("{\"func\":\"").append(func).append("\",\"param\":[");
        for (int i = 0; i < params.length; i++) {
            call.append(i == 0 ? "\"" : ",\"").append(base64(params[i])).append('"');
        }
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), call + "]}", "",
                new JsPromptResult(result -> { })));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
