package androidx.appcompat.app;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.payment.CallbackHelper;

/**
 * Ends the fade-out of an action mode's view (kind 2): hides the view and its popup and forgets
 * the animation, on the host (u) of the given CallbackHelper.
 */
public final class n_2 extends ViewPropertyAnimatorListenerAdapter {
    public final CallbackHelper helper;
    public final int kind;

    public n_2(CallbackHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(View view) {
        u host = (u) helper.host;
        host.I.setVisibility(View.GONE);
        if (host.J != null) {
            host.J.dismiss();
        }
        if (host.L != null) {
            host.L.setListener(null);
        }
        host.L = null;
    }
}
