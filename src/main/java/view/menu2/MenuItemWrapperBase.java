/*
 * Base for menu item wrappers that turns framework menu items into context-bound wrappers, caching
 * one wrapper per support item.
 */
package view.menu2;

import android.content.Context;
import android.view.MenuItem;

import collection.ObjectMap;
import support.SupportMenuItem;

public abstract class MenuItemWrapperBase extends MenuItemWrapper {
    public final Context context;
    public ObjectMap itemMap;

    public MenuItemWrapperBase(Context context, Object menuItem) {
        super(menuItem);
        this.context = context;
    }

    /**
     * A support item gets a SupportMenuItemWrapper on first request, and that wrapper is reused
     * afterwards, so the same item always maps to the same wrapper. The map is created lazily, and
     * any other MenuItem is returned unchanged.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportItem = (SupportMenuItem) menuItem;
            if (this.itemMap == null) {
                this.itemMap = new ObjectMap();
            }
            MenuItem existing = (MenuItem) this.itemMap.getOrDefault(menuItem, null);
            if (existing != null) {
                return existing;
            }
            SupportMenuItemWrapper wrapper = new SupportMenuItemWrapper(this.context, supportItem);
            this.itemMap.put(supportItem, wrapper);
            return wrapper;
        }
        return menuItem;
    }
}
