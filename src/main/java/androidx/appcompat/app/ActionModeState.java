package androidx.appcompat.app;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The action-mode state of an activity's window that CallbackHelper's wrapped action-mode callback
 * clears when the mode ends: the window, the popup showing the mode and the runnable that shows
 * it, the mode's view, its fade animation and the mode itself. (AppCompatDelegateImpl keeps these
 * package-private.)
 */
public class ActionModeState {
    public Window window;
    public ActionMode actionMode;
    public View modeView;
    public PopupWindow popup;
    public Runnable showPopup;
    public ViewPropertyAnimatorCompat fadeAnimation;
}
