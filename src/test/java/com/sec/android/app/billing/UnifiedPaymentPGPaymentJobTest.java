/*
 * Exercises two ways the payment page hands off to the gateway screen. gcb06PayStart starts
 * UnifiedPaymentPGPaymentActivity directly with a pg type, the URL and its query. kccPay and
 * kccPayMrc start it for a result with request code 102. In that second path the test plays the
 * web view's part. It posts the gateway request to the page server's /pg/pay address itself and
 * passes the 302 Location to the screen's WebViewClient. It then feeds the finished screen's
 * result to the payment screen and reads back the query that result carried.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The payment page picks a gateway payment: the payment screen opens the gateway screen on the
 * gateway's address with the order's query; a gateway page that fails to load ends that screen,
 * and a gateway's return to the app's server brings its result back to the payment page.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPaymentPGPaymentJobTest extends OlderFlowScreens {

    @Test
    public void gatewayChoiceOpensGatewayScreenOnItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> screen =
                start(UnifiedPaymentMainActivity.class, "PAYMENT", 11, 11, payment("KOR", "u1@example.com", ""));
        WebView page = screen.get().findViewById(R.id.webView);
        await(page);

        // The bridge call gives only the full gateway URL. The screen sends pg type 25 and the
        // text after '?' as the request, here order=77&amount=1000.
        call(page, "gcb06PayStart", "https://pg.example.com/pay/start?order=77&amount=1000");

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
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code a failed host lookup reports; the
        // gateway screen finishes on it.
        client.onReceivedError(gatewayView, -2, "host not found", "https://pg.example.com/pay/start");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gateway.get().isFinishing());
    }

    @Test
    public void cardGatewaysReturnToTheServerAndTheirQueryReachesThePage() throws Exception {
        ActivityController<? extends Activity> screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", 16, 16,
                payment("KOR", "u1@example.com", ",\"productInfo\":{\"detailProductInfos\":[{\"productName\":\"Gems\"}]}"));
        WebView page = screen.get().findViewById(R.id.webView);
        await(page);

        // Of kccPay's six parameters, order-7 and 1000 come back at the end of the returned query
        // as P_OID and P_AMT, after a P_STATUS of 00 and a transaction id.
        call(page, "kccPay", "M1", "order-7", "req-7", "1000", "https://store.example/noti", "7");
        String query = gatewayAnswer(screen.get(), 3, "KCC_QUERY_STRING");
        assertTrue(query, query.startsWith("P_STATUS=00&P_TID=") && query.endsWith("&P_OID=order-7&P_AMT=1000"));
        // The payment screen hands the query unchanged to the page through callKccComplete, so the
        // loaded URL is the query inside single quotes.
        assertEquals("javascript:window.android.callKccComplete('" + query + "')", shadowOf(page).getLastLoadedUrl());

        call(page, "kccPayMrc", "M2", "key-2", "order-8", "", "buyername=Kim", "2000");
        // kccPayMrc asks for pg type 31 and answers under MRC_QUERY_STRING. order-8 and 2000
        // return as orderid and price after a resultcode of 00.
        query = gatewayAnswer(screen.get(), 31, "MRC_QUERY_STRING");
        assertTrue(query, query.startsWith("resultcode=00&tid=") && query.endsWith("&orderid=order-8&price=2000"));
        assertEquals("javascript:window.android.callMrcComplete('" + query + "')", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Opens the gateway screen the payment screen asked for, posts its request to the gateway page
     * and follows the page's redirect as the web view does; hands the screen's result back and
     * answers the query it carried.
     */
    private String gatewayAnswer(Activity payment, int type, String extra) throws Exception {
        // Takes the start for a result that the payment screen recorded; both card gateways use
        // request code 102.
        ShadowActivity.IntentForResult asked = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(102, asked.requestCode);
        assertEquals(type, asked.intent.getIntExtra(UnifiedPaymentPGPaymentActivity.EXTRA_PG_TYPE, 0));
        Activity gateway = Robolectric.buildActivity(UnifiedPaymentPGPaymentActivity.class, asked.intent).setup().get();
        WebView view = gateway.findViewById(R.id.webView);

        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/pg/pay").openConnection();
        // Redirects are not followed, so the 302 and its Location can be handed to the gateway's
        // WebViewClient as the web view would meet them.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The body is exactly the EXTRA_PG_REQUEST the payment screen built, encoded as UTF-8.
            out.write(asked.intent.getStringExtra(UnifiedPaymentPGPaymentActivity.EXTRA_PG_REQUEST).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        // A true return means the screen handles the redirect to the server's return address
        // itself instead of letting the web view load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, post.getHeaderField("Location")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(gateway.isFinishing());
        // Delivers the gateway's result code and intent to the payment screen under the original
        // request. The caller then checks the complete call this makes the payment page load.
        shadowOf(payment).receiveResult(asked.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        return shadowOf(gateway).getResultIntent().getStringExtra(extra);
    }
}
