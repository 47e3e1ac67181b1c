/*
 * Defines the Binder IPC contract for a remote payment service. The service side subclasses Stub,
 * and a client turns the service's IBinder into an ISamsungPaymentService through
 * Stub.asInterface, then calls the four methods as if they were local. Each Proxy method writes
 * the interface token, a presence flag with the parcelled ClientInfoRequest and, for the two
 * callback methods, the callback's binder, then calls transact with a numeric code.
 * Stub.onTransact switches on that code, reads the same fields in the same order, calls the
 * implementation and writes the reply. The two status methods return an SpsStatus; manageProfile
 * and setupApplication return nothing and hand the service an ISpsCallback binder instead.
 */
package com.samsung.android.sps.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because, through a Proxy, each call crosses a process
 * boundary and the remote side may die or report an exception.
 */
public interface ISamsungPaymentService extends IInterface {

    // Get SamsungPay Status
    SpsStatus getSamsungPayStatus(ClientInfoRequest clientInfoRequest) throws  RemoteException;

    // Get SamsungBillingAPP Status
    SpsStatus getBillingAppStatus(ClientInfoRequest clientInfoRequest) throws  RemoteException;

    // Invoke the SPS manage profile
    void manageProfile(ClientInfoRequest clientInfoRequest, ISpsCallback cb) throws  RemoteException;

    // Setup the Samsung Pay
    void setupApplication(ClientInfoRequest clientInfoRequest, ISpsCallback cb) throws  RemoteException;


    /**
     * Service-side base class: a subclass implements the four methods, and incoming Binder
     * transactions reach them through onTransact.
     */
    public abstract static class Stub extends Binder implements ISamsungPaymentService {
        /**
         * Every attachInterface, enforceInterface and writeInterfaceToken call in this file uses
         * this same literal; if the two sides ever differ, enforceInterface rejects the call with
         * a SecurityException.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sps.sdk.ISamsungPaymentService";
        /**
         * Transaction codes are the wire identifiers shared by Proxy and onTransact; both peers
         * must use the same numbering, or calls reach the wrong method.
         */
        static final  int TRANSACTION_getSamsungPayStatus = 1;
        static final  int TRANSACTION_getBillingAppStatus = 2;
        static final   int TRANSACTION_manageProfile = 3;
        static final   int TRANSACTION_setupApplication = 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // hand back this instance directly to callers in the same process.
            this.attachInterface(this, "com.samsung.android.sps.sdk.ISamsungPaymentService");
        }

        /**
         * Returns null for a null binder and the local object when the binder belongs to this
         * process and implements the interface; otherwise it wraps the binder in a Proxy that
         * marshals each call.
         */
        public static ISamsungPaymentService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.samsung.android.sps.sdk.ISamsungPaymentService");
                return iin != null && iin instanceof ISamsungPaymentService?(ISamsungPaymentService)iin:new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token first, then reads the arguments in exactly the
         * order the matching Proxy method wrote them; true means handled, and unknown codes fall
         * through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_getSamsungPayStatus: {
                    data.enforceInterface("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    ClientInfoRequest _arg01;
                    // A leading int of 0 encodes a null request; any nonzero value means a
                    // parcelled ClientInfoRequest follows.
                    if(0 != data.readInt()) {
                        _arg01 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg01 = null;
                    }

                    SpsStatus _result1 = this.getSamsungPayStatus(_arg01);
                    // The no-exception marker must come before the result so that Proxy's
                    // readException consumes it before it reads the presence flag.
                    reply.writeNoException();
                    if(_result1 != null) {
                        reply.writeInt(1);
                        // Flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks
                        // the object as a return value; the reply then carries the flag 1 followed
                        // by the object, or only 0 for null.
                        _result1.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_getBillingAppStatus: {
                    data.enforceInterface("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    ClientInfoRequest _arg02;
                    if(0 != data.readInt()) {
                        _arg02 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }

                    SpsStatus _result2 = this.getBillingAppStatus(_arg02);
                    reply.writeNoException();
                    if(_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }

                case TRANSACTION_manageProfile: {
                    data.enforceInterface("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    ClientInfoRequest _arg0;
                    if(0 != data.readInt()) {
                        _arg0 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // If the caller sent a null binder, asInterface returns null, so the
                    // implementation receives a null callback.
                    ISpsCallback _arg1 = ISpsCallback.Stub.asInterface(data.readStrongBinder());
                    this.manageProfile(_arg0, _arg1);
                    // Only the exception status is written; the void Proxy methods read nothing
                    // after readException.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setupApplication: {
                    data.enforceInterface("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    ClientInfoRequest _arg03;
                    if(0 != data.readInt()) {
                        _arg03 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg03 = null;
                    }

                    ISpsCallback _arg11 = ISpsCallback.Stub.asInterface(data.readStrongBinder());
                    this.setupApplication(_arg03, _arg11);
                    reply.writeNoException();
                    return true;
                }

                // Answers descriptor queries from remote callers with the same literal used
                // everywhere else.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side wrapper around the remote binder; each method marshals its arguments, blocks
         * on transact and unmarshals the reply.
         */
        private static class Proxy implements ISamsungPaymentService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.samsung.android.sps.sdk.ISamsungPaymentService";
            }

            public SpsStatus getSamsungPayStatus(ClientInfoRequest clientInfoRequest) throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block,
                // including when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SpsStatus _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    if(clientInfoRequest != null) {
                        _data.writeInt(1);
                        // Flags 0 is used here because the request is an argument, not a return
                        // value.
                        clientInfoRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Transact flags 0 makes the call synchronous: it returns once the service has
                    // written the reply, and readException then rethrows any exception the service
                    // reported.
                    this.mRemote.transact(Stub.TRANSACTION_getSamsungPayStatus, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the Stub's encoding: a 0 flag gives a null result, a nonzero flag
                    // means an SpsStatus follows.
                    if(_reply.readInt() != 0) {
                        _result = SpsStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public SpsStatus getBillingAppStatus(ClientInfoRequest clientInfoRequest) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SpsStatus _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    if(clientInfoRequest != null) {
                        _data.writeInt(1);
                        clientInfoRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_getBillingAppStatus, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0) {
                        _result = SpsStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void manageProfile(ClientInfoRequest clientInfoRequest, ISpsCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    if(clientInfoRequest != null) {
                        _data.writeInt(1);
                        clientInfoRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null callback travels as a null binder; otherwise the callback's binder is
                    // sent (for a local Stub, the Stub itself) so the service can call back into
                    // this process.
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    this.mRemote.transact(Stub.TRANSACTION_manageProfile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setupApplication(ClientInfoRequest clientInfoRequest, ISpsCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sps.sdk.ISamsungPaymentService");
                    if(clientInfoRequest != null) {
                        _data.writeInt(1);
                        clientInfoRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    this.mRemote.transact(Stub.TRANSACTION_setupApplication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
