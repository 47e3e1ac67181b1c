/*
 * Defines the Binder contract through which the payment service reports completion back to a
 * client. The client implements Stub and passes it as the callback to ISamsungPaymentService; the
 * receiving side gets a Proxy from asInterface and calls onComplete. The Proxy writes the request
 * as flag plus object, then the int status, then the Bundle as flag plus object. The Stub reads
 * these in the same order and calls onComplete, then writes the request and Bundle back so that
 * the Proxy can copy them into the caller's own objects with readFromParcel.
 */
package com.samsung.android.sps.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpsCallback extends IInterface {
    public void onComplete(ClientInfoRequest clientInfoRequest,  int status, Bundle spsStatus ) throws RemoteException;


    public abstract static class Stub extends Binder implements ISpsCallback {
        private static final String DESCRIPTOR = "com.samsung.android.sps.sdk.ISpsCallback";
        static final int TRANSACTION_onComplete = 1;


        public Stub() {
            this.attachInterface(this, "com.samsung.android.sps.sdk.ISpsCallback");
        }

        /**
         * Same rules as the payment service's asInterface: null gives null, a same-process binder
         * gives the local object, and anything else is wrapped in a Proxy.
         */
        public static ISpsCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.samsung.android.sps.sdk.ISpsCallback");
                return iin != null && iin instanceof ISpsCallback?(ISpsCallback)iin:new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared outside the switch, but only the onComplete case assigns it.
            Bundle _arg2;
              switch(code) {
                case TRANSACTION_onComplete: {
                    data.enforceInterface("com.samsung.android.sps.sdk.ISpsCallback");
                    ClientInfoRequest _arg0;

                    if(0 != data.readInt()) {
                        _arg0 = ClientInfoRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // The status is a bare int with no presence flag, read between the two flagged
                    // objects; moving it would shift every later read.
                    int _arg1 = data.readInt();
                    if(0 != data.readInt()) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }

                    this.onComplete(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Both objects are written back after the call, request first and then Bundle,
                    // so that changes the implementation made reach the caller in the order the
                    // Proxy reads them.
                    if(_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    if(_arg2 != null) {
                        reply.writeInt(1);
                        _arg2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.samsung.android.sps.sdk.ISpsCallback");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISpsCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.samsung.android.sps.sdk.ISpsCallback";
            }

            public void onComplete(ClientInfoRequest clientInfoRequest, int status, Bundle spsStatus  ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sps.sdk.ISpsCallback");
                    if(clientInfoRequest != null) {
                        _data.writeInt(1);
                        clientInfoRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(status);

                    if(spsStatus != null) {
                        _data.writeInt(1);
                        spsStatus.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    _reply.readException();
                    // A caller that passed null sent flag 0, so the Stub had null and writes 0
                    // here and this branch is skipped; otherwise readFromParcel overwrites the
                    // caller's existing instance in place.
                    if(_reply.readInt() != 0) {
                        clientInfoRequest.readFromParcel(_reply);
                    }

                    if(_reply.readInt() != 0) {
                        spsStatus.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
