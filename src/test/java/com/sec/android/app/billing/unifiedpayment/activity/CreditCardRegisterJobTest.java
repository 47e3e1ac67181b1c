/*
 * Robolectric tests of CreditCardRegisterActivity, started by the intent a caller app's UPHelper
 * builds, so the real action and extras are used. With a valid request, the page HTML is fetched
 * from a local PaymentPageServer and loaded as data. Its JavaScript bridge, reached through
 * onJsPrompt, answers with the request as Base64 JSON. Empty billing data ends at once with an
 * error result. For a USA request, the activity opens a custom tab whose URL carries a generated
 * uuid. After the card is registered in the server's vault and the tab returns, the page is called
 * with the vault card id. System properties and the static PaymentUtil.customTabsPackage are reset
 * in finally.
 */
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

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.payment.util.PaymentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRegisterJobTest {

    /** The intent a caller app's UPHelper starts card registration with. */
    private static Intent registrationIntent(String billingData) {
        // A throwaway activity stands in for the caller app, so the started intent can be captured
        // from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD_REGISTER, billingData);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    @Test
    public void validRequestLoadsThePageWhoseBridgeAnswersTheRequest() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            // upServerURL points the activity's page loads at the local server.
            String request = new JSONObject().put("appServiceID", "svc-42").put("country", "KOR").put("upServerURL", server.url())
                    .put("deviceInfo", new JSONObject().put("displayType", "M"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            Activity screen = Robolectric.buildActivity(CreditCardRegisterActivity.class, registrationIntent(request)).setup().get();
            WebView page = screen.findViewById(R.id.webView);
            // Polls up to 250 times at 20 ms (about 5 s), idling the main looper, until
            // loadDataWithBaseURL has been called. The page is fetched off the main thread and
            // then loaded on it.
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            // The HTML is the assertion message, so a failure shows the page that was loaded.
            assertTrue(html, html.contains("data-page=\"register_creditcard\"") && html.contains("data-service=\"svc-42\""));

            // The listener does nothing; the bridge's answer is read back from getStringResult.
            JsPromptResult answer = new JsPromptResult(result -> { });
            // The prompt text is the bridge's JSON call; onJsPrompt returns true when it handled
            // the prompt itself.
            assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), "{\"func\":\"loadPayment\",\"param\":[]}", "", answer));
            // The answer is Base64 of UTF-8 JSON that echoes the request's fields.
            JSONObject sent = new JSONObject(new String(Base64.decode(answer.getStringResult(), Base64.DEFAULT), "UTF-8"));
            assertEquals("svc-42", sent.getString("appServiceID"));
            assertEquals("u1", sent.getJSONObject("userInfo").getString("userID"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        Intent intent = registrationIntent("");
        // The action comes from UPHelper, not from the test.
        assertEquals("com.sec.android.app.billing.CREDIT_CARD_REGISTER", intent.getAction());

        Activity screen = Robolectric.buildActivity(CreditCardRegisterActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // Empty data ends with result code 3 and ERROR_ID "1002" as a string, without any page
        // load.
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }

    @Test
    public void usaRegistrationGetsItsCheckoutUuidOpensTheCustomTabAndResolvesItsCard() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        // Points ureca.server.url at the same local server, so every server the flow calls is the
        // test's.
        System.setProperty("ureca.server.url", server.url());
        try {
            String request = new JSONObject().put("appServiceID", "svc-us").put("country", "USA").put("upServerURL", server.url())
                    .put("deviceInfo", new JSONObject().put("displayType", "M"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("authAppID", "a").put("userEmail", "a@b.example")
                            .put("userID", "u1"))
                    .toString();
            Intent intent = registrationIntent(request);
            // Installs a browser that supports custom tabs, so the activity can open one.
            SimpleCustomTabJobTest.installCustomTabsBrowser(shadowOf(RuntimeEnvironment.getApplication().getPackageManager()));
            ActivityController<CreditCardRegisterActivity> screen = Robolectric.buildActivity(CreditCardRegisterActivity.class, intent).setup();
            ShadowActivity.IntentForResult tab = null;
            // Polls until the tab is started, in the same way as the page load wait above.
            for (int i = 0; i < 250 && tab == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                tab = shadowOf(screen.get()).getNextStartedActivityForResult();
            }
            assertEquals(2000, tab.requestCode);
            assertEquals(SimpleCustomTabActivity.class.getName(), tab.intent.getComponent().getClassName());
            String uuid = screen.get().m_customTabUUID;
            String url = tab.intent.getStringExtra("PG_PARAM");
            // The tab URL starts with the USA registration page and carries, as userId, the
            // nonempty uuid the activity kept in m_customTabUUID.
            assertTrue(url, !uuid.isEmpty() && url.startsWith(server.url() + "/up-web/register_creditcard_usa.do?upServerURL=")
                    && url.contains("&userId=" + uuid + "&"));

            // the tab's page registers the card in the vault, then the tab closes
            HttpURLConnection vault = (HttpURLConnection) new URL(server.url() + "/up-api/payment/vault/card/register").openConnection();
            // The same user id and token as the request's userInfo are sent, as the tab's page
            // would send them, so the vault stores the card for that user.
            vault.setRequestProperty("x-osp-userId", "u1");
            vault.setRequestProperty("x-osp-authToken", "token");
            vault.setDoOutput(true);
            vault.getOutputStream().write(("{\"vaultData\":{\"encryptedCreditCard\":\"e\",\"encodedCardInfo\":\"i\",\"billingCardId\":\"bc-9\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            // vaultCardId is the id the vault gives the new card; the page must later receive it.
            String card = new JSONObject(new String(vault.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("vaultCardId");
            // Pausing before the result and resuming after it matches an activity that gets its
            // result on return from the tab.
            screen.pause();
            shadowOf(screen.get()).receiveResult(tab.intent, Activity.RESULT_OK, null);
            PaymentScreenJobTest.waitForPage(screen.resume().get());
            // The page's vaultId3DS2 call must carry the card id the vault returned above.
            assertEquals(card, PaymentScreenJobTest.pageCalls(screen.get(), server, "vaultId3DS2"));
        } finally {
            System.clearProperty("ureca.server.url");
            // Cleared so later tests start without a custom tabs package left behind.
            PaymentUtil.customTabsPackage = null;
            server.stop();
        }
    }
}
