package app.accessibility;

import org.slf4j.helpers.d_2;

/**
 * Argument class paired with action id 131072 in AccessibilityActionCompat.
 */
public abstract class SetSelectionActionArgs extends d_2 {
}
