package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenJobTest {

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void paymentPageLoadsAndItsResultEndsTheScreen() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            String request = new JSONObject().put("appServiceID", "game-7").put("storeRequestID", "req-1").put("extraData", "{}")
                    .put("billingServerInfo", new JSONObject().put("upServerURL", server.url()))
                    .put("deviceInfo", new JSONObject().put("deviceUID", "dvc").put("displayType", "M"))
                    .put("paymentInfo", new JSONObject().put("paymentType", "1"))
                    .put("productInfo", new JSONObject().put("currency", "USD").put("totalAmount", "1.99")
                            .put("detailProductInfos", new JSONArray().put(new JSONObject().put("amount", "1.99")
                                    .put("productID", "p1").put("productName", "Gems"))))
                    .put("serviceStoreInfo", new JSONObject().put("country", "USA"))
                    .put("signatureInfo", new JSONObject().put("baseString", "b").put("signature", "s").put("timeStamp", "1"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("authAppID", "a")
                            .put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            UPHelper.getInstance(caller).startSamsungBilling(caller, 1237, UPHelper.ACTION_PAYMENT, request);
            Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

            Activity screen = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
            WebView page = screen.findViewById(R.id.webView);
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("data-page=\"payment\"") && html.contains("data-service=\"game-7\""));

            String call = new JSONObject().put("func", "receivePaymentResult")
                    .put("param", new JSONArray().put(b64("0")).put(b64("receipt-9")).put(b64("sig-9")).put(b64(""))).toString();
            shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", new JsPromptResult(result -> { }));
            ShadowLooper.idleMainLooper();

            assertTrue(screen.isFinishing());
            assertEquals(1, shadowOf(screen).getResultCode());
            assertEquals("receipt-9", shadowOf(screen).getResultIntent().getStringExtra("PAYMENT_RECEITE"));
            assertEquals("sig-9", shadowOf(screen).getResultIntent().getStringExtra("SIGNATURE"));
        } finally {
            server.stop();
        }
    }
}
