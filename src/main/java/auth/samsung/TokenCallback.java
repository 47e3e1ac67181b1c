package auth.samsung;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.a0_2;

import org.slf4j.helpers.d_2;

import aidl.SACallback;


/**
 * Callback registered with the Samsung account service. Only the access-token result is acted on;
 * every other event is just logged.
 */
public final class TokenCallback extends SACallback {

    public final a0_2 host;
    public final Context context;

    public TokenCallback(Context context, a0_2 appCompatActivity) {
        super();
        this.host = appCompatActivity;
        this.context = context;
    }

    @Override
    public final void onReceiveDisclaimerAgreement() {
        d_2.logInfo("onReceiveDisclaimerAgreement");
    }

    @Override
    public final void onReceivePasswordConfirmation() {
        d_2.logInfo("onReceivePasswordConfirmation");
    }

    @Override
    public final void onReceiveAuthCode() {
        d_2.logInfo("onReceiveAuthCode");
    }

    @Override
    public final void onReceiveAccessToken(boolean success, Bundle bundle) {
        d_2.logInfo("onReceiveAccessToken");

        // Results are handled one at a time per callback instance.
        synchronized (this) {
            try {
                if (success) {
                    d_2.logInfo("Token request Success");
                    ((AccountCallback) this.host.c_2).onRestoreInstanceState(bundle);
                } else {
                    d_2.logInfo("Token request Fail");
                    ((AccountCallback) this.host.c_2).onDragEnded();
                }
            } catch (Exception e) {
                // Failures in the payment handler are printed and do not reach the service caller.
                e.printStackTrace();
            } finally {
                // The service connection is released whatever the outcome.
                SamsungServiceConnection serviceConnection = (SamsungServiceConnection) this.host.b;
                // If the host has no connection, there is nothing to deregister or unbind.
                if (serviceConnection != null) {
                    // Deregister while still bound, because the call goes through the bound
                    // service.
                    SamsungServiceConnection.unregisterCallback(serviceConnection);
                    this.context.unbindService((SamsungServiceConnection) this.host.b);
                }

            }

        }
    }

    @Override
    public final void onReceiveSCloudAccessToken() {
        d_2.logInfo("onReceiveSCloudAccessToken");
    }

    @Override
    public final void onReceiveChecklistValidation() {
        d_2.logInfo("onReceiveChecklistValidation");
    }
}
