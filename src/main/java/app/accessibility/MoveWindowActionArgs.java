package app.accessibility;

import org.slf4j.helpers.d_2;

/**
 * Argument class paired with the move-window action, from API 26, in AccessibilityActionCompat.
 */
public abstract class MoveWindowActionArgs extends d_2 {
}
