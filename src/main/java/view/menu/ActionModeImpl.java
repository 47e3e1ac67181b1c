/*
 * An action mode drawn by an ActionBarContextView. Title, subtitle, custom view and the
 * title-optional flag are passed straight to that view. The constructor makes this object the
 * callback of its own MenuBuilder, so item clicks and menu updates come back here and go on to the
 * ActionModeCallback. finish uses the finished flag, so its work runs once.
 */
package view.menu;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import actionmode.ActionModeCallbackImpl;

import java.lang.ref.WeakReference;

import view.menu2.MenuBuilder;
import view.menu2.MenuCallback;

public final class ActionModeImpl extends BaseActionMode implements MenuCallback {

    public final Context context;
    public final ActionBarContextView contextView;
    /**
     * Set once by finish, so onDestroyActionMode fires at most once however often finish is
     * called.
     */
    public boolean finished;
    public final MenuBuilder menu;
    /**
     * Held weakly so the mode does not keep a detached view alive; getCustomView then returns
     * null.
     */
    public WeakReference customViewRef;
    public final ActionModeCallback callback;

    public ActionModeImpl(Context mContext, ActionBarContextView mContextView, ActionModeCallbackImpl mCallback) {
        super();
        this.context = mContext;
        this.contextView = mContextView;
        this.callback = mCallback;
        // The menu is built with the context view's context rather than the constructor's context.
        MenuBuilder menuBuilder = new MenuBuilder(this.contextView.getContext());
        menuBuilder.showAsAction = 1;
        this.menu = menuBuilder;
        // This link routes clicks to onMenuItemClicked and updates to onMenuUpdated.
        this.menu.callback = this;
    }

    @Override
    public final void finish() {
        if (!this.finished) {
            this.finished = true;
            this.contextView.sendAccessibilityEvent(32);
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public final boolean onMenuItemClicked(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public final void onMenuUpdated(MenuBuilder menu) {
        // A menu update reruns onPrepareActionMode through invalidateMenu before the context view
        // is touched.
        this.invalidateMenu();
        androidx.appcompat.widget.l_2 presenter = this.contextView.d;
        if (presenter != null) {
            presenter.m();
        }
    }

    @Override
    public final View getCustomView() {
        WeakReference ref = this.customViewRef;
        return ref != null ? (View) ref.get() : null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater is created on every call, bound to the context view's context.
        return new MenuInflaterImpl(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidateMenu() {
        MenuBuilder menu = this.menu;
        ActionModeCallback callback = this.callback;
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.r;
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        WeakReference ref;
        // A null view clears the reference instead of wrapping null, so getCustomView returns null
        // directly.
        if (view != null) {
            ref = new WeakReference(view);
        } else {
            ref = null;
        }

        this.customViewRef = ref;
    }

    @Override
    public final void setSubtitleRes(int resId) {
        // The resource id is resolved against the constructor's context, not the view's.
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitleRes(int resId) {
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // The flag is stored in the inherited field and also pushed to the view, while
        // isTitleOptional reads it back from the view.
        this.titleOptional = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }
}
