/*
 * Stand-in for the pass SDK's fingerprint authenticator (outside code driving the fingerprint
 * sensor); see Authenticator.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;

public class FingerprintManager extends Authenticator {
    private static FingerprintManager sInstance;

    public interface FingerprintAuthenticateListener extends IdentifyListener {
        void onReady();

        void onStarted();

        /** The status of the identification; 0 is a match. */
        void onFinished(int statusCode);

        void onCompleted();
    }

    public static synchronized FingerprintManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FingerprintManager();
        }
        return sInstance;
    }

    @Override
    void onIdentified(IdentifyListener listener) {
        FingerprintAuthenticateListener fingerprintListener = (FingerprintAuthenticateListener) listener;
        fingerprintListener.onReady();
        fingerprintListener.onStarted();
        fingerprintListener.onFinished(0);
        fingerprintListener.onCompleted();
    }
}
