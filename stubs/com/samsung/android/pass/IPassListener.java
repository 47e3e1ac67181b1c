/*
 * Stand-in for the binder callback interface of the device's pass framework app (outside code,
 * normally generated from its AIDL). The framework answers each operation through onResult with a
 * JSON string.
 */
package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPassListener extends IInterface {

    void onResult(String data) throws RemoteException;

    abstract class Stub extends Binder implements IPassListener {
        private static final String DESCRIPTOR = "com.samsung.android.pass.IPassListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
