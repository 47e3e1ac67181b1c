/*
 * Drives the card vault service in-process through its binder against a local PaymentPageServer.
 * Two cards are registered, the list is read, the second card is read back in full and then
 * deleted, and a final listing must hold only the first card. Every call goes through answer,
 * which sends one message and checks the reply's what and response code. The token set in
 * JspCacheManager's process-wide instance is shared state for the whole run, so the finally block
 * clears it and stops the server even when an assertion fails.
 */
package com.sec.android.app.billing.unifiedpayment.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card vault service, bound by its action as the card screens bind it: each vault request
 * (register 1001, list 1002, delete 1003, read 1006) is posted to the vault API with the account's
 * token, and the vault's answer goes back to replyTo with the request's what.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManageServiceJobTest {

    /**
     * Wraps one vault call. The JSON goes as a string under vaultData, and ask returns the reply
     * message. The reply must echo the request's what and carry code 200 before its
     * BUNDLE_KEY_RESPONSE_DATA string is parsed, so a failing request stops the test here rather
     * than at a later JSON lookup.
     */
    private static JSONObject answer(IBinder service, int what, JSONObject vaultData) throws Exception {
        Bundle data = new Bundle();
        data.putString("vaultData", vaultData.toString());
        Message reply = BoundServiceClient.ask(service, what, data);
        assertEquals(what, reply.what);
        assertEquals(200, reply.getData().getInt("BUNDLE_KEY_RESPONSE_CODE"));
        return new JSONObject(reply.getData().getString("BUNDLE_KEY_RESPONSE_DATA"));
    }

    @Test
    public void vaultRequestsListReadAndDeleteTheUsersCards() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        // The token is put into the singleton cache before the service is built; it is set back to
        // null at the end so other tests in the same JVM do not see it.
        JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", "sa-token");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE")
                    .setPackage(app.getPackageName());
            // Resolving by action and package proves the manifest declares exactly one service for
            // this action; setClassName then makes the intent explicit for buildService.
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, services.size());
            intent.setClassName(app, services.get(0).serviceInfo.name);
            // onBind is called directly on the created service, so the binder is in-process and no
            // ServiceConnection is involved.
            IBinder service = Robolectric.buildService(CardManageService.class, intent).create().get().onBind(intent);

            // The fields every request shares; upServerURL points the service at the local server.
            // Each call copies this object through toString, so per-call fields such as
            // vaultCardId never pile up in it.
            JSONObject request = new JSONObject().put("appId", "app1").put("userId", "u1").put("countryCode", "USA")
                    .put("languageCode", "en").put("cipherSuite", "cs").put("dataMac", "mac").put("requestId", "req-1")
                    .put("upServerURL", server.url());
            // bc-1 is registered before bc-2; the read below relies on index 1 of the listing
            // being bc-2.
            for (String card : new String[] {"bc-1", "bc-2"}) {
                answer(service, 1001, new JSONObject(request.toString()).put("encryptedCreditCard", "enc-" + card)
                        .put("extraCardData", "VISA||411111||1111").put("billingCardId", card));
            }
            JSONObject list = new JSONObject(request.toString()).put("panYn", "N").put("continuationToken", "");
            JSONArray cards = answer(service, 1002, list).getJSONArray("cards");
            assertEquals(2, cards.length());
            String second = cards.getJSONObject(1).getString("vaultCardId");

            // Reading the vault id taken from the listing must give back the encrypted card
            // registered for bc-2, which ties the listing's ids to the register calls.
            JSONObject read = answer(service, 1006, new JSONObject(request.toString()).put("panYn", "Y").put("vaultCardId", second));
            assertEquals("0000", read.getString("resultCode"));
            assertEquals("enc-bc-2", read.getJSONObject("card").getString("encryptedCreditCard"));

            // After bc-2's entry is deleted, relisting with the same request shows one card, bc-1,
            // so only the named card was removed.
            assertEquals("0000", answer(service, 1003, new JSONObject(request.toString()).put("vaultCardId", second))
                    .getString("resultCode"));
            cards = answer(service, 1002, list).getJSONArray("cards");
            assertEquals(1, cards.length());
            assertEquals("bc-1", cards.getJSONObject(0).getString("billingCardId"));
        } finally {
            JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", null);
            server.stop();
        }
    }
}
