package app.accessibility;

import org.slf4j.helpers.d_2;

/**
 * Argument class paired with action ids 256 and 512 in AccessibilityActionCompat.
 */
public abstract class MovementGranularityActionArgs extends d_2 {
}
