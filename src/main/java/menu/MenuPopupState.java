package menu;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The state of a cascading popup menu that its hover callbacks use: the handler submenu opens are
 * posted to, the menus showing (SubMenuHelper, outermost first) and whether a submenu is being
 * closed right now. (AndroidX keeps CascadingMenuPopup package-private.)
 */
public final class MenuPopupState {
    public final Handler handler;
    public final ArrayList showingMenus = new ArrayList();
    public boolean isShowingSubMenu;

    public MenuPopupState(Handler handler) {
        this.handler = handler;
    }
}
