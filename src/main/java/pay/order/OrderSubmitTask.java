/*
 * Runs either an order submission or a hand-off to the payment activity, chosen by which
 * constructor built it. In mode 0, run() URL-encodes the order data, sends it as the transdata
 * query parameter of a POST with an empty body, and reads the whole response. It then parses
 * result, code and errmsg from the JSON and reports to the callback, with a PayChannelResult on
 * success or a PayResult on failure. Transport failures and non-200 statuses go through
 * ErrorReporter with messages turned off. In mode 1 it only passes the data to the activity.
 */
package pay.order;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.fennetec.sdk.pay.demo.FenneTecPayActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import callback.ResultCallback;
import model.PayChannelResult;
import pay.PayResult;
import app.payment.util.PaymentUtil;

public final class OrderSubmitTask implements Runnable {
    // 0: submit the order and report to the callback; 1: hand the data to the activity
    public final int mode;
    /**
     * Holds the ResultCallback in mode 0 and the activity in mode 1, and run() casts it by mode,
     * so each constructor keeps the type and mode matched.
     */
    public final Object target;
    /**
     * The order payload submitted in mode 0, or the data given to the activity in mode 1.
     */
    public final String data;

    /**
     * Mode 1: run() only pays the data through the Alipay SDK on the activity (off the main thread).
     */
    public OrderSubmitTask(FenneTecPayActivity activity, String data) {
        this.mode = 1;
        this.target = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        // Any mode other than 0 is treated as the activity hand-off.
        if (this.mode != 0) {
            ((FenneTecPayActivity) this.target).payByAlipay(this.data);
            return;
        }
        ResultCallback callback = (ResultCallback) this.target;
        // The order data travels in the query string; the POST body stays empty. The server is
        // the system property partnerpay.server.url when it is set.
        String urlPath = System.getProperty("partnerpay.server.url", "https://payment.example") + "/pay/sdkOrder.do?";
        String params = "";
        try {
            // An encoding failure is caught below and ends the run with a data-error result,
            // before any network call.
            params = "transdata=" + URLEncoder.encode(this.data, "UTF-8");
            if (params == null) {
                return;
            }
        } catch (Exception e) {
            PayResult failData = PayResult.fromCode(FenneTecPay.PAY_ERR_ERROR);
            failData.message = "数据异常";
            Log.e("paysdk", "Submit Order Request URLDecoder Error");
            callback.onResult(null, failData);
            return;
        }
        // Only the address is logged: the order data and the server's answer stay out of the log.
        Log.e("paysdk_submit_req", urlPath);
        try {
            // The encoded data follows the '?' already on urlPath, giving
            // .../pay/sdkOrder.do?transdata=... as the final address.
            URL url = new URL(urlPath + params);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // A timeout raises SocketTimeoutException, which the final catch wraps, and
            // ErrorReporter maps it to 5002.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            new HashMap<>();
            // Opening and closing the output stream sends the request with an empty body before
            // the status is read.
            conn.getOutputStream().close();
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                // A status such as 404 becomes NetworkErrorException("HTTP 404"). That exception
                // has no cause and its message starts with "HTTP", so ErrorReporter reports 5006.
                new ErrorReporter(callback, false).reportError(new NetworkErrorException("HTTP " + statusCode));
                conn.disconnect();
                return;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            // Lines are joined without separators, and only the joined text is parsed.
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                responseBuilder.append(line);
            }
            bufferedReader.close();
            String response = responseBuilder.toString();
            Log.e("paysdk_resp", "paysdk_submit_resp");
            Log.e("paysdk_submit_resp", "length " + response.length());
            if (response == null) {
                PayResult failData = PayResult.fromCode(FenneTecPay.PAY_ERR_SERVERS);
                failData.message = "服务器返回数据异常";
                callback.onResult(null, failData);
                return;
            }
            String resultStatus;
            String channelCode;
            String errorMsg;
            try {
                // getString throws when any of the three keys is missing, so all three are
                // required even on success, and such a failure is reported as PAY_ERR_PARSE.
                JSONObject jsonObject = new JSONObject(response);
                resultStatus = jsonObject.getString("result");
                channelCode = jsonObject.getString("code");
                errorMsg = jsonObject.getString("errmsg");
            } catch (Exception e5) {
                PayResult failData = PayResult.fromCode(FenneTecPay.PAY_ERR_PARSE);
                failData.message = "服务器返回数据异常";
                callback.onResult(null, failData);
                return;
            }
            PayResult failure = null;
            if (resultStatus == null) {
                failure = PayResult.fromCode(FenneTecPay.PAY_ERR_PARSE);
                failure.message = "服务器返回数据异常";
            } else if ("0".equals(resultStatus)) {
                PayChannelResult paymentResponse = new PayChannelResult();
                try {
                    if ("405".equals(channelCode)) {
                        paymentResponse.code = FenneTecPay.PAY_AL_SUCCESS;
                    } else if ("406".equals(channelCode)) {
                        paymentResponse.code = FenneTecPay.PAY_WX_SUCCESS;
                    } else if ("407".equals(channelCode)) {
                        paymentResponse.code = FenneTecPay.PAY_YL_SUCCESS;
                    } else if ("411".equals(channelCode)) {
                        paymentResponse.code = FenneTecPay.PAY_SAMSUNG_SUCCESS;
                    } else {
                        PayResult failData = PayResult.fromCode(FenneTecPay.PAY_ERR_SERVERS);
                        failData.message = "服务器返回数据异常";
                        Log.e("paysdk", "服务器返回渠道Code出错");
                        callback.onResult(null, failData);
                        return;
                    }
                    // On success the errmsg field carries the payload, which is URL-decoded into
                    // data. A decode failure falls to the catch and is reported as a data error.
                    paymentResponse.data = URLDecoder.decode(errorMsg, "UTF-8");
                    callback.onResult(paymentResponse, null);
                    return;
                } catch (Exception e2) {
                    failure = PayResult.fromCode(FenneTecPay.PAY_ERR_ERROR);
                    failure.message = "数据异常";
                    Log.e("paysdk", "Submit Order Response URLDecoder Error");
                }
            } else {
                // For any non-zero result the code field is parsed as an integer, with 0 when it
                // is not numeric (for example "abc" gives 0). mapServerCode then turns that number
                // into the failure result.
                int serverCode;
                try {
                    serverCode = Integer.parseInt(channelCode);
                } catch (Exception e3) {
                    serverCode = 0;
                }
                failure = PaymentUtil.mapServerCode(serverCode);
            }
            callback.onResult(null, failure);
        } catch (Exception e6) {
            // Any exception from the request block becomes the cause of a NetworkErrorException,
            // so ErrorReporter classifies it by type. For example, a plain IOException without the
            // unreachable text gives 5003.
            new ErrorReporter(callback, false).reportError(new NetworkErrorException(e6));
        }
    }

    /**
     * Mode 0: run() submits data to the server and reports the outcome to callback.
     */
    public OrderSubmitTask(String data, ResultCallback callback) {
        this.mode = 0;
        this.data = data;
        this.target = callback;
    }
}
