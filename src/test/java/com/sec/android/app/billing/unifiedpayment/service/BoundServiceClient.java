/*
 * Sends one Message to a bound Messenger service and waits for the reply, handled on the main
 * looper, which the wait loop keeps idling.
 */
package com.sec.android.app.billing.unifiedpayment.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.concurrent.atomic.AtomicReference;

/** A bound client of a Messenger service: sends a request with its replyTo and waits for the answer. */
final class BoundServiceClient {
    private BoundServiceClient() {
    }

    static Message ask(IBinder service, int what, Bundle data) throws Exception {
        AtomicReference<Message> reply = new AtomicReference<>();
        Message request = Message.obtain(null, what);
        // The reply handler runs on the main looper, so it only sees the answer because the loop
        // below idles that looper.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the received message is recycled once handleMessage returns.
                reply.set(Message.obtain(msg));
            }
        });
        request.setData(data);
        new Messenger(service).send(request);
        // At most 200 rounds of 25 ms, about five seconds, before assertNotNull fails for a
        // missing reply.
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(reply.get());
        return reply.get();
    }
}
