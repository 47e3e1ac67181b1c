package app.util;

/**
 * Checker that check() always return true.
 *
 */
public final class AlwaysTrueCheck implements BooleanCheck {
    /**
     * This has no state, so every call returns the same result.
     */
    @Override
    public boolean check() {
        return true;
    }
}
