/*
 * Receives callbacks from the Samsung account service, and only the access-token result does
 * anything beyond logging. onReceiveAccessToken passes the bundle to the host's AccountCallback on
 * success, or reports failure. Afterwards it always unregisters and unbinds the host's
 * SamsungServiceConnection. SamsungServiceConnection also calls it directly with false when a
 * request cannot be made.
 */
package auth.samsung;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AccessTokenRequest;

import org.slf4j.helpers.CommonHelpers;

import aidl.SACallback;


public final class TokenCallback extends SACallback {

    public final AccessTokenRequest host;
    public final Context context;

    public TokenCallback(Context context, AccessTokenRequest request) {
        super();
        this.host = request;
        this.context = context;
    }

    @Override
    public final void onReceiveDisclaimerAgreement() {
        CommonHelpers.logInfo("onReceiveDisclaimerAgreement");
    }

    @Override
    public final void onReceivePasswordConfirmation() {
        CommonHelpers.logInfo("onReceivePasswordConfirmation");
    }

    @Override
    public final void onReceiveAuthCode() {
        CommonHelpers.logInfo("onReceiveAuthCode");
    }

    @Override
    public final void onReceiveAccessToken(boolean success, Bundle bundle) {
        CommonHelpers.logInfo("onReceiveAccessToken");

        // Serialises deliveries, so a failure reported by the connection and one from the service
        // cannot unbind at the same time.
        synchronized (this) {
            try {
                if (success) {
                    CommonHelpers.logInfo("Token request Success");
                    ((AccountCallback) this.host.callback).onTokenReceived(bundle);
                } else {
                    CommonHelpers.logInfo("Token request Fail");
                    ((AccountCallback) this.host.callback).onTokenFailed();
                }
            } catch (Exception e) {
                // An exception from the host callback is printed and swallowed, and the finally
                // block still releases the connection.
                e.printStackTrace();
            } finally {
                // The service connection is released whatever the outcome.
                SamsungServiceConnection serviceConnection = (SamsungServiceConnection) this.host.connection;
                // A null connection means nothing is bound, so unbinding is skipped.
                if (serviceConnection != null) {
                    // Unregistering comes first because it needs the still-bound service; after
                    // unbindService that object no longer answers.
                    SamsungServiceConnection.unregisterCallback(serviceConnection);
                    this.context.unbindService((SamsungServiceConnection) this.host.connection);
                }

            }

        }
    }

    @Override
    public final void onReceiveSCloudAccessToken() {
        CommonHelpers.logInfo("onReceiveSCloudAccessToken");
    }

    @Override
    public final void onReceiveChecklistValidation() {
        CommonHelpers.logInfo("onReceiveChecklistValidation");
    }
}
