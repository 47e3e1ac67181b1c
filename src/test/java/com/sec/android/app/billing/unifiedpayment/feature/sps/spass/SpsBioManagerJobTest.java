package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsServiceHost;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsPassHelper;
import com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsSetupActivity;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The biometric screen, started by name as the setup screen starts it: it binds the account's
 * user with the device's authenticator (the pass framework, then the payment server), and
 * authenticates a payment (prepare, identify, authenticate, then the pay server).
 */
@RunWith(RobolectricTestRunner.class)
public class SpsBioManagerJobTest {
    private Application app;
    private SpsBillingOperationManager manager;
    private PaymentPageServer upServer;
    private final List<Integer> setupResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SpsServiceHost.server().addUser("token-a");
        upServer = new PaymentPageServer();
        System.setProperty("up.server.url", upServer.url());
        Field instance = SpsBillingOperationManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = SpsBillingOperationManager.getInstance(app);
        manager.setIsTnCAccepted(app, true);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user-1", "com.osp.app.signin"));
    }

    @After
    public void tearDown() {
        System.clearProperty("up.server.url");
        upServer.stop();
    }

    /** The setup screen, started for a client with the account's token, and the screen it starts. */
    private SpsSetupActivity startSetup() {
        manager.startSetupActivity(new ClientInfoRequest.Builder().setAccessToken("token-a").build(),
                new ISpsCallback.Stub() {
                    @Override
                    public void onComplete(ClientInfoRequest request, int status, Bundle spsStatus) {
                        spsStatus.setClassLoader(SpsStatus.class.getClassLoader());
                        setupResults.add(((SpsStatus) spsStatus.getParcelable("spsstatus")).getStatus());
                    }
                });
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SpsSetupActivity.class, started).setup().get();
    }

    /** Pays through the biometric screen, started the way the setup screen starts it. */
    private SpsBioManager pay() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SpsPassHelper.startPassAction(caller, SpsBioManager.SPS_PROCESS_AUTH, "Fingerprint",
                new SpsPaymentInfo.Builder().setTransactionId("order-1").setAmount("10.00").setCurrency("USD")
                        .setMerchantId("shop-1").build());
        return BiometricScreen.run(caller, false);
    }

    @Test
    public void theSetupBindsTheUserAndAPaymentIsThenAuthorised() throws Exception {
        SpsSetupActivity setup = startSetup();
        SpsBioManager bind = BiometricScreen.run(setup, false);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertNotNull(upServer.binding("user-1"));
        assertEquals(List.of(0), setupResults);

        SpsBioManager auth = pay();
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        JSONObject answer = new JSONObject(shadowOf(auth).getResultIntent()
                .getStringExtra(SpsBioManager.KEY_REQUESTRUNNABLE_RESPONSE));
        assertEquals("order-1", answer.getString("transactionId"));
        assertEquals("FP_SPASS_TOKEN", answer.getString("authentication"));
        assertEquals("AUTHORIZED", answer.getString("status"));
    }
}
