/*
 * Drives the wallet bridge activity through Robolectric with an authUrl extra, then reads the
 * result it sets while finishing. The tests rely on the URL's host choosing which wallet package
 * the bridge looks for. A missing package is expected to give 100 in the result intent's
 * resultCode extra, and a present package with another signer to give 103. In both cases the
 * bridge starts no other activity.
 */
package com.sec.android.app.billing.unifiedpayment.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirPayBridgeJobTest {

    /**
     * The bridge gets only the authUrl extra and is run to resumed, and it makes its decision
     * during that setup, so the returned activity already carries its result.
     */
    private static Activity startBridge(String authUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirPayInApp.AirPayBillingBridgeActivity.class);
        intent.putExtra("authUrl", authUrl);
        return Robolectric.buildActivity(AirPayInApp.AirPayBillingBridgeActivity.class, intent).setup().get();
    }

    @Test
    public void bridgeAnswersWalletNotInstalled() {
        Activity bridge = startBridge("https://pay.airpay.in.th/auth?order=1");
        assertTrue(bridge.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bridge).getResultCode());
        assertEquals(100, shadowOf(bridge).getResultIntent().getIntExtra("resultCode", -1));
        assertNull(shadowOf(bridge).getNextStartedActivity());
    }

    @Test
    public void walletOfTheUrlsRegionWithAnotherSignerIsRefused() {
        // The installed package carries one arbitrary three-byte signature, which the test expects
        // not to match the signer the bridge accepts.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.beeasy.toppay";
        wallet.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);

        Activity bridge = startBridge("https://pay.toppay.vn/auth?order=2");
        assertEquals(103, shadowOf(bridge).getResultIntent().getIntExtra("resultCode", -1));
        assertNull(shadowOf(bridge).getNextStartedActivity());

        // the Thai wallet's URL asks for the other package, which is absent
        assertEquals(100, shadowOf(startBridge("https://pay.airpay.in.th/auth")).getResultIntent().getIntExtra("resultCode", -1));
    }
}
