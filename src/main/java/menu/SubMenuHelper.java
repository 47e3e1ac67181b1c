package menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * One menu of a cascading popup: the menu shown at that level. (AndroidX keeps its own record of
 * this, CascadingMenuPopup.CascadingMenuInfo, package-private.)
 */
public final class SubMenuHelper {
    public final MenuBuilder menu;

    public SubMenuHelper(MenuBuilder menu) {
        this.menu = menu;
    }
}
