package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, the argument class for scroll-to-position.
 */
public abstract class ScrollToPositionActionArgs extends CommonHelpers {
}
