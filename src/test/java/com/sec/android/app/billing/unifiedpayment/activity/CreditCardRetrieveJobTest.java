/*
 * Exercises the card retrieval screen and the self-update installer under Robolectric, driving
 * each the way its caller would. The screen tests get their start intent from UPHelper, capture it
 * from the caller activity's shadow, and launch CreditCardRetrieveActivity with it. One of them
 * then waits for the page HTML served by a local PaymentPageServer and calls the page bridge
 * through the web chrome client's onJsPrompt, as the page script would. The update test runs
 * InstallUpdateUtil twice through a PaymentCallbacks download result, once with the genuine
 * certificate and once with a forged one, and records what the response callback reports.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import app.payment.PaymentCallbacks;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;
import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;
import com.sec.android.app.billing.unifiedpayment.util.InstallUpdateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRetrieveJobTest {

    @Test
    public void emptyBillingDataEndsWithInvalidParameterError() {
        // The intent a caller app's UPHelper starts card retrieval with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty string is passed as the billing data; request code 7 is only read back through
        // the intent the caller started.
        UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD, "");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("CREDIT_CARD", intent.getAction());

        // setup() runs create, start and resume, so any check made in those steps has already
        // finished the screen when get() returns; no looper draining is needed before the
        // assertions.
        Activity screen = Robolectric.buildActivity(CreditCardRetrieveActivity.class, intent).setup().get();

        // With no data to parse, the screen is expected to finish during setup rather than wait
        // for a page, and to report the failure through the result intent's ERROR_ID extra.
        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("ERROR_ID"));
    }

    /** The page removes a card's vault info naming the request, vault card and billing card alone. */
    @Test
    public void removeVaultInfoWithThreeParametersKeepsTheBillingCard() throws Exception {
        // The server's url() becomes upServerURL so the page load stays in process; stop() sits in
        // finally so the server ends even when an assertion fails.
        PaymentPageServer server = new PaymentPageServer();
        try {
            // A minimal request: service id, country, the local server's URL, display type and
            // user credentials, serialized as the JSON string UPHelper receives.
            String request = new JSONObject().put("appServiceID", "svc-7").put("country", "KOR").put("upServerURL", server.url())
                    .put("deviceInfo", new JSONObject().put("displayType", "M"))
                    .put("userInfo", new JSONObject().put("accessToken", "token").put("userEmail", "a@b.example").put("userID", "u1"))
                    .toString();
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            UPHelper.getInstance(caller).startSamsungBilling(caller, 7, UPHelper.ACTION_CREDIT_CARD, request);
            Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
            CreditCardRetrieveActivity screen = Robolectric.buildActivity(CreditCardRetrieveActivity.class, intent).setup().get();
            WebView page = screen.findViewById(R.id.webView);
            // The page arrives asynchronously, so the loop sleeps and drains the main looper up to
            // 250 times at 20 ms each (about 5 seconds) until loadDataWithBaseURL has been called;
            // the bridge call below needs the chrome client the screen has set by then.
            for (int i = 0; i < 250 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            // The page sends each parameter Base64-encoded.
            String call = new JSONObject().put("func", "removeCreditCardVaultInfo").put("param", new JSONArray()
                    .put(base64("req-1")).put(base64("vault-2")).put(base64("bc-3"))).toString();
            // The prompt's answer is not read here; the test checks the screen's vaultInfo field
            // instead.
            JsPromptResult answer = new JsPromptResult(result -> { });
            // Returning true from onJsPrompt means the chrome client consumed the prompt as a
            // bridge call instead of letting the web view show a dialog.
            assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, server.url(), call, "", answer));

            // With three parameters, the second and third fill the vault and billing card ids and
            // the extra card info stays empty, which is what the test name means by keeping the
            // billing card.
            assertEquals("vault-2", screen.vaultInfo.getVaultCardId());
            assertEquals("bc-3", screen.vaultInfo.getBillingCardId());
            assertEquals("", screen.vaultInfo.getExtraCreditCardInfo());
        } finally {
            server.stop();
        }
    }

    /**
     * NO_WRAP omits line breaks, so each encoded parameter is a single JSON string; UTF-8 fixes
     * the byte form regardless of the default charset.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A self-signed update certificate (RSA 1024), as the update server's signature names it. */
    private static final String UPDATE_CERTIFICATE = "MIIBwzCCASygAwIBAgIJAMdkJ2DDxg2RMA0GCSqGSIb3DQEBCwUAMBExDzANBgNVBAMTBnVwZGF0ZTAgFw0yNjEyMTgwMDIw"
            + "MTNaGA8yMTI2MTEyNDAwMjAxM1owETEPMA0GA1UEAxMGdXBkYXRlMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5EGE8"
            + "WdomyNrizbIUuWS6th3HrE0RtdtEUkqx+zHKJN6c3VWdykiNc0pXpWsGFBffjupEcFUowdv1//Mpvy5HId8UkdipL3UmOS0f"
            + "v3zw1SKlQ66DCyI72iYCX2u7DYux4Bt3wZCFWv2hzgeqsCjiWzfJ7Ogmp7HSLl/1uV6UrQIDAQABoyEwHzAdBgNVHQ4EFgQU"
            + "JVEW1XJTcAdUuAoPrWSmqdqgzS8wDQYJKoZIhvcNAQELBQADgYEAlOuDh0de9MIjOYoPz5eixy+OV8/ReQSRY1HYKMpeTMIz"
            + "7pOfLNcnvPNOV0cxJ3l11HZRPCby914NrtB6Ytra/8iLrjAs5N3sIi2att9EOYAhZ5SC4KacMAdyVkoc1z4oIp9g/uQnh/CW"
            + "/5AtkAIn4Zn9m6XJ1MlDBxeCjhGpJOo=";

    /** The downloaded update is installed only when its certificate is the one the server signed. */
    @Test
    public void anUpdateWhoseCertificateCarriesAnotherKeyIsRefused() throws Exception {
        // Any started activity serves as the context; it is handed to InstallUpdateUtil directly
        // and its files directory holds the APK path.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] genuine = Base64.decode(UPDATE_CERTIFICATE, Base64.DEFAULT);
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(genuine));
        // deviceKey is set to the certificate's signature bytes written as signed decimals run
        // together, so bytes 0x30 and 0x82 become "48-126".
        StringBuilder signature = new StringBuilder();
        for (byte b : certificate.getSignature()) {
            signature.append(b);
        }
        // The same certificate with one byte of its public key changed keeps the signature bytes.
        byte[] forged = genuine.clone();
        // The public key's DER encoding is searched for inside the certificate; at each match the
        // low bit of its middle byte is flipped, leaving the signature bytes and so the expected
        // deviceKey unchanged, so comparing signature bytes alone would accept the forged copy.
        byte[] key = certificate.getPublicKey().getEncoded();
        // The bound i + key.length <= forged.length keeps copyOfRange inside the array.
        for (int i = 0; i + key.length <= forged.length; i++) {
            if (Arrays.equals(key, Arrays.copyOfRange(forged, i, i + key.length))) {
                forged[i + key.length / 2] ^= 1;
            }
        }
        // One list across both runs records each onSelfUpdateResult call in order.
        List<Boolean> results = new ArrayList<>();
        for (byte[] der : new byte[][] {genuine, forged}) {
            // Both runs use the same path; registering it again replaces the archive info, so the
            // second run sees the forged certificate.
            File apk = new File(activity.getFilesDir(), "update.apk");
            PackageInfo info = new PackageInfo();
            info.signatures = new Signature[] {new Signature(der)};
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
            // A fresh installer per run keeps state from carrying over between the genuine and
            // forged cases.
            InstallUpdateUtil update = new InstallUpdateUtil("KOR");
            update.activity = activity;
            update.deviceKey = signature.toString();
            update.responseCallback = new IResponseCallback() {
                public void onCardCaptureResult(boolean success) { }
                public void onPengtaiResult(boolean success, String result) { }
                public void onSamsungPayResult(boolean success, String result) { }
                public void onSelfUpdateResult(boolean success) { results.add(success); }
            };
            // The callback delivers a finished download named update.apk with status 200, which is
            // when the installer checks the archive's certificate.
            new PaymentCallbacks(update, 4).onResult("update.apk", 200);
        }

        // The genuine package goes on to the install; the forged one is reported as a failure.
        assertEquals(Collections.singletonList(false), results);
    }
}
