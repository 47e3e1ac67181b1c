/*
 * Contract for a popup menu: show, dismiss, a visibility check and access to its list view.
 */
package view.menu2;

import androidx.appcompat.widget.p0;

public interface MenuPopup {
    void dismiss();

    p0 getListView();

    boolean isShowing();

    void show();
}
