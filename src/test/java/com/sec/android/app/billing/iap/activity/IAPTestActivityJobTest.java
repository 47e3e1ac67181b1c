/*
 * Checks that IAPTestActivity, started with no extras, fills the static
 * BillingSettings.cachedPurchaseData from a saved purchase start with item test_item and mcc 310.
 * It also logs the item name under its class tag and shows a single content view.
 */
package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.sec.android.app.billing.iap.common.BillingSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPTestActivityJobTest {

    @Test
    public void screenParsesTheSavedPurchaseStartAndKeepsItsItem() {
        // Cleared first because the field is static and could still hold a value set by an earlier
        // test in the same process.
        BillingSettings.cachedPurchaseData = null;
        Intent intent = new Intent().setClassName("com.sec.android.app.billing", IAPTestActivity.class.getName());

        IAPTestActivity screen = Robolectric.buildActivity(IAPTestActivity.class, intent).setup().get();

        // android.R.id.content holds what setContentView added, so one child means one root layout
        // was set.
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        assertEquals("test_item", BillingSettings.cachedPurchaseData.itemId);
        assertEquals("310", BillingSettings.cachedPurchaseData.mcc);
        // Reads the messages ShadowLog captured under the IAPTestActivity tag.
        assertTrue(ShadowLog.getLogsForTag("IAPTestActivity").stream()
                .anyMatch(log -> log.msg.contains("itemName = Test item")));
    }
}
