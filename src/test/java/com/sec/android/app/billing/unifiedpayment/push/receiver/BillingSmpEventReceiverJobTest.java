/*
 * Runs the event receiver against a local PaymentPageServer, whose url replaces both server urls
 * through system properties for the length of each test. signIn prepares an account, a network
 * operator, the push token and a bound sign-in service whose SignInService answers with user u1's
 * token and a device address. The receiver finishes its work asynchronously, so awaitDevice,
 * awaitBroadcast and awaitStartedActivity poll for up to 20 seconds while idling the main looper.
 * The server files a device under the uppercase MD5 hex of that address, which md5Hex reproduces.
 * A registration counts only once the server holds the device and MDE_PUSH_REG is Y in
 * NAME_CACHE_DATA.
 */
package com.sec.android.app.billing.unifiedpayment.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import aidl.ISAService;
import aidl.SACallback;

/**
 * The app's push events: on boot the receiver starts SMP, then fetches the account's token from
 * the sign-in service and registers the device's push token with the MDE server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingSmpEventReceiverJobTest {
    private Application app;
    /**
     * A new server per test, so each test sees only its own registrations and payments.
     */
    private PaymentPageServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PaymentPageServer();
        // Set before any receiver call so the code under test reads the local url. They are
        // cleared in tearDown so they do not outlive the stopped server.
        System.setProperty("mde.server.url", server.url());
        System.setProperty("up.server.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("mde.server.url");
        System.clearProperty("up.server.url");
    }

    @Test
    public void bootRegistersPushTokenWithAccountInfo() throws Exception {
        signIn("token-1");

        new BillingSmpEventReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The address is the one SignInService.requestAccessToken returns; hashing it the same way
        // gives the key the device is looked up by.
        String deviceUid = md5Hex("02:00:00:00:00:01");
        JSONObject device = awaitDevice("u1", deviceUid);
        assertEquals("SMP_FCM", device.getString("push_type"));
        assertEquals("token-1", device.getString("push_token"));
        assertEquals("token-u1", device.getString("auth_token"));
        // 450 and 05 are the first three digits and the rest of the operator code 45005 set in
        // signIn.
        assertEquals("450", device.getString("mcc"));
        assertEquals("05", device.getString("mnc"));
        assertEquals("Y", app.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE).getString("MDE_PUSH_REG", ""));
    }

    /** A new push token of a registered device is registered again, though push is marked registered. */
    @Test
    public void pushTokenChangeRegistersNewToken() throws Exception {
        signIn("token-2");
        // Already marked registered, so any registration seen afterwards comes from the
        // token-change broadcast itself.
        app.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE).edit().putString("MDE_PUSH_REG", "Y").commit();

        new BillingSmpEventReceiver().onReceive(app, new Intent("com.samsung.android.sdk.smp.pushTokenChanged"));

        assertEquals("token-2", awaitDevice("u1", md5Hex("02:00:00:00:00:01")).getString("push_token"));
    }

    /**
     * The app updated itself to take a pushed payment (MDE_PUSH_RESTART): once replaced, it fetches
     * the payment by the pushed ref id and opens the payment screen with it.
     */
    @Test
    public void packageReplacedForPushedPaymentOpensPaymentScreen() throws Exception {
        SharedPreferences cache = app.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE);
        // The cache already holds the registration flag, the restart flag, the pushed ref id and
        // account info for user u1, so this test sets up no sign-in service.
        cache.edit().putString("MDE_PUSH_REG", "Y").putString("MDE_PUSH_RESTART", "Y")
                .putString("MDE_PUSH_REF_ID", "ref-7")
                .putString("ACCOUNT_INFO", "{\"access_token\":\"token-u1\",\"user_id\":\"u1\",\"dvc_Id\":\"D1\"}")
                .commit();
        // The server answers a payment lookup for u1 and ref-7 with this billing data, which must
        // reach the activity unchanged in its BILLING_DATA extra.
        server.requestMdePayment("u1", "ref-7", "{\"productName\":\"Book\"}");

        new BillingSmpEventReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The host delivers the receiver's own broadcast back to it.
        Intent restart = awaitBroadcast(BillingSmpEventReceiver.MDE_GET_PAYMENTINFO);
        // The broadcast names this receiver explicitly, and the test passes the recorded intent on
        // to a new instance.
        assertEquals(BillingSmpEventReceiver.class.getName(), restart.getComponent().getClassName());
        new BillingSmpEventReceiver().onReceive(app, restart);

        Intent payment = awaitStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("{\"productName\":\"Book\"}", payment.getStringExtra("BILLING_DATA"));
        // The flag is expected to be emptied rather than removed; the null default tells those two
        // cases apart.
        assertEquals("", cache.getString("MDE_PUSH_RESTART", null));
    }

    /**
     * Scans every broadcast recorded so far, not only new ones, and returns the first with a
     * matching action. Each round idles the main looper first, so that queued sends get recorded.
     */
    private Intent awaitBroadcast(String action) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return sent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }

    /**
     * getNextStartedActivity consumes what it returns, so each call yields a later start or null.
     */
    private Intent awaitStartedActivity() throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /** A signed-in account, its sign-in service, a network operator and SMP's push token. */
    private void signIn(String pushToken) {
        // The account type matches the package that the sign-in intent below is bound to.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.osp.app.signin"));
        // Operator 45005 yields the mcc and mnc asserted in the boot test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        // the device's FCM token (the messaging stand-in's store), so SMP's own start finds the same one
        FirebaseApp.initializeApp(app).getApplicationContext().getSharedPreferences("firebase_messaging_stand_in",
                Context.MODE_PRIVATE).edit().putString("token", pushToken).commit();
        // SMP's own preferences get the same type and token as the messaging store above, so both
        // sources agree on the token.
        PrefManager prefs = PrefManager.getInstance(app);
        prefs.setPushType("fcm");
        prefs.setPushToken(pushToken);
        // Binding this action and package resolves to the in-process SignInService instead of an
        // installed account app.
        Intent signIn = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE").setPackage("com.osp.app.signin");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(signIn,
                new ComponentName("com.osp.app.signin", "SignInService"), new SignInService());
    }

    private JSONObject awaitDevice(String user, String deviceUid) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both conditions must hold: the server has the device, and the cache flag reads Y.
            JSONObject device = server.device(user, deviceUid);
            if (device != null && "Y".equals(app.getSharedPreferences("NAME_CACHE_DATA", Context.MODE_PRIVATE)
                    .getString("MDE_PUSH_REG", ""))) {
                return device;
            }
            Thread.sleep(20);
        }
        // On timeout, this fails only if the server has no device. If the device exists but the
        // flag never turned Y, it is still returned, and the caller's own assertions decide.
        assertNotNull("no registration", server.device(user, deviceUid));
        return server.device(user, deviceUid);
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // Signum 1 reads the digest as a non-negative number. %032X pads the result to 32
        // uppercase hex digits, keeping leading zeros that a plain conversion would drop.
        return String.format("%032X", new BigInteger(1, digest));
    }

    /** The account app's sign-in service: answers a token request with the signed-in user's token. */
    private static final class SignInService extends Binder implements ISAService {
        /**
         * requestAccessToken answers synchronously through this callback, so registerCallback must
         * be called before any token request.
         */
        private SACallback callback;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returns itself only for its own interface descriptor, so asInterface on this binder
            // yields the object directly instead of a proxy.
            return DESCRIPTOR.equals(descriptor) ? this : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public String registerCallback(String clientId, String packageName, SACallback callback) {
            this.callback = callback;
            return "reg-1";
        }

        @Override
        public boolean unregisterCallback(String registrationCode) {
            callback = null;
            return true;
        }

        @Override
        public boolean requestAccessToken(Bundle data, String registrationCode) {
            Bundle token = new Bundle();
            token.putString("access_token", "token-u1");
            token.putString("user_id", "u1");
            token.putString("device_physical_address_text", "02:00:00:00:00:01");
            callback.onReceiveAccessToken(true, token);
            return true;
        }
    }
}
