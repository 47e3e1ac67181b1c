package com.sec.android.app.billing.unifiedpayment.feature.sps.server;

import com.sec.android.app.billing.unifiedpayment.server.PaymentPageServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the pay server the pay-service SDK talks to (the real one can't be had). Serves on
 * 127.0.0.1 the routes SpsBillingOperationManager calls, each answer computed from the request:
 * POST /v1/config (version check), GET /v1/cards (the card list of the user the bearer token
 * names), POST /v1/cards (enrols the card a signed token describes), POST /v1/analytics
 * (stores an upload) and POST /v1/payments/auth (authorises a payment of the bearer token's user
 * that carries a biometric authentication: a service token, and a device key and event id that
 * are the user's binding on the payment server (PaymentPageServer, set by setBindingServer) with
 * a signature of the event id that verifies against that key, else 403; the card, when named,
 * must be one of the user's). Point the app at it with the system property sps.server.url.
 */
public class SpsPayServer {
    private final HttpServer server;
    private String minSdkVersion;
    private final Map<String, List<JSONObject>> cardsByUser = new HashMap<>();
    private final List<String> analyticsUploads = new ArrayList<>();
    private PaymentPageServer bindingServer;

    public SpsPayServer(String minSdkVersion) throws IOException {
        setMinSdkVersion(minSdkVersion);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/config", this::config);
        server.createContext("/v1/cards", this::cards);
        server.createContext("/v1/analytics", this::analytics);
        server.createContext("/v1/payments/auth", this::paymentAuth);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The oldest pay-service SDK version the server supports. */
    public synchronized void setMinSdkVersion(String version) {
        minSdkVersion = version;
    }

    /** Opens an account, or empties it: the token is the user's access token. */
    public synchronized void addUser(String token) {
        cardsByUser.put(token, new ArrayList<JSONObject>());
    }

    public synchronized void addCard(String token, JSONObject card) {
        cardsByUser.get(token).add(card);
    }

    /** The payment server that keeps the users' biometric bindings. */
    public synchronized void setBindingServer(PaymentPageServer server) {
        bindingServer = server;
    }

    public synchronized List<String> analyticsUploads() {
        return new ArrayList<>(analyticsUploads);
    }

    private synchronized void config(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            String sdkVersion = request.optString("sps-sdk-version");
            if (sdkVersion.isEmpty()) {
                reply(exchange, 400, new JSONObject().put("code", "400.1001"));
            } else if (compareVersions(sdkVersion, minSdkVersion) < 0) {
                reply(exchange, 417, new JSONObject().put("updateRequired", "billing")
                        .put("packageName", "com.sec.android.app.billing").put("url", url() + "/update"));
            } else {
                reply(exchange, 200, new JSONObject().put("supported", true));
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply(exchange, 400, "{}");
        }
    }

    private synchronized void cards(HttpExchange exchange) throws IOException {
        List<JSONObject> cards = cardsByUser.get(bearer(exchange));
        try {
            if (cards == null) {
                reply(exchange, 401, new JSONObject().put("code", "401.1001"));
            } else if ("GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, new JSONObject().put("elements", new JSONArray(cards))
                        .put("nonce", UUID.randomUUID().toString()));
            } else {
                JSONObject request = new JSONObject(body(exchange));
                JSONObject signed = new JSONObject(new String(Base64.getDecoder().decode(
                        request.getString("signedData")), StandardCharsets.UTF_8));
                JSONObject card = new JSONObject().put("id", UUID.randomUUID().toString())
                        .put("network", signed.getString("card_type"))
                        .put("last4", signed.getString("last_four_digits"))
                        .put("state", "ACTIVE").put("created", System.currentTimeMillis());
                for (JSONObject existing : cards) {
                    if (existing.optString("network").equals(card.getString("network"))
                            && existing.optString("last4").equals(card.getString("last4"))) {
                        reply(exchange, 409, new JSONObject().put("code", "409.1001"));
                        return;
                    }
                }
                cards.add(card);
                reply(exchange, 200, new JSONObject().put("card", card));
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply(exchange, 400, "{\"code\":\"400.1001\"}");
        }
    }

    private synchronized void analytics(HttpExchange exchange) throws IOException {
        String payload = body(exchange);
        try {
            JSONArray events = new JSONObject(payload).getJSONArray("events");
            analyticsUploads.add(payload);
            reply(exchange, 200, new JSONObject().put("received", events.length()));
        } catch (JSONException e) {
            reply(exchange, 400, "{}");
        }
    }

    /** The access token of the request's bearer authorization, or null. */
    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
    }

    private synchronized void paymentAuth(HttpExchange exchange) throws IOException {
        String token = bearer(exchange);
        List<JSONObject> cards = cardsByUser.get(token);
        try {
            if (cards == null) {
                reply(exchange, 401, new JSONObject().put("code", "401.1001"));
                return;
            }
            JSONObject request = new JSONObject(body(exchange));
            JSONObject auth = request.getJSONObject("authResult");
            if (auth.optString("sPassAuthToken").isEmpty() || auth.optString("sSignature").isEmpty()
                    || request.optString("transactionId").isEmpty()) {
                reply(exchange, 400, new JSONObject().put("code", "400.1001"));
                return;
            }
            // The device key and event id must be those of the user's binding, and the signature
            // over the event id must verify against that key.
            String eventId = auth.optString("sPassEventId");
            String deviceKey = bindingServer == null ? null : bindingServer.boundDeviceKey(token, eventId);
            if (deviceKey == null || !deviceKey.equals(auth.optString("sPassDeviceRootKeyCert"))
                    || !PaymentPageServer.verifies(deviceKey, eventId, auth.getString("sSignature"))) {
                reply(exchange, 403, new JSONObject().put("code", "403.1001"));
                return;
            }
            String cardId = request.optString("cardId");
            boolean known = cardId.isEmpty();
            for (JSONObject card : cards) {
                known |= card.optString("id").equals(cardId);
            }
            if (!known) {
                reply(exchange, 404, new JSONObject().put("code", "404.1001"));
                return;
            }
            reply(exchange, 200, new JSONObject().put("transactionId", request.getString("transactionId"))
                    .put("amount", request.optString("amount")).put("currency", request.optString("currency"))
                    .put("authentication", request.optString("authentication"))
                    .put("approvalId", UUID.randomUUID().toString()).put("status", "AUTHORIZED"));
        } catch (JSONException e) {
            reply(exchange, 400, "{\"code\":\"400.1001\"}");
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void reply(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
