/*
 * bind() resolves BillingService through the manifest with IBillingService.DESCRIPTOR as its
 * action, creates it, and wraps its binder in IBillingService.Proxy, so every call is marshalled
 * through parcels as it would be for a caller app. request() builds the Bundle of package, request
 * code, action and JSON data that requestBilling reads. An accepted request is kept in the static
 * BillingService.mBillingVOHashMap under the package name followed by the request code. A refused
 * request leaves no entry.
 */
package com.sec.android.app.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.app.billing.UnifiedPaymentMainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older flow's billing service, bound by its action as a caller app binds it: a payment request
 * is checked and answered with the PendingIntent of the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceJobTest {

    /** Binds the service found by its action, and talks to it through the binder's proxy. */
    public static IBillingService bind() {
        Application app = RuntimeEnvironment.getApplication();
        // The interface descriptor doubles as the service's intent action.
        Intent intent = new Intent(IBillingService.DESCRIPTOR).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        // The resolved class is set explicitly, so the service is built with the same intent that
        // a bind by action would deliver.
        intent.setClassName(app, services.get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(BillingService.class, intent).create().get().onBind(intent);
        return new IBillingService.Proxy(binder);
    }

    public static Bundle request(String packageName, int requestCode, String action, String json) {
        Bundle request = new Bundle();
        request.putString("PACKAGE_NAME", packageName);
        request.putInt("REQUEST_CODE", requestCode);
        request.putString("REQUEST_ACTION", action);
        request.putString("REQUEST_DATA", json);
        return request;
    }

    @Test
    public void aPaymentRequestIsAnsweredWithThePaymentScreensPendingIntent() throws Exception {
        // API version 20000 is accepted; the JSON carries only an appServiceID and a nested
        // serviceStoreInfo.
        Bundle answer = bind().requestBilling(20000,
                request("com.example.caller", 7, "PAYMENT", "{\"appServiceID\":\"svc1\",\"serviceStoreInfo\":{\"country\":\"USA\"}}"),
                null);

        assertEquals(1, answer.getInt("RESPONSE_CODE"));
        assertTrue(answer.getBoolean("BILLING_INTENT_EXIST"));
        PendingIntent pending = answer.getParcelable("BILLING_INTENT");
        assertNotNull(pending);
        // The flag is tested with a bit mask, so other flags set on the PendingIntent do not
        // affect the check.
        assertTrue((shadowOf(pending).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        Intent screen = shadowOf(pending).getSavedIntent();
        assertEquals(UnifiedPaymentMainActivity.class.getName(), screen.getComponent().getClassName());
        // The key is "com.example.caller" with request code 7 appended.
        BillingVO vo = BillingService.mBillingVOHashMap.get("com.example.caller7");
        assertEquals("svc1", vo.unifiedPaymentData.appServiceID);
        // The nested serviceStoreInfo object is parsed into its own field, not kept as raw JSON.
        assertEquals("USA", vo.unifiedPaymentData.serviceStoreInfo.country);
    }

    @Test
    public void aBadJsonOrAnOldApiVersionIsRefusedWithoutAnIntent() throws Exception {
        IBillingService service = bind();

        // The JSON is cut off after a key, so parsing fails. The request is refused with code 2,
        // and no entry is stored under caller8.
        Bundle badJson = service.requestBilling(20000, request("com.example.caller", 8, "PAYMENT", "{\"appServiceID\":"), null);
        assertEquals(2, badJson.getInt("RESPONSE_CODE"));
        assertFalse(badJson.getBoolean("BILLING_INTENT_EXIST"));
        assertNull(BillingService.mBillingVOHashMap.get("com.example.caller8"));

        // Version 20000 passes and 19999 is refused, so the lowest accepted API version lies
        // between them. The empty JSON is never reached.
        Bundle oldApi = service.requestBilling(19999, request("com.example.caller", 9, "PAYMENT", "{}"), null);
        assertEquals(2, oldApi.getInt("RESPONSE_CODE"));
        assertEquals("The apiVersion value (request parameter) is invalid.", oldApi.getString("RESPONSE_MESSAGE"));
        assertNull(oldApi.getParcelable("BILLING_INTENT"));
    }
}
