/*
 * Holds one install outcome as a state code and a sub-state code, both 0 until set.
 */
package app.install;

public final class InstallResult {
    public int state = 0;
    public int subState = 0;
}
