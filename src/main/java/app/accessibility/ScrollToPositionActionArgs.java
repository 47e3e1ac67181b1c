package app.accessibility;

import org.slf4j.helpers.d_2;

/**
 * Argument class paired with the scroll-to-position action, from API 23, in
 * AccessibilityActionCompat.
 */
public abstract class ScrollToPositionActionArgs extends d_2 {
}
