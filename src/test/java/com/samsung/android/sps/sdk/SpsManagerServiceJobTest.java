/*
 * Runs a merchant's SpsManager against SpsBillingSDKService in one process, with the pay server
 * given two users in setUp. Each request returns an SpsTask whose completion is captured by await
 * or a listener while the main looper runs, because answers and started activities appear only
 * after queued main-thread work has run. Many tests accept the terms in shared preferences, then
 * drive the activity the service started (profile, scanner, enrolment, payment or terms). They
 * build it from the recorded intent and fire its WebView client or view clicks by hand. Status
 * codes and extra reasons are compared as raw numbers.
 */
package com.samsung.android.sps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.SpsProfileActivity;
import com.samsung.android.sps.client.ui.SpsTnCActivity;
import com.samsung.android.sps.client.ui.card.ccr.OCR;
import com.samsung.android.sps.client.ui.card.enrollment.SpsAddCardActivity;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.payment.ISpsPaymentManager;
import com.samsung.android.sps.sdk.payment.Item;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsBillingPaymentActivity;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;
import com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A merchant app's SpsManager against the app's SpsBillingSDKService in the same process, the
 * operation manager talking to the pay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsManagerServiceJobTest {
    /**
     * The billing address JSON stored on every card the server holds for these tests.
     */
    private static final String ADDRESS = "{\"city\":\"Seoul\",\"country\":\"KR\"}";
    private Application app;
    private SpsPayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SpsServiceHost.server();
        SpsServiceHost.bindServices(app);
        // token-a owns card-1 and card-2, and token-b owns card-3. A card list for token-a
        // therefore has two entries, and token-gone matches no user.
        server.addUser("token-a");
        server.addCard("token-a", new JSONObject().put("id", "card-1").put("network", "VI").put("last4", "1111")
                .put("address", ADDRESS));
        server.addCard("token-a", new JSONObject().put("id", "card-2").put("network", "MC").put("last4", "5454")
                .put("address", ADDRESS));
        server.addUser("token-b");
        server.addCard("token-b", new JSONObject().put("id", "card-3").put("network", "AX").put("last4", "0005")
                .put("address", ADDRESS));
    }

    private void acceptTerms(boolean accepted) {
        // commit writes the terms flag synchronously, so the service's next read of the
        // preferences sees it.
        app.getSharedPreferences("SpsSharedPreference", Context.MODE_PRIVATE).edit().putBoolean("sps_tnc", accepted)
                .commit();
    }

    private SpsManager merchant(String token) {
        // Each call builds a new manager that carries only the merchant name and the access token.
        return new SpsManager(app, new ClientInfoRequest.Builder().setMerchantName("Shop").setAccessToken(token)
                .build());
    }

    /** Runs the task and the main looper until the listener is called (at most 20 s). */
    private static <T> SpsTask<T> await(SpsTask<T> task) throws InterruptedException {
        // The listener may run on another thread, so its result goes into an AtomicReference that
        // the polling loop reads.
        final AtomicReference<SpsTask<T>> done = new AtomicReference<>();
        task.addOnCompleteListener(result -> done.set(result));
        // Up to 200 rounds of idle plus a 100 ms sleep; the loop stops as soon as the listener has
        // run.
        for (int i = 0; i < 200 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull("no answer", done.get());
        return done.get();
    }

    private SpsManager readyMerchant(String token) throws InterruptedException {
        SpsManager manager = merchant(token);
        // Status 5 is what the status test reaches once the terms are accepted. Later requests in
        // a test start from a manager that has passed this check, unlike
        // paymentWithoutThePayAppAnswersAFailure, which skips it.
        assertEquals(5, await(manager.getSpsStatus()).getResult(Exception.class).getStatus());
        return manager;
    }

    @Test
    public void statusIsReadyOnceTermsAreAcceptedAndTheServerSupportsTheSdk() throws Exception {
        acceptTerms(false);
        // Refused terms give status 4 with extra reason -108. manageProfile refuses with the same
        // -108 when the terms are withdrawn later.
        SpsStatus notReady = await(merchant("token-a").getSpsStatus()).getResult(Exception.class);
        assertEquals(4, notReady.getStatus());
        assertEquals(-108, notReady.getExtraReason());

        acceptTerms(true);
        readyMerchant("token-a");
    }

    @Test
    public void statusAsksForAnUpdateWhenTheServerNeedsANewerSdk() throws Exception {
        // Raising the server's minimum SDK version to 2.0.0 gives status 4 with -106, even though
        // the terms are accepted.
        server.setMinSdkVersion("2.0.0");
        acceptTerms(true);
        SpsStatus status = await(merchant("token-a").getSpsStatus()).getResult(Exception.class);
        assertEquals(4, status.getStatus());
        assertEquals(-106, status.getExtraReason());
    }

    @Test
    public void aBindByComponentWithoutAnActionGetsNoBinder() {
        Service service = Robolectric.setupService(SpsBillingSDKService.class);
        // onBind is called directly with an intent that names only the component. The null answer
        // shows that getting a binder depends on the intent's action.
        assertNull(service.onBind(new Intent().setClassName(app, SpsBillingSDKService.class.getName())));
    }

    @Test
    public void manageProfileOpensTheWalletPageWhoseBackAnswersOrRefusesWithoutTerms() throws Exception {
        acceptTerms(true);
        SpsManager manager = readyMerchant("token-a");
        AtomicReference<SpsTask<SpsStatus>> closed = new AtomicReference<>();
        // manageProfile completes only when the profile page closes. The listener stores the
        // result instead of await, which would assert on an answer that has not arrived while the
        // page is open.
        manager.manageProfile(null).addOnCompleteListener(closed::set);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SpsProfileActivity.class.getName(), started.getComponent().getClassName());
        SpsProfileActivity profile = Robolectric.buildActivity(SpsProfileActivity.class, started).setup().get();
        WebView wallet = profile.findViewById(R.id.sps_cardlist_webview);
        assertEquals("https://api.billing.example/webview/mywallet/v1/cards", shadowOf(wallet).getLastLoadedUrl());
        // the page's client hands the loaded wallet page the wallet
        shadowOf(wallet).getWebViewClient().onPageFinished(wallet, shadowOf(wallet).getLastLoadedUrl());
        assertTrue(shadowOf(wallet).getLastLoadedUrl().startsWith("javascript: setWallet("));
        // Back on the profile page completes the pending manageProfile with status 0.
        profile.onBackPressed();
        assertEquals(0, closed.get().getResult(Exception.class).getStatus());

        // With the terms withdrawn, the same manager's next manageProfile is refused with status 2
        // and -108.
        acceptTerms(false);
        SpsStatus refused = await(manager.manageProfile(null)).getResult(Exception.class);
        assertEquals(2, refused.getStatus());
        assertEquals(-108, refused.getExtraReason());
    }

    @Test
    public void aWalletPageThatCannotBeFetchedEndsTheProfileWithAFailure() throws Exception {
        acceptTerms(true);
        AtomicReference<SpsTask<SpsStatus>> closed = new AtomicReference<>();
        readyMerchant("token-a").manageProfile(null).addOnCompleteListener(closed::set);
        shadowOf(Looper.getMainLooper()).idle();
        SpsProfileActivity profile = Robolectric.buildActivity(SpsProfileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView wallet = profile.findViewById(R.id.sps_cardlist_webview);
        // The page's client fetches the main frame itself; nothing listens at this address.
        shadowOf(wallet).getWebViewClient().shouldInterceptRequest(wallet,
                mainFrame(Uri.parse("https://localhost:1/webview/mywallet/v1/cards")));
        // Runs the queued main-thread work before the page and the result are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(profile.isFinishing());
        SpsStatus failed = closed.get().getResult(Exception.class);
        assertEquals(2, failed.getStatus());
        assertEquals(-201, failed.getExtraReason());
    }

    @Test
    public void registerCardOpensTheScannerWhichFailsWithoutTheRecognitionEngine() throws Exception {
        acceptTerms(true);
        AtomicReference<SpsTask<SpsStatus>> answer = new AtomicReference<>();
        readyMerchant("token-a").registerCard(null).addOnCompleteListener(answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OCR.class.getName(), started.getComponent().getClassName());

        // The scanner finishes during setup with RESULT_CANCELED, and that cancel reaches the
        // merchant as status 2 with the internal-error reason.
        OCR scanner = Robolectric.buildActivity(OCR.class, started).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        SpsStatus failed = answer.get().getResult(Exception.class);
        assertEquals(2, failed.getStatus());
        assertEquals(SpsConstants.SPS_EXTRA_REASON_ERROR_INTERNAL, failed.getExtraReason());
    }

    /** A page's main-frame request for the address, as the user's tap makes it. */
    private static WebResourceRequest mainFrame(final Uri url) {
        // hasGesture true marks the request as a user's tap, and isForMainFrame true separates it
        // from the sub-resource requests a page also makes.
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * A merchant's registerCard with a scanned card: the scanner hands the card to the enrolment
     * page, whose success address (the card's signed token) the page's client catches.
     */
    private SpsStatus enrolScannedCard(SpsManager manager, String signedToken) throws Exception {
        AtomicReference<SpsTask<SpsStatus>> answer = new AtomicReference<>();
        manager.registerCard(null).addOnCompleteListener(answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        // The enrolment screen is started by hand with the scanner's extras plus a scanned number,
        // an expiry and IS_OCR_ACTIVITY_ALIVE 2, as if the scanner had returned a card.
        Intent scanned = new Intent(app, SpsAddCardActivity.class)
                .putExtras(shadowOf(app).getNextStartedActivity().getExtras())
                .putExtra("CARD_NUMBER", "6011 0000 0000 1117").putExtra("CARD_VALID_THROUGH", "12/30")
                .putExtra("IS_OCR_ACTIVITY_ALIVE", 2);
        ActivityController<SpsAddCardActivity> screen = Robolectric.buildActivity(SpsAddCardActivity.class, scanned)
                .setup();
        WebView page = screen.get().findViewById(R.id.enroll_card_webview);
        final Uri success = Uri.parse("https://cdn-device.payment-host.example/internal/card-registration/success?token="
                + signedToken + "&enableSave2Pay=dHJ1ZQ==");
        // The client must claim the success address by returning true; the token query parameter
        // carries the signed card token it enrols.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mainFrame(success)));
        // Polls up to 200 times at 50 ms until the screen finishes, which happens once enrolment
        // is done.
        for (int i = 0; i < 200 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The answer is read after teardown, so the same manager can then start a second enrolment
        // from a clean screen.
        screen.pause().stop().destroy();
        return answer.get().getResult(Exception.class);
    }

    @Test
    public void scannedCardIsEnrolledByItsPageAndASecondEnrolmentConflicts() throws Exception {
        acceptTerms(true);
        SpsManager manager = readyMerchant("token-a");
        // The signed token is the Base64 of a small JSON giving a card type and the last four
        // digits 1117.
        String token = Base64.encodeToString("{\"card_type\":\"DS\",\"last_four_digits\":\"1117\"}".getBytes(),
                Base64.NO_WRAP);
        assertEquals(0, enrolScannedCard(manager, token).getStatus());
        SpsResult cards = await(manager.getCardList("txn-4", 0)).getResult(Exception.class);
        // After enrolment token-a has three cards: the two from setUp and the enrolled one.
        assertEquals(3, ((List<SpsCardInfo>) cards.getItem()).size());

        SpsStatus conflict = enrolScannedCard(manager, token);
        assertEquals(2, conflict.getStatus());
        assertEquals(-206, conflict.getExtraReason());
    }

    @Test
    public void cardListHoldsTheCardsTheServerHasForTheUser() throws Exception {
        acceptTerms(true);
        SpsResult result = await(readyMerchant("token-a").getCardList("txn-1", 0)).getResult(Exception.class);
        List<String> cards = new ArrayList<>();
        for (SpsCardInfo card : (List<SpsCardInfo>) result.getItem()) {
            cards.add(card.getBrand() + " " + card.getLast4() + " " + card.getCardId());
        }
        // Server network codes become brand names, VI as VISA and MC as MASTERCARD. The list keeps
        // the order in which addCard was called.
        assertEquals("[VISA 1111 card-1, MASTERCARD 5454 card-2]", cards.toString());
    }

    @Test
    public void paymentOpensThePaymentScreenAndASecondCallerWaitsForTheSession() throws Exception {
        acceptTerms(true);
        SpsCardInfo card = new SpsCardInfo.Builder().setCardId("card-1").setBillingAddr(
                new Address.Builder().setCity("Seoul").setCountry("KR").build()).build();
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("12.50").setCurrency("USD")
                .setTransactionId("txn-2").setMerchantName("Shop").setCardInfo(card).build();
        SpsManager manager = readyMerchant("token-a");
        AtomicReference<SpsTask<SpsStatus>> firstResult = new AtomicReference<>();
        manager.makePayment(payment).addOnCompleteListener(firstResult::set);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SpsBillingPaymentActivity.class.getName(), started.getComponent().getClassName());

        final List<Integer> secondCodes = new ArrayList<>();
        ISpsPaymentManager service = ISpsPaymentManager.Stub.asInterface(
                SpsSDKManager.getInstance(app).getPaymentHelper().getBinder());
        // Binder calls from here on report a different uid, so the service sees a second caller
        // rather than the merchant whose session is open.
        ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
        service.initiateSession(new ClientInfoRequest.Builder().setMerchantName("Other").build(), payment,
                new ISpsCallback.Stub() {
                    @Override
                    public void onComplete(ClientInfoRequest request, int code, Bundle data) {
                        secondCodes.add(code);
                    }
                });
        // reset restores the real calling uid before the checks, so later binder calls come from
        // this process again.
        ShadowBinder.reset();
        // No callback and no new activity show that the second session is held back while the
        // first payment screen is pending.
        assertEquals("[]", secondCodes.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Rejecting with stats flag 1 ends the first session and completes its listener with
        // status 1.
        SpsSDKManager.getInstance(app).getPaymentHelper().rejectPayment(new SpsStatus.Builder().setStatsFlag(1).build());
        assertEquals(1, firstResult.get().getResult(Exception.class).getStatus());
    }

    @Test
    public void paymentScreenShowsTheServerCardAndLeavingItRejectsThePayment() throws Exception {
        acceptTerms(true);
        SpsManager manager = readyMerchant("token-a");
        SpsResult cards = await(manager.getCardList("txn-3", 0)).getResult(Exception.class);
        // get(1) is card-2, ending 5454, in the order the server returns; the screen must show
        // those last four digits.
        SpsCardInfo card = ((List<SpsCardInfo>) cards.getItem()).get(1);
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("3.00").setCurrency("USD")
                .setTransactionId("txn-3").setMerchantName("Shop").setCardInfo(card).build();
        AtomicReference<SpsTask<SpsStatus>> result = new AtomicReference<>();
        manager.makePayment(payment).addOnCompleteListener(result::set);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<SpsBillingPaymentActivity> screen = Robolectric.buildActivity(
                SpsBillingPaymentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SpsBillingPaymentActivity activity = screen.get();
        assertEquals("5454", ((TextView) activity.findViewById(R.id.card_number)).getText().toString());
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.merchant_name)).getText().toString());
        // The payment stays pending while the screen is open.
        assertNull(result.get());

        // The result is read only after the screen is destroyed and the queued work has run,
        // giving status 2 with -999.
        activity.findViewById(R.id.onlinepay_main_cancel).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        SpsStatus rejected = result.get().getResult(Exception.class);
        assertEquals(2, rejected.getStatus());
        assertEquals(-999, rejected.getExtraReason());
    }

    /** A merchant's payment reaches the service as a parcel, whose items need not name a type. */
    @Test
    public void paymentItemsWithoutATypeCrossTheProcessBoundary() {
        // The Item has no type set; the parcel round trip must carry it through.
        Item tea = new Item.NewBuilder().setName("Tea").setAmount("1.50").setCnt(2).build();
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("3.00").setCurrency("USD")
                .setItemsList(new ArrayList<>(Arrays.asList(tea))).build();
        Parcel parcel = Parcel.obtain();
        payment.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read the parcel from its start, as the receiving
        // side would.
        parcel.setDataPosition(0);

        Item received = SpsPaymentInfo.CREATOR.createFromParcel(parcel).getItemsList().get(0);
        // The amount 1.50 comes out as 150, and the JSON has no type key for the untyped item.
        assertEquals("{\"item\":\"Tea\",\"amount\":\"150\",\"cnt\":2}", received.toJsonObject().toString());
        parcel.recycle();
    }

    @Test
    public void paymentScreenShowsACardTheAppHasNotListedYet() throws Exception {
        acceptTerms(true);
        // The card carries its own last four digits and brand, and this test never fetches the
        // card list before paying.
        SpsCardInfo card = new SpsCardInfo.Builder().setCardId("card-2").setLastFour("5454")
                .setBrand(SpaySdk.Brand.MASTERCARD).setBillingAddr(
                new Address.Builder().setCity("Seoul").setCountry("KR").build()).build();
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("3.00").setCurrency("USD")
                .setTransactionId("txn-5").setMerchantName("Shop").setCardInfo(card).build();
        readyMerchant("token-a").makePayment(payment).addOnCompleteListener(result -> { });
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<SpsBillingPaymentActivity> screen = Robolectric.buildActivity(
                SpsBillingPaymentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5454", ((TextView) screen.get().findViewById(R.id.card_number)).getText().toString());
        // online_pay_layout being visible shows that the payment screen built its main view for
        // this card.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.online_pay_layout).getVisibility());
    }

    @Test
    public void setupShowsTheTermsWhoseAcceptanceContinuesTheSetupAndWhoseBackCancelsIt() throws Exception {
        acceptTerms(false);
        SpsManager manager = merchant("token-a");
        // The terms are refused and the status is 4, so triggerSetup opens the terms page first.
        assertEquals(4, await(manager.getSpsStatus()).getResult(Exception.class).getStatus());
        AtomicReference<SpsTask<SpsStatus>> result = new AtomicReference<>();
        manager.triggerSetup().addOnCompleteListener(result::set);
        shadowOf(Looper.getMainLooper()).idle();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(SpsTnCActivity.class.getName(), terms.getComponent().getClassName());

        // Back on the terms page completes triggerSetup with status 1 at once.
        Robolectric.buildActivity(SpsTnCActivity.class, terms).setup().get().onBackPressed();
        assertEquals(1, result.get().getResult(Exception.class).getStatus());

        // A second terms activity is built from the same intent. Accepting finishes it and starts
        // the setup activity, and readyMerchant then confirms that the acceptance was stored.
        SpsTnCActivity accepting = Robolectric.buildActivity(SpsTnCActivity.class, terms).setup().get();
        accepting.findViewById(R.id.tnc_accept).performClick();
        assertTrue(accepting.isFinishing());
        assertEquals("com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsSetupActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        readyMerchant("token-a");
    }

    @Test
    public void cardListOfAUserThePayServerDoesNotKnowIsAFailure() throws Exception {
        acceptTerms(true);
        // token-gone is not among the server's users, so the list request fails with status 2 and
        // an empty item list rather than null.
        SpsResult result = await(readyMerchant("token-gone").getCardList("txn-5", 0)).getResult(Exception.class);
        assertEquals(2, result.getStatusResult().getStatus());
        assertTrue(((List<SpsCardInfo>) result.getItem()).isEmpty());
    }

    @Test
    public void paymentWithoutThePayAppAnswersAFailure() throws Exception {
        acceptTerms(true);
        SpsCardInfo card = new SpsCardInfo.Builder().setCardId("card-1").setBillingAddr(
                new Address.Builder().setCity("Seoul").setCountry("KR").build()).build();
        SpsPaymentInfo payment = new SpsPaymentInfo.Builder().setAmount("12.50").setCurrency("USD")
                .setTransactionId("txn-6").setMerchantName("Shop").setCardInfo(card).build();
        // no status check first, so the payment goes to the pay app, which is not installed
        SpsStatus status = await(merchant("token-a").makePayment(payment)).getResult(Exception.class);
        assertEquals(2, status.getStatus());
    }
}
