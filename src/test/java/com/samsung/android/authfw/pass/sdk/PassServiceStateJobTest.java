package com.samsung.android.authfw.pass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.pass.PassFrameworkStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The state and version the app's setup screen reads through PassService, and the wait for a
 * framework update.
 */
@RunWith(RobolectricTestRunner.class)
public class PassServiceStateJobTest {
    private Application app;
    private PassService pass;
    private PassFrameworkStandIn framework;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pass = PassService.getInstance(app);
        framework = (PassFrameworkStandIn) PassConnector.getInstance().getPass(app);
    }

    @Test
    public void rootedLockedAndUnansweredStatesAreToldApart() {
        framework.setState(PassStatus.FLAG_ROOTED);
        assertEquals(17, pass.getState());
        framework.setState(PassStatus.FLAG_FMM_LOCKED);
        assertEquals(16, pass.getState());
        // A state value the service does not recognise is reported as 255.
        framework.setState(Integer.MIN_VALUE);
        assertEquals(255, pass.getState());
        // a user who has not signed up can still set the service up
        framework.setState(PassStatus.FLAG_NOT_SIGNED_UP);
        assertEquals(0, pass.getState());
    }

    private void sendPackageBroadcast(String action) {
        // The package URI names the framework, and EXTRA_REPLACING marks the removal as part of an
        // update; idling the looper delivers the broadcast before the asserts.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PassConnector.FRAMEWORK_PACKAGE))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void duringAFrameworkUpdateTheStateIs48AndTheWaitingListenerIsToldWhenItEnds() {
        assertEquals(0, pass.getState());
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        // While the framework is removed, the version reads -1.
        assertEquals(48, pass.getState());
        assertEquals(-1, pass.getVersion());

        final boolean[] finished = {false};
        // The listener is registered before the ADDED broadcast, so it is called when the update
        // completes, and the state goes back to 0.
        pass.registerPassFwUpdateCompleteListener(() -> finished[0] = true);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        assertTrue(finished[0]);
        assertEquals(0, pass.getState());
    }
}
