package com.sec.android.app.billing.unifiedpayment.feature.sps.spass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Runs the biometric screen a caller started for a result, as the system would. */
public final class BiometricScreen {

    private BiometricScreen() {
    }

    /** The latest screen of the class started for a result, or null. */
    public static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Runs the biometric screen the caller started until it finishes (its server requests run on
     * their own threads), or cancels it at once, passing its identify screen's result (the
     * presented finger) back to it, and hands its result to the caller.
     */
    public static SpsBioManager run(Activity caller, boolean cancel) throws InterruptedException {
        ShadowActivity.IntentForResult started = started(caller, SpsBioManager.class);
        SpsBioManager bio = Robolectric.buildActivity(SpsBioManager.class, started.intent).setup().get();
        if (cancel) {
            bio.onBackPressed();
        }
        for (int i = 0; i < 500 && !bio.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult identify = started(bio, SpsAuthActivity.class);
            if (identify != null) {
                SpsAuthActivity auth = Robolectric.buildActivity(SpsAuthActivity.class, identify.intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(bio).receiveResult(identify.intent, shadowOf(auth).getResultCode(),
                        shadowOf(auth).getResultIntent());
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bio.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(bio).getResultCode(), shadowOf(bio).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return bio;
    }
}
