package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the account app's callback interface ("com.msc.sa.aidl.ISACallback"): the binder
 * the app registers with the sign-in service. The service answers through these transactions;
 * only the access-token answer carries data.
 */
public abstract class SACallback extends Binder {
    public static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";

    protected SACallback() {
        // With a null owner, queryLocalInterface gives null for this binder, so even a caller in
        // the same process reaches the callbacks through onTransact; a generated AIDL stub
        // attaches itself as owner instead.
        attachInterface(null, DESCRIPTOR);
    }

    public abstract void onReceiveAccessToken(boolean success, Bundle bundle);

    public abstract void onReceiveDisclaimerAgreement();

    public abstract void onReceivePasswordConfirmation();

    public abstract void onReceiveAuthCode();

    public abstract void onReceiveSCloudAccessToken();

    public abstract void onReceiveChecklistValidation();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                onReceiveAccessToken(data.readInt() != 0, data.readBundle(getClass().getClassLoader()));
                break;
            case 2:
                onReceiveDisclaimerAgreement();
                break;
            case 3:
                onReceivePasswordConfirmation();
                break;
            case 4:
                onReceiveAuthCode();
                break;
            case 5:
                onReceiveSCloudAccessToken();
                break;
            case 6:
                onReceiveChecklistValidation();
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }
}
