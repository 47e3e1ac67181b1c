/*
 * Empty abstract CommonHelpers subclass, given as argument class for ids 1024 and 2048.
 */
package app.accessibility;

import org.slf4j.helpers.CommonHelpers;

public abstract class HtmlElementActionArgs extends CommonHelpers {
}
