/*
 * Holds two fixed integer arrays, filled once in the static initializer and exposed as public
 * static constants.
 */
package resources;

public abstract class ResourceIds {
  public static final int[] iconIds;

  public static final int[] styleableAttrs;

  static {
    final int[] iconIds_ = {
        2130837645, 2130837712
    };
    final int[] styleableAttrs_ = {
        16842931, 2130837648, 2130837649, 2130837650,
        2130837651, 2130837652, 2130837653
    };
    iconIds = iconIds_;
    styleableAttrs = styleableAttrs_;
  }
}
