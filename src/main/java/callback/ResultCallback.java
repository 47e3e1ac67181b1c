package callback;

import com.fennetec.sdk.pay.demo.FenneTecPayActivity;

import model.PayChannelResult;
import pay.PayResult;
import success.SuccessResult;

/**
 * Told the outcome of a partner-pay order call (order submit or order query): the server's result
 * object, or the error that ended the call. Mode 0 (order submit) hands it to the pay screen's
 * handlePaymentResponse, mode 1 (order query) to its handleOrderResponse.
 */
public final class ResultCallback {
    public final FenneTecPayActivity activity;
    public final int mode;

    public ResultCallback(FenneTecPayActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void onResult(Object result, PayResult error) {
        if (this.mode == 0) {
            this.activity.handlePaymentResponse((PayChannelResult) result, error);
        } else {
            this.activity.handleOrderResponse((SuccessResult) result, error);
        }
    }
}
