package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, the argument class for id 131072.
 */
public abstract class SetSelectionActionArgs extends CommonHelpers {
}
