package com.samsung.android.authfw.pass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.pass.PassFrameworkStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay-service operations the app runs through PassService (as its bio manager does):
 * prepare, bind, authenticate with the identify screen's data, unbind and sign, against the
 * framework stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PassServiceAuthenticateJobTest {
    private PassService pass;
    private PassFrameworkStandIn framework;
    /**
     * Single-element arrays let the listener lambdas store the latest error code; -1 means no
     * listener has answered yet.
     */
    private final int[] code = {-1};
    private final AuthenticateResult[] result = {null};

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        pass = PassService.getInstance(app);
        framework = (PassFrameworkStandIn) PassConnector.getInstance().getPass(app);
    }

    private static AuthenticateArgs args(String userId) {
        return AuthenticateArgs.newBuilder("billing", "1.0", userId, "event-1", "SPS", "Fingerprint")
                .setAdditionalData("card").build();
    }

    private final PrepareForAuthenticateListener prepared = errorCode -> code[0] = errorCode;
    private final AuthenticateListener authenticated = (errorCode, r) -> {
        code[0] = errorCode;
        result[0] = r;
    };
    /**
     * Bind and authenticate both write result[0], so after a bind the slot holds the bind result
     * until an authenticate answers.
     */
    private final BindListener bound = (errorCode, r) -> {
        code[0] = errorCode;
        result[0] = r;
    };

    /**
     * Listeners run through the main looper; without draining it, code[0] would still hold the
     * previous value.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** prepare, then authenticate with the identify screen's data, as the bio manager does. */
    private void prepareAndAuthenticate(String userId) {
        pass.prepareForAuthenticate(args(userId), prepared);
        idle();
        // Authenticate is only attempted once prepare has answered 0.
        assertEquals(0, code[0]);
        pass.authenticate("Fingerprint", authenticated, new byte[] {1, 2, 3});
        idle();
    }

    @Test
    public void aBoundUserAuthenticatesAndGetsAServiceToken() {
        pass.bind(args("user-1"), bound);
        idle();
        assertEquals(0, code[0]);
        // A successful bind is expected to return both a bind assertion and an account key
        // certificate.
        assertNotNull(result[0].getBindAssertion());
        assertNotNull(result[0].getAccountKeyCert());

        prepareAndAuthenticate("user-1");
        assertEquals(0, code[0]);
        assertNotNull(result[0].getSvcAuthToken());
    }

    @Test
    public void aUserNotBoundFailsToAuthenticate() {
        pass.bind(args("user-1"), bound);
        idle();
        prepareAndAuthenticate("user-2");
        // 32 is the code for a user who is not bound; result[0] held the bind result, so the null
        // shows that authenticate itself answered with no result.
        assertEquals(32, code[0]);
        assertNull(result[0]);
    }

    @Test
    public void anUnboundUserNoLongerAuthenticates() {
        pass.bind(args("user-1"), bound);
        idle();
        UnbindListener unbound = (errorCode, r) -> code[0] = errorCode;
        pass.unbind(args("user-1"), unbound);
        idle();
        assertEquals(0, code[0]);
        // After unbind, the same user is refused with 32, just like one who was never bound.
        prepareAndAuthenticate("user-1");
        assertEquals(32, code[0]);
    }

    @Test
    public void belowVersion20010TheLicenseIsAskedForAndItsRefusalEndsTheOperationWith1() {
        // 20009 is one below 20010, the version where the license prompt is no longer needed; the
        // refused prompt makes both bind and prepare end with 1.
        framework.setPassVersion(20009);
        pass.bind(args("user-1"), bound);
        idle();
        assertEquals(1, code[0]);
        pass.prepareForAuthenticate(args("user-1"), prepared);
        idle();
        assertEquals(1, code[0]);
        assertTrue(!pass.hasPassLicense());
    }

    @Test
    public void belowVersion20004BindAndAuthenticateAnswer255AtOnce() {
        // No idle() before the assert: below 20004 the listener is called synchronously with 255.
        framework.setPassVersion(20003);
        pass.bind(args("user-1"), bound);
        assertEquals(255, code[0]);
    }

    @Test
    public void anAuthenticatorNotRegisteredOnTheDeviceIsRefused() {
        pass.prepareForAuthenticate(AuthenticateArgs.newBuilder("billing", "1.0", "user-1", "event-1", "SPS", "Iris")
                .build(), prepared);
        idle();
        assertEquals(34, code[0]);
    }

    @Test
    public void withoutASignedUpUserNothingReachesTheService() throws Exception {
        framework.setState(PassStatus.FLAG_NOT_SIGNED_UP);
        pass.prepareForAuthenticate(args("user-1"), prepared);
        idle();
        assertEquals(255, code[0]);
        // With no signed-up user, sign returns null instead of a signature.
        assertNull(pass.sign(new byte[] {1}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void argumentsWithABadAuthenticatorAreRejected() {
        // Palm fails inside build(), before any call reaches PassService.
        AuthenticateArgs.newBuilder("billing", "1.0", "user-1", "event-1", "SPS", "Palm").build();
    }
}
