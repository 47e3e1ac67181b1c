/*
 * Robolectric test that an update found by the IAP service's init reaches the purchase screen.
 * StoreServer offers version 5, and init records it in BillingSettings under
 * UPClientMandatoryVersion. PaymentMethodListActivity then shows the IAP_dialog, whose OK button
 * opens the store app's product page for this billing app instead of going on with the purchase.
 * The store URL is passed through the stub.server.url system property, which is cleared in
 * finally.
 */
package com.sec.android.app.billing.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.Launch;
import com.sec.android.app.billing.iap.server.StoreServer;
import com.sec.android.app.billing.iap.service.IAPService;

import connector.IapConnectorProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenUpdateJobTest {

    @Test
    public void aNewerVersionFoundByInitMakesThePurchaseScreenHandTheUpdateToTheStore() throws Exception {
        Launch.addPlatformCaStore();
        StoreServer store = new StoreServer(0, "");
        // Version 5 is the value read back from the settings below; the temporary file and "sig"
        // are what the update offer carries.
        store.offerUpdate(5, File.createTempFile("billing", ".apk"), "sig");
        System.setProperty("stub.server.url", store.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("com.sec.android.app.billing.iap.service.iapService").setPackage(app.getPackageName());
            // Mode 0 is passed, and the returned Bundle is ignored: only init's update check
            // matters here.
            new IapConnectorProxy(Robolectric.buildService(IAPService.class, bind).create().get().onBind(bind)).init(0);
            // init's update check keeps the store's newer version as the one a purchase needs.
            SharedPreferences settings = app.getSharedPreferences("BillingSettings", 0);
            // Polls up to 300 times at 20 ms without idling the looper, so the write it waits for
            // happens on another thread. The default 0 means not yet written.
            for (int i = 0; i < 300 && settings.getInt("UPClientMandatoryVersion", 0) == 0; i++) {
                Thread.sleep(20);
            }
            assertEquals(5, settings.getInt("UPClientMandatoryVersion", 0));

            PackageInfo storeApp = new PackageInfo();
            storeApp.packageName = "com.sec.android.app.samsungapps";
            // Registers the store app's package with the shadow package manager before the screen
            // is built, so the update can be handed to it.
            shadowOf(app.getPackageManager()).installPackage(storeApp);
            Intent request = new Intent().setClassName(app, PaymentMethodListActivity.class.getName())
                    .putExtra("THIRD_PARTY_NAME", "com.example.game").putExtra("ITEM_GROUP_ID", "g1").putExtra("ITEM_ID", "gold_100");
            ActivityController<PaymentMethodListActivity> controller = Robolectric.buildActivity(PaymentMethodListActivity.class, request);
            shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.game", "com.example.game.Shop"));
            PaymentMethodListActivity screen = controller.setup().get();
            // Runs pending main-thread work so the dialog fragment is committed before the lookup
            // by tag.
            ShadowLooper.idleMainLooper();
            DialogFragment update = (DialogFragment) screen.getFragmentManager().findFragmentByTag("IAP_dialog");
            update.getDialog().findViewById(R.id.dialog_ok_btn).performClick();

            // The deep link names this app's own package, so the store opens the billing app's
            // page.
            assertEquals("samsungapps://ProductDetail/com.sec.android.app.billing", shadowOf(app).getNextStartedActivity().getDataString());
            // The result stays 0, which is RESULT_CANCELED, so the purchase is not carried on.
            assertEquals(0, shadowOf(screen).getResultCode());
            controller.destroy();
        } finally {
            System.clearProperty("stub.server.url");
            store.stop();
        }
    }
}
