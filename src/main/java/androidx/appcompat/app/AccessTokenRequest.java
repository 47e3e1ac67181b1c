package androidx.appcompat.app;

import android.content.Context;
import android.content.Intent;

import app.payment.CallbackHelper;
import auth.samsung.AccountCallback;
import auth.samsung.SamsungServiceConnection;

import org.slf4j.helpers.CommonHelpers;

/**
 * Requests an account access token: binds the account app's sign-in service, whose connection
 * (SamsungServiceConnection) registers a TokenCallback and asks for the token. The outcome goes to
 * the AccountCallback the CallbackHelper holds; a service that cannot be bound is reported as a
 * failed connection at once.
 */
public final class AccessTokenRequest {
    public final Object context;
    public Object connection;
    public final Object callback;

    public AccessTokenRequest(Context context, CallbackHelper helper) {
        this.context = context;
        this.callback = helper.host;
    }

    public final void request() {
        CommonHelpers.logInfo("[SamsungAccount] request access token");
        SamsungServiceConnection connection = new SamsungServiceConnection(this);
        this.connection = connection;
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
        intent.setPackage("com.osp.app.signin");
        boolean bound = false;
        try {
            bound = ((Context) this.context).bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            CommonHelpers.logError("[SamsungAccount] bindService : " + e.getMessage());
        }
        if (!bound) {
            this.connection = null;
            ((AccountCallback) this.callback).onConnectionResult(false);
        }
    }
}
