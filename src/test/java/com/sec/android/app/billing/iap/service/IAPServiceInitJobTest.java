package com.sec.android.app.billing.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.sec.android.app.billing.iap.IAPApplication;

import app.iap.util.DeviceInfoCollector;
import com.sun.net.httpserver.HttpServer;
import connector.IapConnector;
import connector.IapConnectorProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class IAPServiceInitJobTest {

    /** Binds the service a caller app finds by the in-app purchase action, as its binder client does. */
    private IapConnector bindByAction() {
        return new IapConnectorProxy(bindBinder());
    }

    private IBinder bindBinder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.sec.android.app.billing.iap.service.iapService");
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        intent.setClassName(app, services.get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(IAPService.class, intent).create().get().onBind(intent);
        assertNotNull(binder);
        return binder;
    }

    /** Sends code 1 (requestCmd) or 2 (unregisterCallback) with the caller's callback binder. */
    private static int callbackCall(IBinder service, int code, IBinder callback) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sec.android.app.billing.iap.IAPConnector");
            data.writeStrongBinder(callback);
            if (code == 1) {
                data.writeInt(0);
            }
            service.transact(code, data, reply, 0);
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
        assertEquals(1, app.iapSession.mode);
    }

    @Test
    public void initRejectsAnUnknownMode() throws Exception {
        Bundle answer = bindByAction().init(5);
        assertEquals(-1000, answer.getInt("STATUS_CODE"));
    }

    @Test
    public void itemListRejectsAnInvertedRangeBeforeAnyRequest() throws Exception {
        Bundle answer = bindByAction().getItemList(0, "com.example.game", "group", 15, 1, "10");
        assertEquals(-1002, answer.getInt("STATUS_CODE"));
    }

    @Test
    public void itemListAsksTheServerAndReturnsItsItemsAsJson() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            asked.add(exchange.getRequestHeaders().getFirst("x-iap-api") + " " + body.toString("UTF-8"));
            byte[] reply = ("<response returnCode=\"0\" totalCount=\"1\"><list>"
                    + "<value name=\"itemID\">gold_100</value><value name=\"itemName\">Gold</value>"
                    + "<value name=\"itemPrice\">1.99</value><value name=\"currencyCode\">USD</value>"
                    + "</list></response>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            IapConnector connector = bindByAction();
            // The caller's binder uid names the package it asks for, as for an app on a device.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.game");
            // After the service collected the device info: the store server is the loopback one.
            DeviceInfoCollector.deviceInfo.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/iap/api/";
            DeviceInfoCollector.deviceInfo.host = "iap.store.example";

            Bundle answer = connector.getItemList(0, "com.example.game", "group7", 1, 15, "10");

            assertEquals(0, answer.getInt("STATUS_CODE"));
            assertEquals("com.example.game", answer.getString("THIRD_PARTY_NAME"));
            ArrayList<String> items = answer.getStringArrayList("RESULT_LIST");
            assertEquals(1, items.size());
            JSONObject item = new JSONObject(items.get(0));
            assertEquals("gold_100", item.getString("mItemId"));
            assertEquals(1.99, item.getDouble("mItemPrice"), 0.0);
            assertEquals(1, asked.size());
            assertTrue(asked.get(0), asked.get(0).startsWith("getItemList "));
            assertTrue(asked.get(0), asked.get(0).contains("group7"));
        } finally {
            server.stop(0);
        }
    }
}
