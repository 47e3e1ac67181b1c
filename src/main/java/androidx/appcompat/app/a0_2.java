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
public final class a0_2 {
    public final Object a;
    public Object b;
    public final Object c_2;

    public a0_2(Context context, CallbackHelper helper) {
        this.a = context;
        this.c_2 = helper.host;
    }

    public final void n() {
        CommonHelpers.logInfo("[SamsungAccount] request access token");
        SamsungServiceConnection connection = new SamsungServiceConnection(this);
        this.b = connection;
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
        intent.setPackage("com.osp.app.signin");
        boolean bound = false;
        try {
            bound = ((Context) this.a).bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            CommonHelpers.logError("[SamsungAccount] bindService : " + e.getMessage());
        }
        if (!bound) {
            this.b = null;
            ((AccountCallback) this.c_2).setEnabledState(false);
        }
    }
}
