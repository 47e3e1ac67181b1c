/*
 * Wraps accessibility actions so one type works across Android API levels. A static initializer
 * runs once when the class loads and builds one instance per action id. Each constructor call
 * resolves its platformAction in one of three ways: the platform's predefined AccessibilityAction
 * when the API level has it, a new one built from the id on API 21 and up otherwise, or null below
 * 21. focusAction and clearFocusAction expose the instances for ids 1 and 2.
 */
package app.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat clearFocusAction;
    public static final AccessibilityActionCompat focusAction;
    /**
     * Holds an AccessibilityNodeInfo.AccessibilityAction, or null below API 21. It is declared as
     * Object, so callers cast it before passing it to the platform.
     */
    public final Object platformAction;

    static {
        // The ids from 1 to 2097152 double at each step, from 1 << 0 through 1 << 21, which gives
        // 22 distinct powers of two. Each of them passes null as action, so from API 21 its
        // platformAction is built from the id.
        focusAction = new AccessibilityActionCompat(null, 1, null);
        clearFocusAction = new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, MovementGranularityActionArgs.class);
        new AccessibilityActionCompat(null, 512, MovementGranularityActionArgs.class);
        new AccessibilityActionCompat(null, 1024, HtmlElementActionArgs.class);
        new AccessibilityActionCompat(null, 2048, HtmlElementActionArgs.class);
        new AccessibilityActionCompat(null, 4096, null);
        new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SetSelectionActionArgs.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, SetTextActionArgs.class);
        // From here on, the platform constant is passed when SDK_INT reaches its threshold; below
        // that, null is passed and the constructor falls back as it does for the ids above. For
        // example, on API 22 this line yields a new AccessibilityAction built from
        // android.R.id.accessibilityActionShowOnScreen.
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN : null, android.R.id.accessibilityActionShowOnScreen, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION : null, android.R.id.accessibilityActionScrollToPosition, ScrollToPositionActionArgs.class);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP : null, android.R.id.accessibilityActionScrollUp, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT : null, android.R.id.accessibilityActionScrollLeft, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN : null, android.R.id.accessibilityActionScrollDown, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT : null, android.R.id.accessibilityActionScrollRight, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 23 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK : null, android.R.id.accessibilityActionContextClick, null);
        // Thresholds rise for later actions: 24 here, 26 on the next line and 28 for the last two.
        // So on API 25 this line uses the platform constant, while the move-window line builds its
        // action from its id.
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 24 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null, android.R.id.accessibilityActionSetProgress, SetProgressActionArgs.class);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, MoveWindowActionArgs.class);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null);
    }

    /**
     * platformAction is set once here and, being final, never changes afterwards.
     */
    public AccessibilityActionCompat(Object action, int actionId, Class commandArguments) {
        // From API 21, a null action is replaced by a new AccessibilityAction with this id and no
        // label. Below 21, platformAction is left as action, which is null for every instance
        // created here.
        this.platformAction = Build.VERSION.SDK_INT >= 21 && action == null ? new AccessibilityNodeInfo.AccessibilityAction(actionId, null) : action;
    }
}
