/*
 * Checks the two start paths of SpsCvvWebViewActivity. With a CVV page address, it loads the page,
 * then hands the card to the page through a setCard JavaScript call once the page finishes. It
 * closes with RESULT_OK when the page navigates to a #success address. Without an address, it
 * cancels at once with error code 1. The WebView client is driven by hand, because the test
 * WebView loads nothing itself.
 */
package com.samsung.android.sps.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.samsung.android.sps.R;
import com.samsung.android.sps.common.cardMgr.SpsServerCardInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SpsCvvWebViewActivityTest {

    private static final String URL = "https://cvv.example/index.html";

    private Intent intent(SpsServerCardInfo card, String url) {
        // as SpsMainBaseFragment.showCVVDialog builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpsCvvWebViewActivity.class);
        intent.putExtra("BUNDLE_KEY_CARD_INFO", card);
        intent.putExtra("BUNDLE_KEY_SPS_CVV_URL", url);
        return intent;
    }

    @Test
    public void loadsThePageThenSetsTheCardAndReturnsOkOnSuccess() throws Exception {
        // last4 4242 is checked later inside the setCard script; assets is given as an empty list
        // string.
        SpsServerCardInfo card = new SpsServerCardInfo(new JSONObject()
                .put("id", "card-1").put("last4", "4242").put("network", "VISA").put("assets", "[]"));
        Activity activity = Robolectric.buildActivity(SpsCvvWebViewActivity.class, intent(card, URL)).setup().get();
        WebView webView = activity.findViewById(R.id.cvv_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());

        // Calling onPageFinished by hand stands in for the page load. The client answers by
        // loading a javascript: URL, which the shadow records as the last loaded URL.
        shadow.getWebViewClient().onPageFinished(webView, URL);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript: setCard("));
        assertTrue(shadow.getLastLoadedUrl().contains("4242"));

        // A navigation whose address ends in #success is the page's success signal: the client
        // sets RESULT_OK and finishes the activity.
        shadow.getWebViewClient().onPageStarted(webView, URL + "#success", null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingUrlCancelsWithErrorCodeOne() {
        // The card is empty. The null address alone leads to the cancel, and its error code is
        // read with a default of 0, so an absent extra fails the check against 1.
        Activity activity = Robolectric.buildActivity(SpsCvvWebViewActivity.class,
                intent(new SpsServerCardInfo(new JSONObject()), null)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("BUNDLE_KEY_ERROR_CODE", 0));
        assertTrue(activity.isFinishing());
    }
}
