package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, given as the argument class for move-window.
 */
public abstract class MoveWindowActionArgs extends CommonHelpers {
}
