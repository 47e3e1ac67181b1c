/*
 * Runs a payment end to end against in-process servers. setUp registers a user and an enrolled
 * card on the pay server, points the binding server and the up.server.url property at a local
 * PaymentPageServer, accepts the terms, adds a sign-in account and checks the merchant's status.
 * pay() fetches the card list, requests a payment, builds the sheet from the intent the SDK
 * started, presses its pay control and lets BiometricScreen drive the fingerprint flow. The tests
 * compare the outcome when the user was bound first, never bound, or cancelled, and also post to
 * the pay server directly with a key that was never bound.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.samsung.android.sps.R;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.SpsManager;
import com.samsung.android.sps.sdk.SpsResult;
import com.samsung.android.sps.sdk.SpsServiceHost;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.SpsTask;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;
import com.sec.android.app.billing.unifiedpayment.feature.sps.spass.BiometricScreen;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A merchant's payment through the app's payment sheet: its pay control runs the fingerprint
 * authentication on the biometric screen, and the pay server's answer approves or fails it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsBillingPaymentJobTest {
    private Application app;
    /**
     * The local payment page server: stopped in tearDown and queried for the bindings it recorded.
     */
    private PaymentPageServer upServer;
    private SpsManager merchant;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The pay server comes from a static accessor on SpsServiceHost, and bindServices connects
        // the app to it before any SDK call is made.
        SpsPayServer server = SpsServiceHost.server();
        SpsServiceHost.bindServices(app);
        server.addUser("token-p");
        // The card is stored as ENROLLED, with its address given as a JSON string nested inside
        // the card object.
        server.addCard("token-p", new JSONObject().put("id", "card-9").put("network", "VI").put("last4", "4242")
                .put("state", "ENROLLED").put("address", "{\"city\":\"Seoul\",\"country\":\"KR\"}"));
        upServer = new PaymentPageServer();
        server.setBindingServer(upServer);
        // The page server's address is passed through this system property, and tearDown clears it
        // so later tests do not see a stopped server.
        System.setProperty("up.server.url", upServer.url());
        SpsBillingOperationManager.getInstance(app).setIsTnCAccepted(app, true);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user-p", "com.osp.app.signin"));
        merchant = new SpsManager(app, new ClientInfoRequest.Builder().setMerchantName("Shop").setAccessToken("token-p")
                .build());
        // Status 5 is the starting point both tests build on; if the setup above changes, this
        // check fails before any payment runs.
        assertEquals(5, await(merchant.getSpsStatus()).getResult(Exception.class).getStatus());
    }

    @After
    public void tearDown() {
        System.clearProperty("up.server.url");
        upServer.stop();
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 50 ms each round, which is
     * about ten seconds in all; the AtomicReference carries the completed task out of the
     * listener. If the task never completes it returns null, and the caller's getResult then
     * throws a NullPointerException.
     */
    private static <T> SpsTask<T> await(SpsTask<T> task) throws InterruptedException {
        final AtomicReference<SpsTask<T>> done = new AtomicReference<>();
        task.addOnCompleteListener(done::set);
        for (int i = 0; i < 200 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.get();
    }

    /** The merchant pays with the user's server card; the user presses the sheet's pay control. */
    private SpsStatus pay(boolean cancel) throws Exception {
        // The card list is fetched for txn-p; the first card in the list is the one added in
        // setUp, and the unchecked cast below assumes the item is a list of SpsCardInfo.
        SpsResult cards = await(merchant.getCardList("txn-p", 0)).getResult(Exception.class);
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("1250").setCurrency("USD")
                .setTransactionId("txn-p").setMerchantName("Shop")
                .setCardInfo(((List<SpsCardInfo>) cards.getItem()).get(0)).build();
        AtomicReference<SpsTask<SpsStatus>> result = new AtomicReference<>();
        // The listener is attached before idling, so the result is captured whenever the sheet
        // finishes; pay reads it only after the biometric flow has ended.
        merchant.makePayment(payment).addOnCompleteListener(result::set);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is built from the intent started on the application, so makePayment must have
        // started it during the idle above, or this intent is null.
        SpsBillingPaymentActivity sheet = Robolectric.buildActivity(SpsBillingPaymentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the pay control starts the biometric screen for a result; BiometricScreen.run
        // then drives it and returns its result to the sheet, which is expected to finish.
        sheet.findViewById(R.id.sps_pay_button).performClick();
        BiometricScreen.run(sheet, cancel);
        assertTrue(sheet.isFinishing());
        return result.get().getResult(Exception.class);
    }

    @Test
    public void aBoundUserPaysWithAFingerprintThePayServerAuthorises() throws Exception {
        // The setup task's own outcome is ignored here: it is the setup screen and its biometric
        // run that bind user-p on the page server, and pay then relies on that binding.
        merchant.triggerSetup().addOnCompleteListener(setup -> { });
        shadowOf(Looper.getMainLooper()).idle();
        SpsSetupActivity setup = Robolectric.buildActivity(SpsSetupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BiometricScreen.run(setup, false);

        SpsStatus paid = pay(false);
        // The approval shows as status 0, plus an AUTHORIZED status inside the JSON string stored
        // under data in the returned bundle.
        assertEquals(0, paid.getStatus());
        assertEquals("AUTHORIZED", new JSONObject(paid.getData().getString("data")).getString("status"));
        // The binding's event id is reused here with a freshly generated key, and the pay server
        // is expected to refuse it with 403.
        assertEquals(403, payWithAKeyNotBound(upServer.binding("user-p")));
    }

    /** The pay server's answer to a payment of the user whose event id a key not bound signs. */
    private static int payWithAKeyNotBound(String eventId) throws Exception {
        // A new EC key pair is made on every call, so it is never the key the user bound.
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.getPrivate());
        // The event id is expected to be Base64: its decoded bytes are what gets signed, and an id
        // that is not Base64 would throw IllegalArgumentException here.
        signer.update(Base64.getDecoder().decode(eventId));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // The key asserts itself too: its signature over the event id stands as the bind assertion.
        JSONObject auth = new JSONObject().put("sPassAuthToken", "svc").put("sPassEventId", eventId)
                .put("sPassDeviceRootKeyCert", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .put("sSignature", signature).put("sPassAccountKeyCert", eventId).put("sPassBindAssertion", signature);
        // Writing to the output stream with doOutput set makes this request a POST to
        // /v1/payments/auth, sent with the user's bearer token.
        HttpURLConnection connection = (HttpURLConnection) new URL(SpsServiceHost.server().url()
                + "/v1/payments/auth").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer token-p");
        connection.getOutputStream().write(new JSONObject().put("transactionId", "txn-q").put("authResult", auth)
                .toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode returns a 4xx status without throwing, so the caller can compare the
        // refusal code directly.
        return connection.getResponseCode();
    }

    @Test
    public void aUserWhoNeverBoundFailsAndACancelledAuthenticationIsCancelled() throws Exception {
        // With no setup run, the user has no binding, and the test expects status 2 with extra
        // reason -999.
        SpsStatus refused = pay(false);
        assertEquals(2, refused.getStatus());
        assertEquals(-999, refused.getExtraReason());

        // Backing out of the biometric screen is expected to give status 1.
        assertEquals(1, pay(true).getStatus());
    }
}
