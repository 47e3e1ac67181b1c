/*
 * Holds the server base address, the request paths and query-parameter prefixes used to build
 * order and order-query URLs, and a log switch.
 */
package com.fennetec.sdk.pay.config;

public class ServerConfig {
    /**
     * 服务器地址
     */
    public static final String SERVER_URL
            = "https://pay-server.example/";

    public static final String API_ORDERS = "pay/sdkOrder.do?";

    public static final String API_CHECKORDER = "order/query.do?";

    public static final String CPORDERID = "cporderid=";

    public static final String TRANSDATA = "transdata=";


    public static boolean showLog = true;
}
