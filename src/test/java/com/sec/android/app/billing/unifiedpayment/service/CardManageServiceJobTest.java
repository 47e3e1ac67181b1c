package com.sec.android.app.billing.unifiedpayment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card vault service, bound by its action as the card screens bind it: a card list request
 * (1002) is posted to the vault API with the account's token, and the vault's answer goes back to
 * replyTo with the request's what.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManageServiceJobTest {

    @Test
    public void aCardListRequestIsPostedToTheVaultAndAnswered() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        AtomicReference<String> token = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/up-api/payment/vault/card/getList", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            token.set(exchange.getRequestHeaders().getFirst("x-osp-authToken"));
            byte[] body = "{\"resultCode\":\"0000\",\"cards\":[\"v1\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", "sa-token");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE")
                    .setPackage(app.getPackageName());
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, services.size());
            intent.setClassName(app, services.get(0).serviceInfo.name);
            Messenger service = new Messenger(Robolectric.buildService(CardManageService.class, intent)
                    .create().get().onBind(intent));

            AtomicReference<Message> reply = new AtomicReference<>();
            Message request = Message.obtain(null, 1002);
            request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    reply.set(Message.obtain(msg));
                }
            });
            Bundle data = new Bundle();
            data.putString("vaultData", new JSONObject().put("appId", "app1").put("userId", "u1")
                    .put("countryCode", "USA").put("languageCode", "en").put("cipherSuite", "cs")
                    .put("panYn", "N").put("dataMac", "mac").put("continuationToken", "")
                    .put("requestId", "req-1")
                    .put("upServerURL", "http://127.0.0.1:" + server.getAddress().getPort()).toString());
            request.setData(data);
            service.send(request);

            for (int i = 0; i < 200 && reply.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertNotNull(reply.get());
            assertEquals(1002, reply.get().what);
            assertEquals(200, reply.get().getData().getInt("BUNDLE_KEY_RESPONSE_CODE"));
            assertEquals("{\"resultCode\":\"0000\",\"cards\":[\"v1\"]}",
                    reply.get().getData().getString("BUNDLE_KEY_RESPONSE_DATA"));
            assertEquals("sa-token", token.get());
            JSONObject body = new JSONObject(posted.get());
            assertEquals("req-1", body.getString("requestId"));
            assertEquals("N", body.getJSONObject("vaultData").getString("panYn"));
        } finally {
            JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", null);
            server.stop(0);
        }
    }
}
