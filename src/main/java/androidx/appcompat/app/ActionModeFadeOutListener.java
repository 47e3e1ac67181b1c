package androidx.appcompat.app;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.payment.CallbackHelper;

/**
 * Ends the fade-out of an action mode's view (kind 2): hides the view and its popup and forgets
 * the animation, on the host (ActionModeState) of the given CallbackHelper.
 */
public final class ActionModeFadeOutListener extends ViewPropertyAnimatorListenerAdapter {
    public final CallbackHelper helper;
    public final int kind;

    public ActionModeFadeOutListener(CallbackHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(View view) {
        ActionModeState host = (ActionModeState) helper.host;
        host.modeView.setVisibility(View.GONE);
        if (host.popup != null) {
            host.popup.dismiss();
        }
        if (host.fadeAnimation != null) {
            host.fadeAnimation.setListener(null);
        }
        host.fadeAnimation = null;
    }
}
