/*
 * Checks under Robolectric that a guest payment request makes GuestCreditCardRegisterActivity load
 * the card registration page served by a local PaymentPageServer. The request holds full product,
 * store, signature and user blocks, with the server's URL as upServerURL. UPHelper turns the
 * request into the start intent. After launching the screen, the test polls until
 * loadDataWithBaseURL is called, then inspects the served HTML's data attributes and the base URL.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuestCreditCardRegisterJobTest {

    @Test
    public void guestRequestLoadsTheCardRegistrationPage() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            // Every amount and tax is a string; the single detail product's 1000 matches
            // totalAmount, with tax 0 marked as included.
            String request = new JSONObject().put("appServiceID", "guest-3").put("storeRequestID", "req-3").put("extraData", "{}")
                    .put("billingServerInfo", new JSONObject().put("upServerURL", server.url()))
                    .put("deviceInfo", new JSONObject().put("deviceUID", "dvc").put("displayType", "M"))
                    .put("paymentInfo", new JSONObject().put("paymentType", "1"))
                    .put("productInfo", new JSONObject().put("currency", "KRW").put("tax", "0").put("taxIncluded", "Y")
                            .put("totalAmount", "1000").put("detailProductInfos", new JSONArray().put(new JSONObject()
                                    .put("amount", "1000").put("productID", "p1").put("productName", "Gems").put("tax", "0"))))
                    .put("serviceStoreInfo", new JSONObject().put("country", "KOR").put("billingInterfaceURL", new JSONObject()
                            .put("getTaxInfoURL", "t").put("notiPaymentResultURL", "n").put("requestOrderURL", "r")))
                    .put("signatureInfo", new JSONObject().put("baseString", "b").put("signature", "s").put("timeStamp", "1"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            // The intent a caller app's UPHelper starts guest card registration with.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_GUEST_PAYMENT, request);
            Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
            // The guest action maps to this fully qualified action string, the one the guest
            // screen is started with.
            assertEquals("com.sec.android.app.billing.GUEST_PAYMENT", intent.getAction());

            Activity screen = Robolectric.buildActivity(GuestCreditCardRegisterActivity.class, intent).setup().get();

            WebView page = screen.findViewById(R.id.webView);
            // The page is fetched asynchronously: the loop drains the main looper up to 250 times
            // at 20 ms each until the web view has received data, and the line after it would
            // throw if nothing ever loaded.
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            // The HTML is passed as the failure message so a mismatch shows what was served; the
            // page kind and the appServiceID value both have to appear.
            assertTrue(html, html.contains("data-page=\"register_creditcard\"") && html.contains("data-service=\"guest-3\""));
            // The base URL is the server root plus /up-web/, so relative references in the served
            // HTML resolve against the local server.
            assertEquals(server.url() + "/up-web/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        } finally {
            server.stop();
        }
    }
}
