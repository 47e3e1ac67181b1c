/*
 * Defines a Binder IPC contract with a single call, initiateSession, and both of its ends. On the
 * client side, Proxy writes the arguments into a Parcel and sends them with transact. On the
 * service side, Stub.onTransact reads them back and calls the implementation. Both ends must use
 * the same order: interface token, then a presence flag and a ClientInfoRequest, then a presence
 * flag and an SpsPaymentInfo, then the callback binder. asInterface returns the local object when
 * caller and service share a process, and wraps a remote binder in a Proxy otherwise.
 */
package com.samsung.android.sps.sdk.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;

/**
 * AIDL between the calling application(CP) and SPS
 * @hide
 */
public interface ISpsPaymentManager extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISpsPaymentManager {
        /**
         * The proxy writes this token and enforceInterface checks it, so both ends must use the
         * identical string or the incoming call is rejected with a SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.samsung.android.sps.sdk.payment.ISpsPaymentManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface in the same process
            // return this object, so asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISpsPaymentManager interface,
         * generating a proxy if needed.
         */
        public static ISpsPaymentManager asInterface(IBinder obj) {
            // A null binder yields a null interface rather than an exception.
            if (obj == null) {
                return null;
            }
            // This is non-null only when the binder is a local object registered with this
            // descriptor, and calls then run directly without parcelling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISpsPaymentManager))) {
                return ((ISpsPaymentManager) iin);
            }
            // A remote binder gets a new Proxy on every call, and each proxy shares the same
            // underlying binder.
            return new ISpsPaymentManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                }
                // Arguments are read in exactly the order Proxy.initiateSession writes them;
                // changing one side without the other misreads every later field.
                case TRANSACTION_initiateSession: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientInfoRequest _arg0;
                    // A leading int of 0 marks a null argument, and any other value means a
                    // parcelled object follows.
                    if ((0 != data.readInt())) {
                        _arg0 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    SpsPaymentInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = SpsPaymentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ISpsCallback _arg2;
                    // The callback arrives as a binder and is wrapped so the service can call back
                    // into the caller's process; a null binder gives a null callback.
                    _arg2 = ISpsCallback.Stub.asInterface(data.readStrongBinder());
                    this.initiateSession(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return result;
        }

        /**
         * The proxy sends this code and the switch in onTransact matches on it, so both must stay
         * equal.
         */
        static final int TRANSACTION_initiateSession = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements ISpsPaymentManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initiateSession(ClientInfoRequest info, SpsPaymentInfo paymentInfo, ISpsCallback provideToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((paymentInfo != null)) {
                        _data.writeInt(1);
                        paymentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((provideToken != null)) ? (provideToken.asBinder()) : (null)));
                    // Flags 0 make this a synchronous call that blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_initiateSession, _data, _reply, 0);
                    // Rethrows any exception that the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Pay with Samsung
     * @param info
     * @param paymentInfo
     * @param cb
     * @throws RemoteException
     */
    void initiateSession(ClientInfoRequest info, SpsPaymentInfo paymentInfo, ISpsCallback cb) throws RemoteException;
}
