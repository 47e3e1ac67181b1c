/*
 * Binds to the Samsung account AIDL service and asks it for an access token plus extra account
 * fields. When the service connects, onServiceConnected turns the binder into an ISAService,
 * either the in-process object or a proxy, and stores it in service. It then registers a
 * TokenCallback, keeps the returned registration id in token, reports the connection to the host
 * and calls requestTokenInfo. The token result comes back later through TokenCallback, which calls
 * the static unregisterCallback and unbinds this connection.
 */
package auth.samsung;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.appcompat.app.AccessTokenRequest;

import org.slf4j.helpers.CommonHelpers;

import account.signin.AccountSigninHelper;

import aidl.ISAService;
import aidl.SAConstants;
import aidl.SAServiceProxy;


public final class SamsungServiceConnection implements ServiceConnection {

    public final AccessTokenRequest host;

    /**
     * Stays null until a binder resolves, and both requestTokenInfo and unregisterCallback check
     * it before calling the service.
     */
    public ISAService service;
    /**
     * Registration id returned by registerCallback, not an access token; it is passed back on
     * every request and on unregister.
     */
    public String token;
    public TokenCallback callback;

    public SamsungServiceConnection(AccessTokenRequest appCompatActivity) {
        this.host = appCompatActivity;
    }

    /**
     * Does nothing when no service was resolved; a RemoteException is only printed, so the caller
     * can still unbind.
     */
    public static void unregisterCallback(SamsungServiceConnection serviceConnection) {
        if (serviceConnection.service != null) {
            try {
                CommonHelpers.logInfo("Dereg call back");
                serviceConnection.service.unregisterCallback(serviceConnection.token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The boolean only says whether the service accepted the request; the token itself arrives
     * asynchronously in TokenCallback.onReceiveAccessToken.
     */
    public final boolean requestTokenInfo() {
        if (this.service == null) {
            CommonHelpers.logInfo("SA Token requestTokenInfo false");
            return false;
        }
        try {
            Bundle body = new Bundle();
            body.putStringArray("additional", new String[]{"user_id", "access_token", "device_physical_address_text", "cc"});
            return this.service.requestAccessToken(body, this.token);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AccessTokenRequest host = this.host;
        CommonHelpers.logInfo("Samsung account service connected");

        try {
            // Only read; the value is unused.
            int ignored = SAConstants.MARKER;
            ISAService connected;
            if (binder == null) {
                connected = null;
            } else {
                // queryLocalInterface returns an object only when the service lives in this
                // process; otherwise calls go through the binder-backed proxy.
                IInterface local = binder.queryLocalInterface("com.msc.sa.aidl.ISAService");
                if (local != null && local instanceof ISAService) {
                    connected = (ISAService) local;
                } else {
                    connected = new SAServiceProxy(binder);
                }
            }

            this.service = connected;
            if (connected == null) {
                CommonHelpers.logInfo("SA Token request result false");
                return;
            }

            this.callback = new TokenCallback((Context) host.context, host);
            ISAService sService = this.service;
            String clientPackageInfoKey = AccountSigninHelper.clientPackageInfoKey;
            String packageName = ((Context) host.context).getPackageName();
            TokenCallback callback = this.callback;
            // Registration has to happen before requestTokenInfo, because the request identifies
            // itself with this.token.
            this.token = sService.registerCallback(clientPackageInfoKey, packageName, callback);
            ((AccountCallback) host.callback).onConnectionResult(true);
            // The host has already been told the connection succeeded, so a refused request still
            // has to be reported separately below.
            boolean result = this.requestTokenInfo();
            if (result) {
                CommonHelpers.logInfo("SA Token request result true");
            } else {
                CommonHelpers.logInfo("SA Token request result false");
                callback = this.callback;
                if (callback != null) {
                    // A refused request becomes a failed token delivery, so the host gets
                    // onTokenFailed and TokenCallback releases the connection.
                    callback.onReceiveAccessToken(false, new Bundle());
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            TokenCallback failedCallback = this.callback;
            if (failedCallback != null) {
                // A remote failure is reported through the callback, which also unbinds.
                try {
                    failedCallback.onReceiveAccessToken(false, new Bundle());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
