/*
 * Shared base for menu presenters, holding the context, inflater, layout ids, menu and view, plus
 * the callback set by setCallback.
 */
package view.menu2;

import android.content.Context;
import android.view.LayoutInflater;

import com.sec.android.app.billing.R;

public abstract class MenuPresenterBase implements MenuPresenter {
    public final Context context;
    public MenuPresenterCallback callback;
    public Context hostContext;
    public final LayoutInflater inflater;
    public final int menuItemLayoutId;
    public MenuView menuView;
    public MenuBuilder menuBuilder;
    public final int menuLayoutId;

    public MenuPresenterBase(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Layout ids are fixed to the action menu and action menu item layouts; subclasses cannot
        // choose others because the fields are final.
        this.menuLayoutId = R.layout.abc_action_menu_layout;
        this.menuItemLayoutId = R.layout.abc_action_menu_item_layout;
    }

    /**
     * Item expansion and collapse are never handled here: both methods return false and are final.
     */
    @Override
    public final boolean onExpandItem(MenuItemImpl itemImpl) {
        return false;
    }

    @Override
    public final boolean onCollapseItem(MenuItemImpl itemImpl) {
        return false;
    }

    @Override
    public final void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }
}
