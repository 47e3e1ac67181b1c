package webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The "SamsungCheckout" interface of a payment gateway page: the page can close the gateway
 * screen as cancelled.
 */
public final class CheckoutBridge {
    private final Activity activity;

    public CheckoutBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void closeWindow() {
        activity.runOnUiThread(() -> {
            activity.setResult(2);
            activity.finish();
        });
    }
}
