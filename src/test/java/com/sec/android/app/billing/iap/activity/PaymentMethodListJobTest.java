package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodListJobTest {

    @Test
    public void purchaseWithoutSignedInAccountStartsSignInForTheWatchApp() throws Exception {
        ShadowActivity.IntentForResult request = GearActivityJobTest.watchPurchaseRequest();

        ActivityController<PaymentMethodListActivity> controller =
                Robolectric.buildActivity(PaymentMethodListActivity.class, request.intent);
        // GearActivity started it for a result, so this app is the calling package.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(controller.get(), GearActivity.class));
        PaymentMethodListActivity screen = controller.setup().get();

        assertEquals("com.example.watchgame", screen.app.iapSession.packageName);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1303, started.requestCode);
        assertFalse(started.intent.getBooleanExtra("extra_refresh_access_token", true));
    }
}
