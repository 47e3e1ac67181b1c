package callback;

import pay.PayResult;

/**
 * Told the outcome of a partner-pay order call (order submit or order query): the server's result
 * object, or the error that ended the call.
 */
public interface ResultCallback {
    void onResult(Object result, PayResult error);
}
