package androidx.fragment.app;

import android.webkit.WebView;

import app.payment.PaymentCallbacks;

import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

/**
 * A partner-pay (Pengtai) payment of the payment screen: the activity, its page, the
 * screen and the callback the partner SDK reports the payment's outcome to.
 */
public final class PengtaiPayment {
    public final Object activity;
    public final Object webView;
    public final Object paymentActivity;
    public final PaymentCallbacks callbacks;

    public PengtaiPayment(PaymentActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.paymentActivity = activity;
        this.callbacks = new PaymentCallbacks(this, 0);
    }
}
