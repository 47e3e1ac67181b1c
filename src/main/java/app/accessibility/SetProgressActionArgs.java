package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, given as the argument class for set-progress.
 */
public abstract class SetProgressActionArgs extends CommonHelpers {
}
