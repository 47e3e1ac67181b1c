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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRetrieveJobTest {

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        // The intent a caller app's UPHelper starts card retrieval with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD, "");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("CREDIT_CARD", intent.getAction());

        Activity screen = Robolectric.buildActivity(CreditCardRetrieveActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }

    /** The page removes a card's vault info naming the request, vault card and billing card alone. */
    @Test
    public void removeVaultInfoWithThreeParametersKeepsTheBillingCard() throws Exception {
        PaymentPageServer server = new PaymentPageServer();
        try {
            String request = new JSONObject().put("appServiceID", "svc-7").put("country", "KOR").put("upServerURL", server.url())
                    .put("deviceInfo", new JSONObject().put("displayType", "M"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD, request);
            Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
            CreditCardRetrieveActivity screen = Robolectric.buildActivity(CreditCardRetrieveActivity.class, intent).setup().get();
            WebView page = screen.findViewById(R.id.webView);
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            // The page sends each parameter Base64-encoded.
            String call = new JSONObject().put("func", "removeCreditCardVaultInfo").put("param", new JSONArray()
                    .put(base64("req-1")).put(base64("vault-2")).put(base64("bc-3"))).toString();
            JsPromptResult answer = new JsPromptResult(result -> { });
            assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", answer));

            assertEquals("vault-2", screen.vaultInfo.getVaultCardId());
            assertEquals("bc-3", screen.vaultInfo.getBillingCardId());
            assertEquals("", screen.vaultInfo.getExtraCreditCardInfo());
        } finally {
            server.stop();
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
