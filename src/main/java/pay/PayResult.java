package pay;

/**
 * The outcome of a partner payment step: a result code and its message.
 */
public final class PayResult {
    public int code;
    public String message = "";

    public static PayResult fromCode(int code) {
        PayResult result = new PayResult();
        result.code = code;
        return result;
    }
}
