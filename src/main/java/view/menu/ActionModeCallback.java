/*
 * Hooks an action mode calls on its owner when its menu is created or prepared, when an item is
 * clicked and when the mode is destroyed.
 */
package view.menu;

import android.view.MenuItem;

import view.menu2.MenuBuilder;

public interface ActionModeCallback {
    boolean onActionItemClicked(BaseActionMode mode, MenuItem item);

    boolean onCreateActionMode(BaseActionMode mode, MenuBuilder menu);

    void onDestroyActionMode(BaseActionMode mode);

    boolean onPrepareActionMode(BaseActionMode mode, MenuBuilder menu);
}
