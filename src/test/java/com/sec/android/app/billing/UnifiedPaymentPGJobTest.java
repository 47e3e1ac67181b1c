/*
 * Checks that a return link in the app's own scheme, marked browsable, resolves through the
 * package manager to UnifiedPaymentPGActivity. Once set up, that screen starts the payment screen
 * with the ISP_SUCCESS action, leaves ISP_OK in a static field of UnifiedPaymentMainActivity and
 * finishes. The link is resolved first and then delivered to the resolved class, as the system
 * does.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The card issuer's app returns to the payment screen through a link of the app's own scheme; the
 * system starts the return screen for it, which hands the success back to the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPaymentPGJobTest {

    @Test
    public void issuerReturnLinkReopensPaymentScreenWithSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        // The browsable category matters because an intent matches only filters that declare all
        // of its categories.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("APKUPSamsungApps://isp?result=ok"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("no screen takes the return link", target);
        assertEquals(UnifiedPaymentPGActivity.class.getName(), target.activityInfo.name);

        // setClassName makes the intent explicit, so buildActivity starts exactly the resolved
        // screen with the link's data intact.
        link.setClassName(app, target.activityInfo.name);
        ActivityController<UnifiedPaymentPGActivity> controller =
                Robolectric.buildActivity(UnifiedPaymentPGActivity.class, link).setup();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnifiedPaymentMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ISP_SUCCESS", started.getAction());
        // appVersionName is a static field, so the value the return screen wrote is still readable
        // after it finished.
        assertEquals("ISP_OK", UnifiedPaymentMainActivity.appVersionName);
        assertTrue(controller.get().isFinishing());
    }
}
