/*
 * Checks the family card service from a caller's side. The service is resolved by explicit
 * component, the manifest must export it, and it is bound in-process. One message then carries the
 * server path, header names and values as two arrays, and a billing JSON body. The local server is
 * primed with a family status for u1. The reply must echo what 42 and carry the result code, the
 * status and the PSD2 flag that come from that server. The server is stopped in finally even when
 * an assertion fails.
 */
package com.sec.android.app.billing.unifiedpayment.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;

import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The family card service, bound by another app through its exported component: a message's request
 * bundle is posted to the server it names, and the server's family status comes back to the
 * message's replyTo with the request's what.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreditCardServiceJobTest {

    @Test
    public void aRequestIsPostedAndItsFamilyStatusAnsweredToReplyTo() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        // Primes u1 with ENABLED and true; the reply below is expected to report these as
        // familyStatus ENABLED and isRequiredPsd2 Y.
        server.setFamilyStatus("u1", "ENABLED", true);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent().setComponent(new ComponentName(app, FamilyCreditCardService.class.getName()));
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, services.size());
            // The export flag matters because other apps bind this service, and Android refuses
            // binds from other apps to a component that is not exported.
            assertEquals(true, services.get(0).serviceInfo.exported);

            Bundle data = new Bundle();
            data.putString("path", server.url() + "/up-api/payment/family/status");
            // The two arrays are the same length and pair by position: x-osp-authToken with
            // token-1, and x-osp-userId with u1.
            data.putStringArray("headerType", new String[] {"x-osp-authToken", "x-osp-userId"});
            data.putStringArray("headerValue", new String[] {"token-1", "u1"});
            data.putString("billingVoInfo", "{\"userId\":\"u1\"}");
            Message reply = BoundServiceClient.ask(Robolectric.buildService(FamilyCreditCardService.class, intent)
                    .create().get().onBind(intent), 42, data);

            assertEquals(42, reply.what);
            assertEquals("0000", reply.getData().getString("resultCode"));
            assertEquals("ENABLED", reply.getData().getString("familyStatus"));
            assertEquals("Y", reply.getData().getString("isRequiredPsd2"));
        } finally {
            server.stop();
        }
    }
}
