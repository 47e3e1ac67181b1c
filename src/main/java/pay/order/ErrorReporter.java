/*
 * Turns a network failure into a PayResult and hands it to the callback as the error argument.
 * reportError unwraps the exception's cause, or uses the exception itself when there is none, and
 * tests it in a fixed order to pick a code from 5002 to 5007. The user-facing text is set only
 * when showMessages is true.
 */
package pay.order;

import android.accounts.NetworkErrorException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import callback.ResultCallback;
import pay.PayResult;

public final class ErrorReporter {
    public final ResultCallback callback;
    public final boolean showMessages;

    public ErrorReporter(ResultCallback callback, boolean showMessages) {
        this.callback = callback;
        this.showMessages = showMessages;
    }

    public final void reportError(NetworkErrorException error) {
        PayResult result = null;
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        // Order matters here: SocketTimeoutException is itself an IOException, so it must be
        // tested first, and the unreachable-network check must come before the plain IOException
        // branch, or that case would get 5003.
        if (cause instanceof SocketTimeoutException) {
            result = PayResult.fromCode(5002);
            if (this.showMessages) {
                result.message = "网络超时,订单正在确认中";
            }
        } else if ((cause instanceof IOException) && cause.getMessage() != null && cause.getMessage().contains("Network is unreachable")) {
            result = PayResult.fromCode(5004);
            if (this.showMessages) {
                result.message = "网络没有连接,订单正在确认中";
            }
        } else if (cause instanceof IOException) {
            result = PayResult.fromCode(5003);
            if (this.showMessages) {
                result.message = "网络异常,订单正在确认中";
            }
        } else if (cause instanceof IllegalArgumentException) {
            result = PayResult.fromCode(5005);
            if (this.showMessages) {
                result.message = "解析异常,订单正在确认中";
            }
        } else if (error.getMessage() != null && error.getMessage().startsWith("HTTP")) {
            result = PayResult.fromCode(5006);
            if (this.showMessages) {
                result.message = "服务器异常,订单正在确认中";
            }
        } else {
            result = PayResult.fromCode(5007);
            if (this.showMessages) {
                result.message = "订单正在确认中";
            }
        }
        // With a null callback the result is built and then dropped.
        if (this.callback != null) {
            this.callback.onResult(null, result);
        }
    }
}
