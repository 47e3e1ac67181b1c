package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, the argument class for id 2097152.
 */
public abstract class SetTextActionArgs extends CommonHelpers {
}
