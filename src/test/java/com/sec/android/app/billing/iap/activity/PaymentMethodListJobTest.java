/*
 * Robolectric tests that drive the purchase screen PaymentMethodListActivity from a caller's
 * request to the result it returns, and then read the bought items back through the bound
 * IAPService. The screen checks the calling package first. When asked, it goes through sign-in on
 * AccountActivity, then hands the store's payment request to PaymentActivity and finishes with a
 * RESULT_OBJECT JSON. buy() plays one whole purchase. It answers sign-in by feeding the account
 * page's web view a success URL, polls the main looper until the payment request is started,
 * answers it as paid, and then polls until the screen finishes. The last test points the client at
 * a local StoreServer through the iap.server.url system property, which is process-wide and so is
 * cleared in finally.
 */
package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.Launch;
import com.sec.android.app.billing.iap.server.StoreServer;
import com.sec.android.app.billing.iap.service.IAPService;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import connector.IapConnector;
import connector.IapConnectorProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodListJobTest {

    @Test
    public void purchaseWithoutSignedInAccountStartsSignInForTheWatchApp() throws Exception {
        // The request comes from the Gear test's helper, so its extras name the watch app's
        // package that is checked below.
        ShadowActivity.IntentForResult request = GearActivityJobTest.watchPurchaseRequest();

        ActivityController<PaymentMethodListActivity> controller =
                Robolectric.buildActivity(PaymentMethodListActivity.class, request.intent);
        // GearActivity started it for a result, so this app is the calling package.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(controller.get(), GearActivity.class));
        PaymentMethodListActivity screen = controller.setup().get();

        // The session takes the watch app's package from the request, even though the calling
        // activity set above belongs to this app.
        assertEquals("com.example.watchgame", screen.app.iapSession.packageName);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
        // 1303 is the same request code that buy() checks to spot the sign-in hop.
        assertEquals(1303, started.requestCode);
        // The lookup's default is true, so this passes only when the screen put false into the
        // extra explicitly.
        assertFalse(started.intent.getBooleanExtra("extra_refresh_access_token", true));
    }

    @Test
    public void purchaseNotStartedForAResultEndsWithoutGoingOn() throws Exception {
        // Started without a result, the calling package is unknown: nothing is asked or paid.
        Intent request = new Intent().setClassName("com.sec.android.app.billing", PaymentMethodListActivity.class.getName())
                .putExtra("THIRD_PARTY_NAME", "com.example.game").putExtra("ITEM_GROUP_ID", "g1").putExtra("ITEM_ID", "gold_100");
        ActivityController<PaymentMethodListActivity> controller = Robolectric.buildActivity(PaymentMethodListActivity.class, request);
        PaymentMethodListActivity screen = controller.setup().get();

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // The default 0 makes a missing STATUS_CODE fail the check instead of passing by chance.
        assertEquals(-1004, shadowOf(screen).getResultIntent().getIntExtra("STATUS_CODE", 0));
        controller.destroy();
    }

    /** A game buys an item: sign-in when asked, the payment screen paid, then the purchase's result. */
    private static JSONObject buy(String item) throws Exception {
        // The request has the same shape as in the test above, but ITEM_ID varies per call, so one
        // helper serves both purchases.
        Intent request = new Intent().setClassName("com.sec.android.app.billing", PaymentMethodListActivity.class.getName())
                .putExtra("THIRD_PARTY_NAME", "com.example.game").putExtra("ITEM_GROUP_ID", "g1").putExtra("ITEM_ID", item);
        ActivityController<PaymentMethodListActivity> controller = Robolectric.buildActivity(PaymentMethodListActivity.class, request);
        // A calling activity in the game's own package is what lets the screen go on, unlike the
        // test without one.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.game", "com.example.game.Shop"));
        PaymentMethodListActivity screen = controller.setup().get();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        // The first started activity may be the sign-in hop, some other request, or nothing yet.
        // Only the sign-in hop is answered here, and the loop below waits for the rest.
        if (next != null && next.requestCode == 1303) {
            Activity account = Robolectric.buildActivity(AccountActivity.class, next.intent).setup().get();
            WebView page = account.findViewById(R.id.webView);
            // The success URL carries access token tok-1, which the purchase test registers in the
            // store for user-1.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://account.example/signInSuccessOAuth2.do"
                    + "?closedAction=signInSuccess&access_token=tok-1&inputEmailID=u%40example.com");
            // The account screen's own result code is passed back, so whatever result sign-in set
            // is the one the purchase screen reacts to.
            shadowOf(screen).receiveResult(next.intent, shadowOf(account).getResultCode(), null);
        }
        // Polls up to 300 times at 20 ms (about 6 s), idling the main looper so replies posted to
        // it run, until the screen starts request code 1237. The next line shows that this request
        // opens PaymentActivity.
        for (int i = 0; i < 300 && (next == null || next.requestCode != 1237); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivityForResult();
        }
        // The payment screen takes the store's payment request and loads its page; it answers paid.
        assertFalse(Robolectric.buildActivity(PaymentActivity.class, next.intent).setup().get().isFinishing());
        // The paid answer uses result code 1, not RESULT_OK (-1), together with the
        // PAYMENT_RECEITE and SIGNATURE extras the screen reads.
        shadowOf(screen).receiveResult(next.intent, 1, new Intent().putExtra("PAYMENT_RECEITE", "r").putExtra("SIGNATURE", "s"));
        // Waits in the same way while the screen completes the purchase with the store and
        // finishes.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // STATUS_CODE 0 marks success, and the default -1 makes a missing extra fail.
        assertEquals(0, result.getIntExtra("STATUS_CODE", -1));
        controller.destroy();
        // RESULT_OBJECT is a JSON string that describes the purchase; the caller checks its
        // mItemId.
        return new JSONObject(result.getStringExtra("RESULT_OBJECT"));
    }

    @Test
    public void twoPaidPurchasesAreCompletedAndTheInboxListsThem() throws Exception {
        // The payment page server's URL is handed to StoreServer, so the payment requests the
        // store issues point to pages this server serves.
        PaymentPageServer pages = new PaymentPageServer();
        Launch.addPlatformCaStore();
        StoreServer store = new StoreServer(0, pages.url());
        store.addItem("g1", "gold_100", "Gold", "1.99", "USD");
        store.addItem("g1", "gold_500", "Gold pack", "7.99", "USD");
        // The sword in group g2 is never bought, so g2's inbox can be checked for being empty
        // below.
        store.addItem("g2", "sword", "Sword", "0.99", "USD");
        store.addUser("tok-1", "user-1");
        // The /iap/api/ suffix is part of the base URL the client builds its store calls on.
        System.setProperty("iap.server.url", store.url() + "/iap/api/");
        try {
            // gold_500 is bought first, which sets the order the by-id list is checked against
            // below.
            assertEquals("gold_500", buy("gold_500").getString("mItemId"));
            assertEquals("gold_100", buy("gold_100").getString("mItemId"));

            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("com.sec.android.app.billing.iap.service.iapService").setPackage(app.getPackageName());
            IAPService service = Robolectric.buildService(IAPService.class, bind).create().get();
            IapConnector inbox = new IapConnectorProxy(service.onBind(bind));
            // The binder's calling uid must name the game's package, or the inbox calls would not
            // be answered for it.
            shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.game");
            // The page range 1 to 10 and the wide date range cover both purchases made above,
            // whatever day they carry.
            assertEquals(2, inbox.getItemsInbox("com.example.game", "g1", 1, 10, "20000101", "29991231").getStringArrayList("RESULT_LIST").size());
            // The by-id call carries no group: the session keeps the one asked last, here another group's.
            assertEquals(0, inbox.getItemsInbox("com.example.game", "g2", 1, 10, "20000101", "29991231").getStringArrayList("RESULT_LIST").size());
            ArrayList<String> byId = inbox.getItemsInbox2("com.example.game", "gold_100,gold_500,sword").getStringArrayList("RESULT_LIST");
            assertEquals(2, byId.size());
            // gold_500, bought first, comes back ahead of gold_100, although the ids were asked in
            // the other order.
            assertEquals("gold_500", new JSONObject(byId.get(0)).getString("mItemId"));
            assertEquals("gold_100", new JSONObject(byId.get(1)).getString("mItemId"));
            service.onDestroy();
        } finally {
            // Runs even when an assert fails, so later tests see neither the property nor the
            // servers.
            System.clearProperty("iap.server.url");
            store.stop();
            pages.stop();
        }
    }
}
