/*
 * Tests the setup screen against the pass framework returned by PassConnector, whose state,
 * version and authenticators each test changes before startSetup. startSetup asks the operation
 * manager to start the setup screen with a callback that records each reported status in results,
 * then builds the screen from the intent the manager started. Depending on the framework's state
 * and version, the screen starts SpsBioManager for a result, reports a status at once, starts
 * nothing, or waits for package broadcasts about the framework. setUp clears the manager's static
 * sInstance by reflection, so each test gets a manager built for its own application.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.pass.PassFrameworkStandIn;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay service's setup screen, started by the operation manager for a caller: it reads the
 * pass framework's state and version and either binds the user with the device's authenticator,
 * waits for a framework update, or reports that the device cannot set up.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsSetupActivityJobTest {
    private Application app;
    private SpsBillingOperationManager manager;
    private PassFrameworkStandIn framework;
    /**
     * Statuses from the setup callback in order of arrival; an empty list means nothing has been
     * reported yet.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the operation manager lives as long as the process: give each test one of its application
        Field instance = SpsBillingOperationManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = SpsBillingOperationManager.getInstance(app);
        manager.setIsTnCAccepted(app, true);
        // The cast gives the tests setters for state, version and authenticators; a
        // ClassCastException here means PassConnector returned another implementation.
        framework = (PassFrameworkStandIn) PassConnector.getInstance().getPass(app);
    }

    private SpsSetupActivity startSetup() {
        manager.startSetupActivity(new ClientInfoRequest.Builder().build(), new ISpsCallback.Stub() {
            @Override
            public void onComplete(ClientInfoRequest request, int status, Bundle spsStatus) {
                // The class loader is set so that the SpsStatus parcelable stored under spsstatus
                // can be unparceled from the callback's bundle.
                spsStatus.setClassLoader(SpsStatus.class.getClassLoader());
                results.add(((SpsStatus) spsStatus.getParcelable("spsstatus")).getStatus());
            }
        });
        // getNextStartedActivity consumes the intent it returns, so the intent the manager started
        // is taken off the queue here and is not seen by later lookups.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SpsSetupActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SpsSetupActivity.class, started).setup().get();
    }

    /** The biometric screen the setup started, if any. */
    private Intent bioManagerStarted() {
        // Drains the intents started on the application and returns the first one whose class name
        // ends with .SpsBioManager; intents checked before it are discarded, so a second call
        // cannot see the same one.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().endsWith(".SpsBioManager")) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void anAvailableFrameworkBindsTheUserAndTheBindResultIsTheSetupResult() {
        SpsSetupActivity activity = startSetup();
        // The setup screen starts the bio manager for a result, with current_process 2 and
        // authenticator Fingerprint, and no status is reported until that result comes back.
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsBioManager",
                bind.intent.getComponent().getClassName());
        assertEquals(2, bind.intent.getIntExtra("current_process", -1));
        assertEquals("Fingerprint", bind.intent.getStringExtra("authenticator"));
        assertTrue(results.isEmpty());

        // A cancelled result from the bio manager is reported as setup status 1, and the screen
        // finishes.
        shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFrameworkOlderThan20002CannotSetUp() {
        // Version 20001 is one below the 20002 in the test's name; status 2 is reported at once
        // and no bio manager starts.
        framework.setPassVersion(20001);
        startSetup();
        assertEquals(List.of(2), results);
        assertNull(bioManagerStarted());
    }

    @Test
    public void aDeviceWithoutAUsableFrameworkCannotSetUp() {
        // With state Integer.MIN_VALUE the test expects status 2 to be reported at once.
        framework.setState(Integer.MIN_VALUE);
        startSetup();
        assertEquals(List.of(2), results);
    }

    @Test
    public void aRootedDeviceOrOneWithoutAnIdentifiableAuthenticatorStartsNothing() {
        // First a rooted flag, then a framework whose Fingerprint authenticator is disabled:
        // neither run starts the bio manager or reports a status, so results is still empty after
        // both.
        framework.setState(PassStatus.FLAG_ROOTED);
        startSetup();
        assertNull(bioManagerStarted());
        framework.setState(0);
        framework.enableAuthenticator("Fingerprint", false);
        startSetup();
        assertNull(bioManagerStarted());
        assertTrue(results.isEmpty());
    }

    private void sendPackageBroadcast(String action) {
        // The broadcast has a package: data URI naming the framework package and EXTRA_REPLACING
        // set to true, and idling the looper delivers it to the registered receivers.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PassConnector.FRAMEWORK_PACKAGE))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void duringAFrameworkUpdateTheSetupWaitsAndThenBinds() {
        // the SDK watches the framework from its first use
        assertEquals(0, manager.getPass().getState());
        // A removal during replacement is taken as an update in progress, so the setup started now
        // waits and starts nothing.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        startSetup();
        assertNull(bioManagerStarted());

        // The matching ADDED broadcast ends the wait, and the setup goes on to start the bio
        // manager with current_process 2.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(2, bioManagerStarted().getIntExtra("current_process", -1));
    }
}
