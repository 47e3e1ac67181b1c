package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.app.billing.helper.UPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestCreditCardRegisterJobTest {

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        // The intent a caller app's UPHelper starts guest card registration with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_GUEST_PAYMENT, "");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("com.sec.android.app.billing.GUEST_PAYMENT", intent.getAction());

        Activity screen = Robolectric.buildActivity(GuestCreditCardRegisterActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }
}
