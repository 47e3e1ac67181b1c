/*
 * Wraps the given binder; every call fills a request parcel, makes a blocking transaction (flags
 * 0), rethrows any exception the service wrote into the reply before reading the result (a
 * non-zero int means true), and recycles both parcels even when it throws.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in: the client side of the account app's sign-in service (see ISAService). Each call is
 * one transaction carrying the interface token and the arguments in order.
 */
public final class SAServiceProxy implements ISAService {
    private final IBinder remote;

    public SAServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String registerCallback(String clientId, String packageName, SACallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(clientId);
            data.writeString(packageName);
            data.writeStrongBinder(callback);
            remote.transact(TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean unregisterCallback(String registrationCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(registrationCode);
            remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean requestAccessToken(Bundle bundle, String registrationCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeBundle(bundle);
            data.writeString(registrationCode);
            remote.transact(TRANSACTION_requestAccessToken, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
