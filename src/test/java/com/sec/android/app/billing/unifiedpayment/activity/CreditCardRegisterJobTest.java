package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRegisterJobTest {

    /** The intent a caller app's UPHelper starts card registration with. */
    private static Intent registrationIntent(String billingData) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD_REGISTER, billingData);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    @Test
    public void validRequestLoadsThePageWhoseBridgeAnswersTheRequest() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            String request = new JSONObject().put("appServiceID", "svc-42").put("country", "KOR").put("upServerURL", server.url())
                    .put("deviceInfo", new JSONObject().put("displayType", "M"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            Activity screen = Robolectric.buildActivity(CreditCardRegisterActivity.class, registrationIntent(request)).setup().get();
            WebView page = screen.findViewById(R.id.webView);
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("data-page=\"register_creditcard\"") && html.contains("data-service=\"svc-42\""));

            JsPromptResult answer = new JsPromptResult(result -> { });
            assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), "{\"func\":\"loadPayment\",\"param\":[]}", "", answer));
            JSONObject sent = new JSONObject(new String(Base64.decode(answer.getStringResult(), Base64.DEFAULT), "UTF-8"));
            assertEquals("svc-42", sent.getString("appServiceID"));
            assertEquals("u1", sent.getJSONObject("userInfo").getString("userID"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        Intent intent = registrationIntent("");
        assertEquals("com.sec.android.app.billing.CREDIT_CARD_REGISTER", intent.getAction());

        Activity screen = Robolectric.buildActivity(CreditCardRegisterActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }
}
