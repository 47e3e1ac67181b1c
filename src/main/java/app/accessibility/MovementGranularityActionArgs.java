package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

/**
 * Empty abstract CommonHelpers subclass, the argument class for ids 256 and 512.
 */
public abstract class MovementGranularityActionArgs extends CommonHelpers {
}
