/*
 * Collects the fixed texts of the pay client: the package and service names of the Samsung Pay
 * app, the order-id parameter name, and two groups of user-facing messages. ErrorMessage holds a
 * message for each error code in Const, plus a set of "checkOrder" texts. VolleyErrorListener
 * swaps those in when a failed request was an order query, so the user is told the order is still
 * being confirmed. ServerCodeChecker and the listeners copy these texts into ErrorMessage objects,
 * while OrderResult holds texts about the outcome of a payment.
 */
package com.fennetec.sdk.pay.config;

public class StringConst {
    public static final String ESE = "com.skms.android.agent";

    /**
     * Prefix of a package URI, which is this text followed by an app's package name.
     */
    public static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Same parameter name as ServerConfig.CPORDERID but without the trailing "=".
     */
    public static final String CPORDERID = "cporderid";

    public static final String SHOWTOASTPATH = "pengtaipaylog";

    public static final String SAMSUNG="Samsung";

    public static final String ANDROID="android";


    /**
     * Together with the next constant, names the Samsung Pay app package and its SDK service
     * class.
     */
    public static final String SAMSUNGPAYPACKAGE="com.samsung.android.spay" ;

    public static final String SAMSUNGPAYSERVICE ="com.samsung.android.spay.sdk.v2.service.SPaySDKV2Service";


    /**
     * Fields declared in an interface are implicitly public, static and final, so each message is
     * a constant read as StringConst.ErrorMessage plus its field name.
     */
    public interface ErrorMessage {

        /**
         * 数据异常
         */
        public String uRLEncoder = "数据异常";

        /**
         * 网络错误
         */
        public String netWork = "网络错误";

        /**
         * 请求参数异常
         */
        public String parameter = "请求参数异常";

        /**
         * ServerCodeChecker pairs this text with code 1004 (API_RET_ERR_REPEATED_SUBMISSION).
         */
        public String repated_submission = "该订单正在处理中，不能重复提交";

        /**
         * ServerCodeChecker pairs this text with code 1003 (API_RET_ERR_REPEATED_PAYMENT).
         */
        public String repeated_payment = "该订单已支付完成，不能重复支付";

        /**
         * ServerCodeChecker pairs this text with code 1001 (API_RET_ERR_KEY).
         */
        public String sign = "签名无效";
        /**
         * {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_NULL}
         */
        public String nullerr = "There is no corresponding payment";
        
        /**
         * 服务器返回数据异常
         */
        public String response = "服务器返回数据异常";

        /**
         * 解析错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_PARSE_ERROR}
         */
        public String parse = "解析错误";
        
        /**
         * 服务器错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_SERVER_ERROR}
         */
        public String server = "服务器错误";
        
        /**
         * 网络超时 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_TIMEOUT_ERROR}
         */
        public String timeOut = "网络超时";
        
        /**
         * 网络没有连接 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_NoConnection_ERROR}
         */
        public String noConnect = "网络没有连接";

        /**
         * 请求错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_ERROR}
         */
        public String defalutOther = "请求错误";

        /**
         * {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_NO_EXISTENT_ORDER}
         */
        public String no_exis = "订单不存在";

        /**
         * {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_UNPAID}
         */
        public String unpaid = "订单未支付";
        
        /**
         * 订单确认中 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_HANDLING}
         */
        public String handling = "订单确认中";
        
        /**
         * 订单确认中-网络超时 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_TIMEOUT_ERROR}
         */
        public String checkOrderTimeOut = "网络超时,订单正在确认中";
        
        /**
         * 订单确认中-网络没有连接 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_NoConnection_ERROR}
         */
        public String checkOrderNoConnect = "网络没有连接,订单正在确认中";
        
        /**
         * 订单确认中-网络异常 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_NETWORK_ERROR}
         */
        public String checkOrderNetWork = "网络异常,订单正在确认中";
        
        /**
         * 订单确认中-解析错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_PARSE_ERROR}
         */
        public String checkOrderParse = "解析异常,订单正在确认中";
        
        /**
         * 订单确认中-服务器错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_SERVER_ERROR}
         */
        public String checkOrderServer = "服务器异常,订单正在确认中";
        
        /**
         * 订单确认中-请求错误 {@link com.fennetec.sdk.pay.config.Const#API_RET_ERR_ERROR}
         */
        public String checkOrderOther = "订单正在确认中";


    }
    
    /**
     * Like ErrorMessage, these fields are implicit constants, and they describe a payment's
     * outcome or a bad request rather than a network failure.
     */
    public interface OrderResult {

        
        String paySuccess = "订单支付成功";

        /**
         * 支付取消
         */
        String payCancel = "用户取消了支付";

        /**
         * 支付失败
         */
        String payFail = "支付失败";
        
        /**
         * 支付确认中
         */
        String payHandling = "支付确认中";
        
        /**
         * 系统繁忙
         */
        String systemBuys = "系统繁忙,请稍后再试";
        
        /**
         * 请求数据不能为空
         */
        String requestDataEmpty = "请求数据不能为空";
        
        /**
         * 用户取消
         */
        String cancel = "用户取消";
        
        /**
         * 网络连接出错
         */
        String aliayNetError = "网络连接出错";
        
        /**
         * cporderid为空
         */
        String cpOrderEmpty = "cporderid 为空";
        
        /**
         * 未知错误
         */
        String emptyMessage = "未知错误";

        /**
         * 用户取消授权
         */
        String denied = "用户取消授权";


    }
}
