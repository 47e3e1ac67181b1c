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
public class CreditCardRetrieveJobTest {

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        // The intent a caller app's UPHelper starts card retrieval with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD, "");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("CREDIT_CARD", intent.getAction());

        Activity screen = Robolectric.buildActivity(CreditCardRetrieveActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }
}
