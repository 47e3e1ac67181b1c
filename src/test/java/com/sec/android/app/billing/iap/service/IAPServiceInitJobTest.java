package com.sec.android.app.billing.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.app.billing.iap.IAPApplication;

import connector.IapConnector;
import connector.IapConnectorProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPServiceInitJobTest {

    /** Binds the service a caller app finds by the in-app purchase action, as its binder client does. */
    private IapConnector bindByAction() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.sec.android.app.billing.iap.service.iapService");
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        intent.setClassName(app, services.get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(IAPService.class, intent).create().get().onBind(intent);
        assertNotNull(binder);
        return new IapConnectorProxy(binder);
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
}
