/*
 * Binds an account's user end to end. setUp registers token-a on the pay server, starts a
 * PaymentPageServer whose address goes into up.server.url, resets the operation manager's static
 * instance, accepts the terms and adds the sign-in account user-1. startSetup asks the manager for
 * the setup screen with a callback that collects statuses, and BiometricScreen.run then drives the
 * bio manager that screen starts. The test expects RESULT_OK from the bio manager, a binding
 * recorded for user-1 on the page server, and setup status 0.
 */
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
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsSetupActivity;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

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
 * user with the device's authenticator (the pass framework, then the payment server). Its
 * payment authentication runs in the payment sheet's test (SpsBillingPaymentJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SpsBioManagerJobTest {
    private Application app;
    private SpsBillingOperationManager manager;
    private PaymentPageServer upServer;
    /**
     * Statuses reported to the setup callback; a successful bind is expected to add exactly one,
     * 0.
     */
    private final List<Integer> setupResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SpsServiceHost.server().addUser("token-a");
        upServer = new PaymentPageServer();
        System.setProperty("up.server.url", upServer.url());
        // sInstance is cleared so that getInstance builds a manager around this test's application
        // rather than reusing one from an earlier test.
        Field instance = SpsBillingOperationManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = SpsBillingOperationManager.getInstance(app);
        manager.setIsTnCAccepted(app, true);
        // The test later looks up the page server's binding under this account name.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user-1", "com.osp.app.signin"));
    }

    @After
    public void tearDown() {
        System.clearProperty("up.server.url");
        upServer.stop();
    }

    /** The setup screen, started for a client with the account's token, and the screen it starts. */
    private SpsSetupActivity startSetup() {
        // The client's access token is the one registered on the pay server in setUp.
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

    @Test
    public void theSetupBindsTheUser() throws Exception {
        SpsSetupActivity setup = startSetup();
        // run drives the bio manager until it finishes and passes its result back to the setup
        // screen, which then reports to the callback.
        SpsBioManager bind = BiometricScreen.run(setup, false);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertNotNull(upServer.binding("user-1"));
        assertEquals(List.of(0), setupResults);
    }
}
