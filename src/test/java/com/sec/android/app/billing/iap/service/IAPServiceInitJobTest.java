/*
 * Robolectric tests of the IAP service's binder as a caller app sees it. The service is resolved
 * by its action from the manifest, created, and its onBind binder is either wrapped in
 * IapConnectorProxy or driven with raw Parcels for the callback codes. The tests cover callback
 * registration and removal, init's mode check, getItemList's range check, and an item list
 * answered by a local StoreServer reached through the iap.server.url system property.
 */
package com.sec.android.app.billing.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.Launch;
import com.sec.android.app.billing.iap.server.StoreServer;

import connector.IapConnector;
import connector.IapConnectorProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class IAPServiceInitJobTest {
    private IAPService service;

    /** Binds the service a caller app finds by the in-app purchase action, as its binder client does. */
    private IapConnector bindByAction() {
        return new IapConnectorProxy(bindBinder());
    }

    private IBinder bindBinder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.sec.android.app.billing.iap.service.iapService");
        intent.setPackage(app.getPackageName());
        // Exactly one service must answer the action within this package, so the class name taken
        // from it is unambiguous.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        // The resolved class is set explicitly, so the intent the service is built and bound with
        // is the one a caller's bind would deliver.
        intent.setClassName(app, services.get(0).serviceInfo.name);
        // Held as the system holds a bound service: the binder refers to it weakly.
        service = Robolectric.buildService(IAPService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        assertNotNull(binder);
        return binder;
    }

    /** Sends code 1 (requestCmd) or 2 (unregisterCallback) with the caller's callback binder. */
    private static int callbackCall(IBinder service, int code, IBinder callback) throws Exception {
        // Both parcels are recycled in finally, even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the stub's descriptor, which the stub checks before it reads
            // any argument.
            data.writeInterfaceToken("com.sec.android.app.billing.iap.IAPConnector");
            data.writeStrongBinder(callback);
            // Only requestCmd reads an int after the callback binder; unregisterCallback reads the
            // binder alone, so the parcel layout depends on the code.
            if (code == 1) {
                data.writeInt(0);
            }
            service.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the int result is
            // read.
            reply.readException();
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void aCallbackGivenWithRequestCmdCanBeUnregisteredOnce() throws Exception {
        IBinder service = bindBinder();
        IBinder callback = new Binder();
        // The four calls trace the count: unregistering a callback never given answers 0,
        // requestCmd registers it and answers 1, the first unregister answers 1, and a second
        // unregister answers 0 again.
        assertEquals(0, callbackCall(service, 2, callback));
        assertEquals(1, callbackCall(service, 1, callback));
        assertEquals(1, callbackCall(service, 2, callback));
        assertEquals(0, callbackCall(service, 2, callback));
    }

    @Test
    public void initAcceptsTheModeAndStoresItInTheSession() throws Exception {
        Bundle answer = bindByAction().init(1);
        assertEquals(0, answer.getInt("STATUS_CODE"));
        IAPApplication app = (IAPApplication) RuntimeEnvironment.getApplication();
        // The mode accepted by init is kept on the application's shared session, where other calls
        // can read it.
        assertEquals(1, app.iapSession.mode);
    }

    @Test
    public void initRejectsAnUnknownMode() throws Exception {
        Bundle answer = bindByAction().init(5);
        // Mode 5 falls outside the modes init accepts and is answered with status -1000.
        assertEquals(-1000, answer.getInt("STATUS_CODE"));
    }

    @Test
    public void itemListRejectsAnInvertedRangeBeforeAnyRequest() throws Exception {
        // A start of 15 after an end of 1 is refused with -1002. No store server is set up in this
        // test, so the check happens before any network call.
        Bundle answer = bindByAction().getItemList(0, "com.example.game", "group", 15, 1, "10");
        assertEquals(-1002, answer.getInt("STATUS_CODE"));
    }

    @Test
    public void itemListAnswersTheItemsOfTheAskedGroupFromTheStore() throws Exception {
        Launch.addPlatformCaStore();
        StoreServer store = new StoreServer(0, "");
        store.addItem("group7", "gold_100", "Gold", "1.99", "USD");
        store.addItem("group7", "gold_500", "Gold pack", "7.99", "USD");
        // group7 holds two items and group8 holds one, so a wrong group filter would change the
        // count checked below.
        store.addItem("group8", "sword", "Sword", "0.99", "USD");
        System.setProperty("iap.server.url", store.url() + "/iap/api/");
        try {
            IapConnector connector = bindByAction();
            // The caller's binder uid names the package it asks for, as for an app on a device.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.game");

            // Asks for items 2 to 15 of group7. Counting from 1, gold_100 is item 1 and gold_500
            // is item 2, so only gold_500 comes back.
            Bundle answer = connector.getItemList(0, "com.example.game", "group7", 2, 15, "10");

            assertEquals(0, answer.getInt("STATUS_CODE"));
            assertEquals("com.example.game", answer.getString("THIRD_PARTY_NAME"));
            ArrayList<String> items = answer.getStringArrayList("RESULT_LIST");
            assertEquals(1, items.size());
            JSONObject item = new JSONObject(items.get(0));
            assertEquals("gold_500", item.getString("mItemId"));
            // The price string "1.99"-style set on the store comes back as a JSON number, read
            // exactly here for 7.99.
            assertEquals(7.99, item.getDouble("mItemPrice"), 0.0);
            // A group the store does not hold: the store's "no such product" error.
            assertEquals(-1005, connector.getItemList(0, "com.example.game", "group9", 1, 15, "10").getInt("STATUS_CODE"));
        } finally {
            // Runs even when an assert fails, so later tests neither reach the stopped server nor
            // inherit the property.
            System.clearProperty("iap.server.url");
            store.stop();
        }
    }
}
