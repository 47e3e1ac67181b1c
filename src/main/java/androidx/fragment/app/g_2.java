package androidx.fragment.app;

import android.webkit.WebView;

import app.payment.PaymentCallbacks;

import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

/**
 * A partner-pay (Pengtai) payment of the payment screen: the activity (a), its page (b), the
 * screen (c) and the callback (d) the partner SDK reports the payment's outcome to.
 */
public final class g_2 {
    public final Object a;
    public final Object b;
    public final Object c;
    public final PaymentCallbacks d;

    public g_2(PaymentActivity activity, WebView webView) {
        this.a = activity;
        this.b = webView;
        this.c = activity;
        this.d = new PaymentCallbacks(this, 0);
    }
}
