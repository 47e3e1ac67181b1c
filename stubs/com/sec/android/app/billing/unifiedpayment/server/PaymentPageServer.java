package com.sec.android.app.billing.unifiedpayment.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the payment server's web pages (the real one can't be had). Serves on 127.0.0.1
 * POST /up-web/v5/{mobile|tablet}/{register_creditcard|creditcard|payment}.do: the page the card
 * and payment screens load, built from the request it answers (the page name, the layout and the
 * service id of the posted request, which must be JSON with an appServiceID), with its version in
 * the x-unipay-webversion header. Anything else is 404. The screens take the server from the
 * request's upServerURL (billing server info for payments).
 */
public class PaymentPageServer {
    public static final int PAGE_VERSION = 7;
    private final HttpServer server;

    public PaymentPageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/up-web/v5/", this::page);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String layout = path.length > 3 ? path[3] : "";
        String name = path.length > 4 ? path[4] : "";
        if (!"POST".equals(exchange.getRequestMethod()) || !(layout.equals("mobile") || layout.equals("tablet"))
                || !(name.equals("register_creditcard.do") || name.equals("creditcard.do") || name.equals("payment.do"))) {
            reply(exchange, 404, "");
            return;
        }
        String service;
        try {
            service = new JSONObject(body(exchange)).getString("appServiceID");
        } catch (Exception e) {
            reply(exchange, 400, "");
            return;
        }
        String page = name.substring(0, name.length() - 3);
        exchange.getResponseHeaders().add("x-unipay-webversion", String.valueOf(PAGE_VERSION));
        reply(exchange, 200, "<html><body data-page=\"" + page + "\" data-layout=\"" + layout + "\" data-service=\""
                + service.replace("\"", "&quot;") + "\"></body></html>");
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
