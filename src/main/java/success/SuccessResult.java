package success;

/**
 * A partner-pay order query's answer that the order is paid.
 */
public final class SuccessResult {
    public boolean success;
}
