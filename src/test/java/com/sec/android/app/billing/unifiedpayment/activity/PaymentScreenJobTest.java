/*
 * Drives PaymentActivity end to end under Robolectric. A caller's UPHelper intent starts it, a
 * local PaymentPageServer serves its page, and the tests act as the page script by sending Base64
 * bridge calls through the web chrome client's onJsPrompt. Shared static helpers open the screen,
 * poll the main looper until a page loads or a screen finishes, and decode bridge answers;
 * PaymentGatewayJobTest uses them too. Child screens are built from the intents the payment screen
 * starts, and their results are fed back with receiveResult. The tests then check the javascript:
 * URL the payment screen loads into its page.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.fennetec.sdk.pay.demo.FenneTecPayActivity;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.feature.AirPayInApp;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;
import com.sec.android.app.billing.unifiedpayment.service.CardManageService;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenJobTest {

    /**
     * getBytes() uses the default charset; every parameter these tests pass is ASCII, for which
     * the result is the same in any common charset.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Starts the payment screen as a caller app does (UPHelper's intent, with the extras given as
     * name and value pairs) and waits for its page.
     */
    static Activity openScreen(PaymentPageServer server, String... extras) throws Exception {
        // appServiceID game-7 is relied on later: the page HTML must name it, and the vault cache
        // keys cleared in finally carry it as a prefix.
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
        // The caller uses request code 1237; only the captured intent matters to the tests.
        UPHelper.getInstance(caller).startSamsungBilling(caller, 1237, UPHelper.ACTION_PAYMENT, request);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Extras come as name and value pairs, so an odd count reads past the array end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() brings the screen to resumed before the wait for its page starts.
        return waitForPage(Robolectric.buildActivity(PaymentActivity.class, intent).setup().get());
    }

    /** Waits for the screen's page to load into its web view. */
    static Activity waitForPage(Activity screen) throws Exception {
        WebView page = screen.findViewById(R.id.webView);
        // Polls up to 250 rounds of 20 ms (about 5 seconds), draining the main looper each time so
        // work posted back from the page fetch can run; it returns even if nothing loaded, leaving
        // the caller's assertions to fail.
        for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    /** Runs the main looper until the screen finishes. */
    static void waitForFinish(Activity screen) throws Exception {
        // Same polling bound as waitForPage; on timeout it returns quietly and the caller's own
        // check decides.
        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The page calls the screen's bridge as its script does (a prompt with the function and Base64
     * params); returns the bridge's answer, or null.
     */
    static String pageCalls(Activity screen, PaymentPageServer server, String func, String... params) throws Exception {
        JSONArray encoded = new JSONArray();
        for (String param : params) {
            encoded.put(b64(param));
        }
        WebView page = screen.findViewById(R.id.webView);
        // For example, func getClientInformation with param deviceUID becomes
        // {"func":"getClientInformation","param":["ZGV2aWNlVUlE"]}.
        String call = new JSONObject().put("func", func).put("param", encoded).toString();
        // The receiver does nothing; the bridge's answer is read back from the result's string
        // after it confirms.
        JsPromptResult answer = new JsPromptResult(result -> { });
        // The origin passed is the server URL, the same address the page was loaded from.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", answer);
        // Draining lets the bridge's posted work, such as activity starts or javascript: loads,
        // take effect before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
        // A null string result means the bridge confirmed no value; otherwise the answer is
        // Base64-decoded, so "ZHZj" comes back as "dvc".
        return answer.getStringResult() == null ? null : new String(Base64.decode(answer.getStringResult(), Base64.DEFAULT));
    }

    @Test
    public void paymentPageLoadsAndItsResultEndsTheScreen() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("data-page=\"payment\"") && html.contains("data-service=\"game-7\""));
            // The parameter names a deviceInfo field, and the bridge answers with its value from
            // the request.
            assertEquals("dvc", pageCalls(screen, server, "getClientInformation", "deviceUID"));

            // With these four parameters the screen is expected to finish with result code 1 and
            // copy the second and third into the PAYMENT_RECEITE and SIGNATURE extras.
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
            // The package has the expected name but a one-byte signature, so it is found yet does
            // not match the expected signer.
            shadowOf(screen.getPackageManager()).installPackage(wallet);
            pageCalls(screen, server, "androidStartAirPay", "https://pay.airpay.in.th/auth?order=6", "TH");
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(10, started.requestCode);
            assertEquals(AirPayInApp.AirPayBillingBridgeActivity.class.getName(), started.intent.getComponent().getClassName());

            Activity bridge = Robolectric.buildActivity(AirPayInApp.AirPayBillingBridgeActivity.class, started.intent).setup().get();
            // The bridge's result code and intent are delivered as onActivityResult would receive
            // them; draining the looper lets the resulting javascript: call reach the web view.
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
            // The parameters are the account email and "true"; with no account app present, the
            // screen is expected to start its own AccountActivity with request code 8, carrying
            // the request's access token.
            pageCalls(screen, server, "confirmPassword", "u1@b.example", "true");
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(8, started.requestCode);
            assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals("token", started.intent.getStringExtra("ACCOUNT_TOKEN"));

            // RESULT_OK with no data is enough for the page to be told 'true'.
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:window.android.CreditCardConfirmPasswordResult('true')",
                    shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pengtaiUnionPayChoiceEndsUnpaidOnThePage() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        // The partner pay screen's server address comes from this system property, pointed at the
        // local server; it is cleared in finally so later tests do not inherit it.
        System.setProperty("partnerpay.server.url", server.url());
        try {
            Activity screen = openScreen(server);
            String order = "{\"appid\":\"app-1\",\"cporderid\":\"o-3\",\"price\":\"6.00\",\"paytype\":\"407\"}";
            pageCalls(screen, server, "androidStartPengtai", order, "jsPengtaiResult");
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The order JSON passes unchanged into the OrderJson entry of the OrderData bundle.
            assertEquals(order, started.getBundleExtra("OrderData").getString("OrderJson"));

            // The order is recorded, its UnionPay transaction number goes to the UnionPay payment
            // control, whose answer (unpaid, the payment app being absent) ends the partner pay screen.
            ActivityController<FenneTecPayActivity> pay = Robolectric.buildActivity(FenneTecPayActivity.class, started).setup();
            waitForFinish(pay.get());
            assertTrue(pay.get().isFinishing());
            // payInfo and resultCode are static fields, read after the partner screen has
            // finished; payInfo must consist of digits only.
            assertTrue(FenneTecPayActivity.payInfo, FenneTecPayActivity.payInfo.matches("[0-9]+"));
            assertEquals(FenneTecPay.PAY_ERR_FAILURE, FenneTecPayActivity.resultCode);
            // The partner screen is destroyed before the looper is drained, after which the
            // payment page is expected to get reInitOnFailPayment and a toast to show.
            pay.destroy();
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:window.android.reInitOnFailPayment()",
                    shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals("支付失败(Code = 4000)", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("partnerpay.server.url");
            server.stop();
        }
    }

    /** A card registration from the payment page, through the vault; the screen's result goes back to the page. */
    private static void registerCard(Activity screen, PaymentPageServer server, String cardId, String log) throws Exception {
        // The call has no parameters; the payment screen is expected to start
        // CreditCardRegisterActivity for a result with request code 101.
        pageCalls(screen, server, "registerCreditCard");
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        ActivityController<CreditCardRegisterActivity> register = Robolectric.buildActivity(CreditCardRegisterActivity.class,
                started.intent).setup();
        waitForPage(register.get());
        // The usage-log entry is plain JSON; the test later finds it among the server's usageLogs.
        pageCalls(register.get(), server, "putUrecaLog", log);
        // The empty first parameter is followed by a JSON card record; for cardId bc-1 it carries
        // requestId r-bc-1, cardInfo enc-bc-1 and fixed extraInfo.
        pageCalls(register.get(), server, "receiveCreditCardResult", "", new JSONObject().put("requestId", "r-" + cardId)
                .put("cardId", cardId).put("cardInfo", "enc-" + cardId).put("extraInfo", "VISA||411111||1111").toString());
        waitForFinish(register.get());
        // The result code is read after pause(), then the code and intent are fed to the payment
        // screen, which is expected to reload its page with reInit.
        register.pause();
        assertEquals(1, shadowOf(register.get()).getResultCode());
        shadowOf(screen).receiveResult(started.intent, 1, shadowOf(register.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.android.reInit()",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void cardsRegisteredFromThePaymentPageAreListedThere() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        // Points the usage-log uploads at the local server; it is cleared in finally.
        System.setProperty("ureca.server.url", server.url());
        // the account's vault token, as the account app left it; the vault service is bound in process
        JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", "sa-token");
        Application app = RuntimeEnvironment.getApplication();
        // Bind requests are matched on this exact action and package, so the screens must bind
        // with an equal intent to reach the test-created service's binder.
        Intent vault = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vault, new ComponentName(app, CardManageService.class),
                Robolectric.buildService(CardManageService.class, vault).create().get().onBind(vault));
        try {
            Activity screen = openScreen(server);
            registerCard(screen, server, "bc-1", "{\"step\":\"card-1\"}");
            registerCard(screen, server, "bc-2", "{\"step\":\"card-2\"}");
            // Usage logs upload asynchronously; the loop waits up to 100 × 20 ms for both entries
            // before the card-2 check.
            for (int i = 0; i < 100 && server.usageLogs().size() < 2; i++) {
                Thread.sleep(20);
            }
            assertTrue(server.usageLogs().toString(), server.usageLogs().toString().contains("card-2"));

            // The list screen is expected to open for a result with request code 102.
            pageCalls(screen, server, "retrieveCreditCard");
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(102, started.requestCode);
            Activity list = waitForPage(Robolectric.buildActivity(CreditCardRetrieveActivity.class, started.intent).setup().get());
            String html = shadowOf((WebView) list.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            // Both cards registered above must appear, in registration order, in the data-cards
            // attribute.
            assertTrue(html, html.contains("data-page=\"creditcard\"") && html.contains("data-cards=\"bc-1,bc-2\""));

            // cancelPayment ends the list screen; its result code, expected to be 2, is passed
            // back with no data, and the payment page is then expected to reInit.
            pageCalls(list, server, "cancelPayment");
            waitForFinish(list);
            shadowOf(screen).receiveResult(started.intent, shadowOf(list).getResultCode(), null);
            ShadowLooper.idleMainLooper();
            assertEquals(2, shadowOf(list).getResultCode());
            assertEquals("javascript:window.android.reInit()",
                    shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            System.clearProperty("ureca.server.url");
            // JspCacheManager is a shared singleton, so the token and the three vault keys stored
            // under the game-7 prefix are reset to null to keep cached vault state out of other
            // tests.
            for (String key : new String[] {"VAULT_CACHE_SA_TOKEN", "game-7VAULT_CACHE_PUBLIC_KEY", "game-7VAULT_CACHE_HMAC_KEY",
                    "game-7VAULT_CACHE_DATA_ENCRYT_KEY"}) {
                JspCacheManager.getInstance().putCachedPage(key, null);
            }
            server.stop();
        }
    }

    @Test
    public void guestsCardAndCustomTabUuidReachTheCardRegistrationPage() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            // as the guest card screen hands them on to the payment screen
            Activity screen = openScreen(server, "vaultCardId", "vc-7", "CUSTOMTAB_UUID", "uuid-7");
            pageCalls(screen, server, "registerCreditCard");
            Activity register = waitForPage(Robolectric.buildActivity(CreditCardRegisterActivity.class,
                    shadowOf(screen).getNextStartedActivityForResult().intent).setup().get());
            // Both answers echo extras given to the payment screen, showing they pass through to
            // the registration screen's intent.
            assertEquals("vc-7", pageCalls(register, server, "vaultId3DS2"));
            assertEquals("uuid-7", pageCalls(register, server, "customerUUID"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void moMoChoiceWithoutTheWalletOpensItsStorePageAndAnIncompleteOneIsDropped() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            Activity screen = openScreen(server);
            // A complete request carries name, code, amount and description; with no wallet
            // installed, a store page opens.
            pageCalls(screen, server, "androidStartMomoPay", new JSONObject().put("merchant_name", "Shop")
                    .put("merchant_code", "M1").put("merchant_amount", "4.49").put("merchant_description", "Gems").toString());
            assertEquals("market://details?id=com.mservice.momotransfer", shadowOf(screen).getNextStartedActivity().getDataString());
            // Clearing the recorded starts makes the next null check see only what the second call
            // starts.
            shadowOf(screen).clearNextStartedActivities();

            // With amount and description missing, the test expects no activity to start at all.
            pageCalls(screen, server, "androidStartMomoPay", "{\"merchant_name\":\"Shop\",\"merchant_code\":\"M1\"}");
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
