/*
 * Drives the push messaging service directly with a message bundle and checks what it leaves
 * behind: a notification under id 3043, the ref id in the NAME_CACHE_DATA preferences, and a tap
 * intent that the event receiver turns into a start of the update screen. The handling finishes
 * off the test thread, so each test waits before checking. awaitNotification polls the
 * notification manager while idling the main looper. The negative test instead queues a marker
 * task on the push executor and waits for it. Both tests set the push type to fcm before
 * delivering.
 */
package com.sec.android.app.billing.unifiedpayment.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.sec.android.app.billing.unifiedpayment.activity.UpdateActivity;
import com.sec.android.app.billing.unifiedpayment.push.receiver.BillingSmpEventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A payment request pushed to the app: the FCM service hands it to PushMessageHandler, which posts
 * the payment notification and keeps the request's ref id; a tap on it opens the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SmpFcmServiceJobTest {

    @Test
    public void paymentPushPostsNotificationWhoseTapOpensUpdateCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefManager.getInstance(app).setPushType("fcm");
        Bundle data = new Bundle();
        data.putString("smp-requestID", "smp-a1-100");
        data.putString("ref_id", "ref-7");
        data.putString("store_name", "Store A");
        data.putString("store_id", "s1");

        // setupService creates the service so onMessageReceived can be called on it directly, with
        // the bundle as the message's data.
        Robolectric.setupService(SmpFcmService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The payment notification is expected under id 3043; the second test checks that the same
        // id stays absent.
        Notification notification = awaitNotification(manager, 3043);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Store A"));
        assertEquals("ref-7", app.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE)
                .getString("MDE_PUSH_REF_ID", ""));

        // The content intent's saved Intent is what a tap would send. It is delivered here by
        // calling onReceive on a new receiver with it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BillingSmpEventReceiver.MDE_START_UPDATE_CHECK, tap.getAction());
        assertEquals(BillingSmpEventReceiver.class.getName(), tap.getComponent().getClassName());
        new BillingSmpEventReceiver().onReceive(app, tap);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushWithoutStoreNamePostsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefManager.getInstance(app).setPushType("fcm");
        Bundle data = new Bundle();
        data.putString("smp-requestID", "smp-a1-101");
        data.putString("ref_id", "ref-8");

        Robolectric.setupService(SmpFcmService.class).onMessageReceived(new RemoteMessage(data));

        // The push tasks run one at a time, so a task queued now runs after any the message queued.
        CountDownLatch done = new CountDownLatch(1);
        PushEventExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The latch only shows that the executor reached this task. Idling the main looper
        // afterwards also runs anything the earlier tasks posted there before the check.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The data has no store_name, so nothing is expected under 3043 even after all queued work
        // has run.
        assertNull(shadowOf(manager).getNotification(3043));
    }

    /**
     * Polls for up to 20 seconds, idling the main looper each round so that posted notification
     * work runs. On timeout, assertNotNull fails with the id in its message, so a passing test
     * never reaches the trailing return null.
     */
    private static Notification awaitNotification(NotificationManager manager, int id) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(manager).getNotification(id);
            if (notification != null) {
                return notification;
            }
            Thread.sleep(20);
        }
        assertNotNull("no notification " + id, shadowOf(manager).getNotification(id));
        return null;
    }
}
