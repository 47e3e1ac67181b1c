/*
 * Stand-in for the pass SDK's biometric authenticators (outside code: on a device they drive the
 * pass framework's fingerprint and iris identification over the sensors). Here identification
 * runs without a sensor: the user is taken to present a matching finger or eye at once, and the
 * listener hears so on the main looper, unless cancelIdentify came first.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class Authenticator {
    /** The listener of one identification; each authenticator has its own kind. */
    public interface IdentifyListener {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;

    /**
     * Starts identifying the user; the authenticator may show its view inside parent, which may
     * be null.
     */
    public void startIdentify(View parent, IdentifyListener listener) {
        cancelIdentify();
        final Runnable identified = () -> {
            mPending = null;
            onIdentified(listener);
        };
        mPending = identified;
        mHandler.post(identified);
    }

    /**
     * Stops the identification under way; false when none was.
     */
    public boolean cancelIdentify() {
        if (mPending == null) {
            return false;
        }
        mHandler.removeCallbacks(mPending);
        mPending = null;
        return true;
    }

    /** Tells the listener that the user was identified. */
    abstract void onIdentified(IdentifyListener listener);
}
