/*
 * Defines a Binder IPC interface with four calls that each return an int: init,
 * reportAnalyticEvent, reportAnalyticEvents and uploadStatus. Stub runs on the receiving side and
 * dispatches each incoming transaction code to the matching abstract method. Proxy runs on the
 * calling side and writes the arguments into a Parcel in the exact order Stub reads them, then
 * reads back an exception marker and the int result. asInterface picks between the two. In-process
 * callers get the Stub object directly, and callers in other processes get a Proxy around the
 * remote binder.
 */
package com.samsung.android.datacollectionsdk.sps;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public interface ISPSAAnalyticsFramework extends android.os.IInterface {
    public static abstract class Stub extends Binder implements ISPSAAnalyticsFramework {

        /**
         * Interface token written by every Proxy call and checked by enforceInterface; both sides
         * must use the same string or each call is rejected.
         */
        private static final String DESCRIPTOR = "com.samsung.android.datacollectionsdk.sps.ISPSAAnalyticsFramework";
        /**
         * Transaction codes must match on both sides; a code that Stub does not handle falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_reportAnalyticEvent = 2;
        static final int TRANSACTION_reportAnalyticEvents = 3;
        static final int TRANSACTION_uploadStatus = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface skips the Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISPSAAnalyticsFramework asInterface(IBinder obj) {
            // A null binder maps to a null interface instead of a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISPSAAnalyticsFramework))) {
                return ((ISPSAAnalyticsFramework) iin);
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
                // Answers the standard descriptor query with this interface's token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    // Checks the token the Proxy wrote first; a mismatch throws SecurityException
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ISPSAUploadDelegate _arg0;
                    // A null binder from the caller arrives as a null delegate, because
                    // asInterface returns null for it.
                    _arg0 = ISPSAUploadDelegate.Stub.asInterface(data.readStrongBinder());
                    int _result = this.init(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_reportAnalyticEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    SPSAAnalyticEvent _arg0;
                    // Nullable parcelables carry a presence int first: 0 means null, and any other
                    // value means the object's fields follow. This mirrors the 1/0 the Proxy
                    // writes.
                    if ((0 != data.readInt())) {
                        _arg0 = SPSAAnalyticEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    SPSAAnalyticContext _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = SPSAAnalyticContext.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _arg2;
                    // Booleans travel as ints, 1 for true and 0 for false; any non-zero value
                    // reads as true.
                    _arg2 = (0 != data.readInt());
                    int _result = this.reportAnalyticEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_reportAnalyticEvents: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SPSAAnalyticEvent> _arg0;
                    // Reads the list written by writeTypedList; a null list on the calling side
                    // arrives as null here.
                    _arg0 = data.createTypedArrayList(SPSAAnalyticEvent.CREATOR);
                    SPSAAnalyticContext _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = SPSAAnalyticContext.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    int _result = this.reportAnalyticEvents(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_uploadStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The two strings are read in the same order uploadStatus in Proxy writes
                    // appId and contextId; either may be null.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        // A non-null Bundle is rebuilt from the parcel after its presence flag.
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    int _result = this.uploadStatus(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles only its own built-in codes and otherwise
            // reports the call as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISPSAAnalyticsFramework {
            /**
             * The remote binder that every call is sent through; asBinder returns it, not the
             * Proxy.
             */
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
            public int init(ISPSAUploadDelegate delegate) throws android.os.RemoteException {
                // Parcels come from a shared pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null delegate is sent as a null binder; otherwise its binder is passed so
                    // the far side can call back into it.
                    _data.writeStrongBinder((((delegate != null)) ? (delegate.asBinder()) : (null)));
                    // Flags 0 makes this a two-way call that waits for the reply before reading
                    // it.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // Rethrows any exception the far side wrote into the reply; otherwise the int
                    // result follows.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int reportAnalyticEvent(SPSAAnalyticEvent event, SPSAAnalyticContext context, boolean onScreen) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes event, then context, then onScreen, the same order Stub reads them;
                    // changing the order on one side only would misread every field after it.
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((context != null)) {
                        _data.writeInt(1);
                        context.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(((onScreen) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_reportAnalyticEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int reportAnalyticEvents(List<SPSAAnalyticEvent> list, SPSAAnalyticContext context, boolean onScreen) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list with its element count, and as null when the list is null.
                    _data.writeTypedList(list);
                    if ((context != null)) {
                        _data.writeInt(1);
                        context.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(((onScreen) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_reportAnalyticEvents, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int uploadStatus(String appId, String contextId, Bundle args) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings are written directly and may be null; only the Bundle needs a
                    // presence flag.
                    _data.writeString(appId);
                    _data.writeString(contextId);
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_uploadStatus, _data, _reply, 0);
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

    /**
     * Implemented by the service behind Stub; the meaning of each int result is defined by that
     * implementation.
     */
    public int init(ISPSAUploadDelegate _arg0) throws android.os.RemoteException;

    public int reportAnalyticEvent(SPSAAnalyticEvent _arg0, SPSAAnalyticContext _arg1, boolean _arg2) throws android.os.RemoteException;

    public int reportAnalyticEvents(List<SPSAAnalyticEvent> _arg0, SPSAAnalyticContext _arg1, boolean _arg2) throws android.os.RemoteException;

    public int uploadStatus(String _arg0, String _arg1, Bundle _arg2) throws android.os.RemoteException;
}
