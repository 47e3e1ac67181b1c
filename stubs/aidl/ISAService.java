package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Samsung account app's bound sign-in service interface
 * ("com.msc.sa.aidl.ISAService"), with only the calls this app makes. The account app is not
 * part of this project; callers bind it by action and talk to it through SAServiceProxy.
 */
public interface ISAService extends IInterface {
    String DESCRIPTOR = "com.msc.sa.aidl.ISAService";
    int TRANSACTION_registerCallback = 1;
    int TRANSACTION_unregisterCallback = 2;
    int TRANSACTION_requestAccessToken = 3;

    /** Registers the callback for the client; returns the registration code used by the other calls. */
    String registerCallback(String clientId, String packageName, SACallback callback) throws RemoteException;

    boolean unregisterCallback(String registrationCode) throws RemoteException;

    /** Asks for a token; the answer comes later to the registered callback's onReceiveAccessToken. */
    boolean requestAccessToken(Bundle data, String registrationCode) throws RemoteException;
}
