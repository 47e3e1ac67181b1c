/*
 * Follows a watch's purchase request from GearService, through the notification it posts, to
 * GearActivity and the screen GearActivity starts for a result. The helper builds both services
 * and registers their binders, so binding either intent reaches these instances. It then sends the
 * request and opens the notification's full-screen intent. The test checks the started screen, its
 * request code, and the package and item passed on.
 */
package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.sec.android.app.billing.iap.service.GearService;
import com.sec.android.app.billing.iap.service.IAPService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GearActivityJobTest {

    /** A watch's purchase request through GearService and GearActivity: what GearActivity starts. */
    static ShadowActivity.IntentForResult watchPurchaseRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both services are created before they are registered, because the binders passed to the
        // shadow come from their onBind.
        GearService gear = Robolectric.buildService(GearService.class).create().get();
        Intent iapIntent = new Intent(app, IAPService.class);
        IAPService iap = Robolectric.buildService(IAPService.class, iapIntent).create().get();
        Intent gearIntent = new Intent(app, GearService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(gearIntent,
                new ComponentName(app, GearService.class), gear.onBind(gearIntent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(iapIntent,
                new ComponentName(app, IAPService.class), iap.onBind(iapIntent));

        // The watch (emulator mode) asks to buy an item; without the background-start permission the
        // service offers the purchase screen as the full-screen intent of a notification.
        gear.doCheckGearDecryption(new JSONObject().put("mEmulator", 1).put("mMethod", "startPayment")
                .put("mTransactionId", "t-1").put("mPackageName", "com.example.watchgame")
                .put("mMode", 0).put("mItemId", "gems-100").toString());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Takes the first notification posted; an empty list fails here with an index error.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent returns the intent inside the PendingIntent without sending it.
        Intent intent = shadowOf(shown.fullScreenIntent).getSavedIntent();
        assertEquals(GearActivity.class.getName(), intent.getComponent().getClassName());

        GearActivity screen = Robolectric.buildActivity(GearActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = null;
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each turn. If
        // no start is ever recorded it returns null, and the test's first use of started then
        // fails with a NullPointerException.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(screen).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void watchPurchaseRequestStartsThePaymentScreenForTheItem() throws Exception {
        ShadowActivity.IntentForResult started = watchPurchaseRequest();
        assertEquals(PaymentMethodListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals("com.example.watchgame", started.intent.getStringExtra("THIRD_PARTY_NAME"));
        assertEquals("gems-100", started.intent.getStringExtra("ITEM_ID"));
    }
}
