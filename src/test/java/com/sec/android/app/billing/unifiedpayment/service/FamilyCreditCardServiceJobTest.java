package com.sec.android.app.billing.unifiedpayment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The family card service, bound by another app through its exported component: a message's request
 * bundle is posted to the server it names, and the server's family status comes back to the
 * message's replyTo with the request's what.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreditCardServiceJobTest {

    @Test
    public void aRequestIsPostedAndItsFamilyStatusAnsweredToReplyTo() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        AtomicReference<String> token = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/family/cards", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            token.set(exchange.getRequestHeaders().getFirst("x-osp-authToken"));
            byte[] body = ("{\"resultCode\":\"0000\",\"resultMessage\":\"ok\",\"allCardList\":{\"billingData\":"
                    + "[{\"familyStatus\":\"ENABLED\"}]},\"paymentMethodList\":[{\"isRequiredPsd2\":\"Y\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent().setComponent(new ComponentName(app, FamilyCreditCardService.class.getName()));
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, services.size());
            assertEquals(true, services.get(0).serviceInfo.exported);
            Messenger service = new Messenger(Robolectric.buildService(FamilyCreditCardService.class, intent)
                    .create().get().onBind(intent));

            AtomicReference<Message> reply = new AtomicReference<>();
            Message request = Message.obtain(null, 42);
            request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    reply.set(Message.obtain(msg));
                }
            });
            Bundle data = new Bundle();
            data.putString("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/family/cards");
            data.putStringArray("headerType", new String[] {"x-osp-authToken"});
            data.putStringArray("headerValue", new String[] {"token-1"});
            data.putString("billingVoInfo", "{\"userId\":\"u1\"}");
            request.setData(data);
            service.send(request);

            for (int i = 0; i < 200 && reply.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertNotNull(reply.get());
            assertEquals(42, reply.get().what);
            assertEquals("0000", reply.get().getData().getString("resultCode"));
            assertEquals("ENABLED", reply.get().getData().getString("familyStatus"));
            assertEquals("Y", reply.get().getData().getString("isRequiredPsd2"));
            assertEquals("{\"userId\":\"u1\"}", posted.get());
            assertEquals("token-1", token.get());
        } finally {
            server.stop(0);
        }
    }
}
