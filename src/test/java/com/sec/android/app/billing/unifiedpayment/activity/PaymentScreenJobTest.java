package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.fennetec.sdk.pay.demo.FenneTecPayActivity;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.feature.AirPayInApp;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenJobTest {

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** Starts the payment screen as a caller app does (UPHelper's intent) and waits for its page. */
    static Activity openScreen(PaymentPageServer server) throws Exception {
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
        return screen;
    }

    /** The page calls the screen's bridge as its script does (a prompt with the function and Base64 params). */
    static void pageCalls(Activity screen, PaymentPageServer server, String func, String... params) throws Exception {
        JSONArray encoded = new JSONArray();
        for (String param : params) {
            encoded.put(b64(param));
        }
        WebView page = screen.findViewById(R.id.webView);
        String call = new JSONObject().put("func", func).put("param", encoded).toString();
        shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", new JsPromptResult(result -> { }));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paymentPageLoadsAndItsResultEndsTheScreen() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("data-page=\"payment\"") && html.contains("data-service=\"game-7\""));

            pageCalls(screen, server, "receivePaymentResult", "0", "receipt-9", "sig-9", "");

            assertTrue(screen.isFinishing());
            assertEquals(1, shadowOf(screen).getResultCode());
            assertEquals("receipt-9", shadowOf(screen).getResultIntent().getStringExtra("PAYMENT_RECEITE"));
            assertEquals("sig-9", shadowOf(screen).getResultIntent().getStringExtra("SIGNATURE"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void airPayChoiceReachesTheWalletBridgeAndItsAnswerThePage() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            WebView page = screen.findViewById(R.id.webView);

            // no wallet: its store page opens and the page hears "not installed" (100) at once
            pageCalls(screen, server, "androidStartAirPay", "https://pay.airpay.in.th/auth?order=5", "TH");
            assertEquals("market://details?id=com.beeasy.airpay", shadowOf(screen).getNextStartedActivity().getDataString());
            assertEquals("javascript:window.android.jsAirPayResult(100)", shadowOf(page).getLastLoadedUrl());

            // a wallet of another signer: the bridge (request 10) refuses it, and its answer reaches the page
            PackageInfo wallet = new PackageInfo();
            wallet.packageName = "com.beeasy.airpay";
            wallet.signatures = new Signature[]{new Signature(new byte[]{7})};
            shadowOf(screen.getPackageManager()).installPackage(wallet);
            pageCalls(screen, server, "androidStartAirPay", "https://pay.airpay.in.th/auth?order=6", "TH");
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(10, started.requestCode);
            assertEquals(AirPayInApp.AirPayBillingBridgeActivity.class.getName(), started.intent.getComponent().getClassName());

            Activity bridge = Robolectric.buildActivity(AirPayInApp.AirPayBillingBridgeActivity.class, started.intent).setup().get();
            shadowOf(screen).receiveResult(started.intent, shadowOf(bridge).getResultCode(), shadowOf(bridge).getResultIntent());
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:window.android.jsAirPayResult(103)", shadowOf(page).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void passwordCheckWithoutTheAccountAppOpensTheOwnAccountPage() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            pageCalls(screen, server, "confirmPassword", "u1@b.example", "true");
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(8, started.requestCode);
            assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals("token", started.intent.getStringExtra("ACCOUNT_TOKEN"));

            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:window.android.CreditCardConfirmPasswordResult('true')",
                    shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pengtaiChoiceStartsThePartnerPaySdkWithTheOrder() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            pageCalls(screen, server, "androidStartPengtai", "{\"orderId\":\"o-3\"}", "jsPengtaiResult");
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(FenneTecPayActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("{\"orderId\":\"o-3\"}", started.getBundleExtra("OrderData").getString("OrderJson"));
        } finally {
            server.stop();
        }
    }
}
