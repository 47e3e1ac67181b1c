/*
 * Packs each call into a Parcel opened by start and sends it through call, which runs the
 * transaction and reads the Bundle back.
 */
package connector;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.payment.util.PaymentUtil;

/**
 * Caller side of IapConnector for a binder in another process: each call writes the interface
 * token and its arguments in the order IAPConnectorStub reads them.
 */
public final class IapConnectorProxy implements IapConnector {
    private final IBinder remote;

    public IapConnectorProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends synchronously (flag 0), then readException rethrows any exception the far side wrote,
     * before the Bundle is read. Both parcels are recycled in finally, so data belongs to call and
     * must not be used afterwards.
     */
    private Bundle call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return (Bundle) PaymentUtil.readParcelableValue(reply, Bundle.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The token must come first, ahead of every argument.
     */
    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public Bundle init(int mode) throws RemoteException {
        Parcel data = start();
        data.writeInt(mode);
        // Transaction codes 3 to 6 must match the stub's cases.
        return call(3, data);
    }

    @Override
    public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException {
        Parcel data = start();
        // Writes int, string, string, int, int, string. The stub reads in that order, so
        // reordering any write misaligns every later read.
        data.writeInt(mode);
        data.writeString(packageName);
        data.writeString(itemGroupId);
        data.writeInt(startNum);
        data.writeInt(endNum);
        data.writeString(itemType);
        return call(4, data);
    }

    @Override
    public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException {
        Parcel data = start();
        // Unlike getItemList, getItemsInbox takes no mode, so its parcel begins with the package
        // name.
        data.writeString(packageName);
        data.writeString(itemGroupId);
        data.writeInt(startNum);
        data.writeInt(endNum);
        data.writeString(startDate);
        data.writeString(endDate);
        return call(5, data);
    }

    @Override
    public Bundle getItemsInbox2(String packageName, String itemIds) throws RemoteException {
        Parcel data = start();
        data.writeString(packageName);
        data.writeString(itemIds);
        return call(6, data);
    }
}
