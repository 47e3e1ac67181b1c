/*
 * Stand-in for the pass SDK's iris authenticator (outside code driving the iris camera); see
 * Authenticator. A match hands over the wrapped data the framework authenticates the user with.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;

import java.security.SecureRandom;

public class IrisManager extends Authenticator {
    private static IrisManager sInstance;

    public interface IrisAuthenticateListener extends IdentifyListener {
        void onAuthenticationSucceeded(byte[] result);

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationFailed();

        void onAuthenticationError(int errorMsgId, CharSequence errString);
    }

    public static synchronized IrisManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IrisManager();
        }
        return sInstance;
    }

    @Override
    void onIdentified(IdentifyListener listener) {
        byte[] wrappedData = new byte[32];
        new SecureRandom().nextBytes(wrappedData);
        ((IrisAuthenticateListener) listener).onAuthenticationSucceeded(wrappedData);
    }
}
