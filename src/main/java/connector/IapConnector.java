/*
 * Declares the four calls of the in-app purchase binder, each answering with a Bundle.
 * IapConnectorProxy is the caller side.
 */
package connector;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The in-app purchase binder interface ("com.sec.android.app.billing.iap.IAPConnector") that
 * IAPService hands to callers: transaction codes 3 to 6.
 */
public interface IapConnector extends IInterface {
    /**
     * Written as the interface token at the head of every call, so the receiving stub can check
     * it.
     */
    String DESCRIPTOR = "com.sec.android.app.billing.iap.IAPConnector";

    Bundle init(int mode) throws RemoteException;

    Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

    Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;

    Bundle getItemsInbox2(String packageName, String itemIds) throws RemoteException;
}
