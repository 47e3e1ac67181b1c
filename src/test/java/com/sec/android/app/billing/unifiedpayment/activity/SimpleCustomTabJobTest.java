/*
 * Checks that the custom-tab screen, started with a page URL in the PG_PARAM extra, hands that URL
 * to an installed custom-tabs browser and then closes itself with RESULT_OK. The test registers a
 * browser with Robolectric's package manager, builds the screen, and inspects the intent it
 * started and its finishing state. The @After hook clears PaymentUtil.customTabsPackage, so a
 * browser found in one test does not carry over to the next.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import app.payment.util.PaymentUtil;

@RunWith(RobolectricTestRunner.class)
public class SimpleCustomTabJobTest {

    /** The found browser is cached in a static; other tests run without one. */
    @After
    public void forgetBrowser() {
        PaymentUtil.customTabsPackage = null;
    }

    /** A browser that offers custom tabs is installed. */
    static void installCustomTabsBrowser(ShadowPackageManager pm) {
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        // Two registrations are made in the same package: an activity filtering ACTION_VIEW on the
        // http scheme, and a service filtering the custom-tabs service action, so the package
        // asserted on the started intent is this one.
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    @Test
    public void registrationPageOpensInTheBrowsersCustomTab() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installCustomTabsBrowser(shadowOf(caller.getPackageManager()));

        // As the card registration screens start it (CallbackTask), with the page URL in PG_PARAM.
        String url = "https://checkout.example/up-web/register_creditcard_usa.do?upServerURL=https://checkout.example&userId=uuid-1";
        Intent intent = new Intent(caller, SimpleCustomTabActivity.class).putExtra("PG_PARAM", url);

        // setup() runs create, start and resume, and the assertions below expect the tab to have
        // been started and the screen finished during that lifecycle, with no further input.
        Activity screen = Robolectric.buildActivity(SimpleCustomTabActivity.class, intent).setup().get();

        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(url), tab.getData());
        assertEquals("com.android.chrome", tab.getPackage());
        // The session extra is what makes the VIEW intent open as a custom tab rather than as a
        // plain browser page.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
