package com.sec.android.app.billing.unifiedpayment.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.samsung.android.sdk.smp.common.preference.PrefManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SPP receiver, reached by the push service's registration broadcast: a successful
 * registration of the app's SPP id keeps its token as the SPP push token and announces it (as a
 * registration result, or as a changed token when an earlier one is kept).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingSmpSppReceiverJobTest {

    @Test
    public void aRegistrationOfTheAppsSppIdKeepsItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefManager.getInstance(app).setSppAppId("spp-app-1");
        // the push service delivers the broadcast to the receiver the manifest declares for it
        Intent registered = new Intent("com.sec.spp.RegistrationChangedAction").setPackage(app.getPackageName())
                .putExtra("appId", "spp-app-1").putExtra("com.sec.spp.Status", 0)
                .putExtra("RegistrationID", "reg-1");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(registered, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, registered);

        assertEquals("reg-1", PrefManager.getInstance(app).getPushToken());
        assertEquals("spp", PrefManager.getInstance(app).getPushType());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                "spp".equals(sent.getStringExtra("push_type")) && "reg-1".equals(sent.getStringExtra("push_token"))));
    }
}
