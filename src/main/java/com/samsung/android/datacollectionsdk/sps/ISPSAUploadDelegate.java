/*
 * Defines a one-method Binder callback interface, upload(appId, contextId), that returns an int.
 * It uses the same Stub and Proxy pattern as ISPSAAnalyticsFramework, and init on that interface
 * receives an instance of it. The Proxy writes the interface token and the two strings, and the
 * Stub reads them in the same order before calling upload on the local implementation.
 */
package com.samsung.android.datacollectionsdk.sps;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface ISPSAUploadDelegate extends android.os.IInterface {
    public static abstract class Stub extends Binder implements ISPSAUploadDelegate {

        /**
         * Must match on both ends; enforceInterface rejects a call carrying any other token.
         */
        private static final String DESCRIPTOR = "com.samsung.android.datacollectionsdk.sps.ISPSAUploadDelegate";
        static final int TRANSACTION_upload = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and returns the local object when one is registered
         * under DESCRIPTOR in this process; otherwise it wraps the binder in a Proxy.
         */
        public static ISPSAUploadDelegate asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISPSAUploadDelegate))) {
                return ((ISPSAUploadDelegate) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads appId then contextId, the order the Proxy writes them, and returns
                // upload's int after an empty exception marker.
                case TRANSACTION_upload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.upload(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes other than the descriptor query and upload are left to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISPSAUploadDelegate {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int upload(String appId, String contextId) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(contextId);
                    // Blocks until the other side replies; readException below rethrows any
                    // exception raised there, and the finally block returns both parcels to the
                    // pool.
                    mRemote.transact(Stub.TRANSACTION_upload, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public int upload(String _arg0, String _arg1) throws android.os.RemoteException;
}
