/*
 * Stand-in for the binder interface of the device's pass framework app (outside code, normally
 * generated from its AIDL): the calls the bundled pass SDK makes. PassFrameworkStandIn implements
 * it in process.
 */
package com.samsung.android.pass;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

/**
 * Unlike an interface generated from AIDL, this one does not extend android.os.IInterface, so it
 * has no asBinder and no Stub or Proxy, and an implementation such as PassFrameworkStandIn is
 * called directly in process with no parceling of arguments or results.
 */
public interface IPassService {
    void activateLicense(int licenseId, IPassListener listener) throws RemoteException;

    void startPassActivity(int code, String type, IPassListener listener) throws RemoteException;

    boolean discardSignPermissionEx(String authenticateArgs) throws RemoteException;

    Intent settingOperation(Intent intent) throws RemoteException;

    void signInOperation(Intent intent, IPassListener listener) throws RemoteException;

    String getStringAux(String key) throws RemoteException;

    byte[] continuousSign(String scheme, byte[] plainData, byte[] certificate, String authenticateArgs)
            throws RemoteException;

    byte[] encrypt(byte[] plainData) throws RemoteException;

    byte[] generateChallenge() throws RemoteException;

    byte[] getNonce(byte[] salt, String tbsData) throws RemoteException;

    byte[] getRValue(byte[] certificate) throws RemoteException;

    long getState() throws RemoteException;

    int getPassVersion() throws RemoteException;

    boolean hasPassLicense(int licenseId) throws RemoteException;

    boolean enableAuthenticator(String type, boolean enabled) throws RemoteException;

    List<String> getEnabledAuthenticators() throws RemoteException;

    List<String> getRegisteredAuthenticators() throws RemoteException;

    void authenticateOperation(int opCode, IPassListener listener, String args, byte[] data)
            throws RemoteException;

    List<String> getSupportedAuthenticators() throws RemoteException;

    boolean setPreferredAuthenticator(String type) throws RemoteException;

    void ticketOperation(int opCode, IPassListener listener, String args) throws RemoteException;

    List<String> getCertificates() throws RemoteException;

    byte[] signEx(byte[] plainData, String authenticateArgs) throws RemoteException;

    boolean verify(byte[] plainData, byte[] signedData) throws RemoteException;

    byte[] decrypt(byte[] encryptedData, byte[] algorithmParameters, String algorithm, byte[] ad)
            throws RemoteException;

    byte[] p7Sign(String scheme, byte[] plainData, byte[] certificate, String attribute,
            boolean requiredSignedAttribute, ParcelFileDescriptor pfd) throws RemoteException;

    byte[] p7Verify(byte[] signedData, ParcelFileDescriptor pfd, byte[] digest) throws RemoteException;

    boolean reset(int resetType) throws RemoteException;

    int initDSV() throws RemoteException;

    void setDSVData(int typeFlags, ParcelFileDescriptor rcPfd, int rcBytesLength, ParcelFileDescriptor pinPfd)
            throws RemoteException;

    void openDSVInputView(IPassListener listener, String authenticateArgs, String packageName)
            throws RemoteException;

    boolean setAuthTypeInAuthenticate(String type) throws RemoteException;

    void issueCertificate(IPassListener listener, String algorithm, String refNumber, String authCode,
            int caCode, String caAddress, byte[] magicCode) throws RemoteException;

    void reissueCertificate(IPassListener listener, String algorithm, String refNumber, String authCode,
            int caCode, String caAddress, byte[] magicCode) throws RemoteException;

    void updateCertificate(IPassListener listener, String algorithm, byte[] certificate, String caAddress,
            byte[] magicCode) throws RemoteException;

    void revokeCertificate(IPassListener listener, byte[] certificate, int reason, String caAddress,
            byte[] magicCode) throws RemoteException;

    boolean deleteCertificate(byte[] certificate, byte[] magicCode) throws RemoteException;

    void ocspVerify(IPassListener listener, byte[] p7SignedData, int caCode, String ocspAddress,
            String additionalData) throws RemoteException;
}
