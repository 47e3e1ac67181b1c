package com.sec.android.app.billing.unifiedpayment.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the payment server's web pages (the real one can't be had). Serves on 127.0.0.1
 * POST /up-web/v5/{mobile|tablet}/{register_creditcard|creditcard|payment}.do (and the same under
 * /up-web/v3/, which the older payment flow asks): the page the card and payment screens load, built from the request it answers (the page name, the layout and the
 * service id of the posted request, which must be JSON with an appServiceID), with its version in
 * the x-unipay-webversion header. Anything else is 404. The screens take the server from the
 * request's upServerURL (billing server info for payments).
 * It also serves the payment API's biometric binding: POST /up-api/payment/auth/getSpassCertificate
 * keeps the binding of the user in the x-osp-userId header (its event id, its device root key and
 * the x-osp-authToken, which must be given) once its bind assertion verifies (the device root
 * key's SHA256withECDSA signature over the account key), and POST /up-api/payment/auth/setDeleteBindInformation drops the binding whose
 * event id it names. Both answer {"resultCode", "resultMessage"}, "0000" on success. The
 * biometric screen takes this server from the system property up.server.url.
 * It also keeps the MDE push registrations of devices: POST /mde/api/v1/devices registers the
 * device_uid of the user_id with its push_type and push_token (an auth_token must be given; 201),
 * DELETE /mde/api/v1/devices/{user}[/{device}] (auth_token header) drops one device or all of the
 * user's (200, 404 when none). The push tasks take this server from the system property
 * mde.server.url. A payment another device of the user asked for (requestMdePayment) is handed to
 * the user's device by POST /up-api/payment/mde/{refId}/getPaymentData (x-osp-userId of the user
 * and an x-osp-authToken): "0000" with the payment data in Base64, "3004" for another user's or an
 * unknown ref id. The push tasks take this route from up.server.url.
 * It also stands in for a card gateway's page: POST /pg/... with the form the gateway screen posts
 * redirects (302) to the return address of the form (P_NEXT_URL, or returnurl with its hashdata)
 * with the result: P_STATUS, P_TID, P_OID, P_AMT, or resultcode, tid, orderid, price (status 00
 * when the form is whole and its hashdata is the SHA-256 of mid, orderid, timestamp and
 * merchantkey, else 01). And for the partner pay server: POST /pay/sdkOrder.do?transdata={order}
 * records the order (cporderid, paytype 405 Alipay, 406 WeChat, 407/411 UnionPay) as unpaid and
 * answers {"result":"0","code":paytype,"errmsg"} with the URL-encoded pay data of its channel (an
 * Alipay order string, a WeChat pay request, a UnionPay transaction number), else (an order id
 * empty or missing, another pay type) result 1 with code 1002; POST /order/query.do?cporderid= answers {"success","code"}:
 * 6002 for an order it recorded unpaid, 6001 for one it never recorded; order ids are kept and
 * found without regard to case. The partner pay SDK takes both from the system
 * property partnerpay.server.url.
 */
public class PaymentPageServer {
    public static final int PAGE_VERSION = 7;
    private final HttpServer server;
    private final Map<String, String[]> bindings = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, String[]> mdePayments = new HashMap<>();

    public PaymentPageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gatewayAndPartnerPayRoutes();
        server.createContext("/up-web/v5/", this::page);
        server.createContext("/up-web/v3/", this::page);
        server.createContext("/up-api/payment/auth/", this::bindInformation);
        server.createContext("/mde/api/v1/devices", this::devices);
        server.createContext("/up-api/payment/mde/", this::mdePayment);
        addCardRoutes();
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
        JSONObject request;
        String service;
        try {
            request = new JSONObject(body(exchange));
            service = request.getString("appServiceID");
        } catch (Exception e) {
            reply(exchange, 400, "");
            return;
        }
        String page = name.substring(0, name.length() - 3);
        exchange.getResponseHeaders().add("x-unipay-webversion", String.valueOf(PAGE_VERSION));
        reply(exchange, 200, "<html><body data-page=\"" + page + "\" data-layout=\"" + layout + "\" data-service=\""
                + service.replace("\"", "&quot;") + (page.equals("creditcard") ? "\" data-cards=\"" + cardList(request) : "")
                + "\"></body></html>");
    }

    private synchronized void bindInformation(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestHeaders().getFirst("x-osp-userId");
        String token = exchange.getRequestHeaders().getFirst("x-osp-authToken");
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 404, "");
            return;
        }
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            reply(exchange, 401, result("4001", "no account"));
            return;
        }
        try {
            JSONObject request = new JSONObject(body(exchange));
            String eventId = request.getString("sPassEventId");
            if (path.endsWith("/getSpassCertificate")) {
                String accountKey = request.getString("sPassAccountKeyCert");
                if (!verifies(request.getString("sPassDeviceRootKeyCert"), accountKey,
                        request.getString("sPassBindAssertion"))) {
                    reply(exchange, 200, result("3001", "bind assertion does not verify"));
                    return;
                }
                bindings.put(user, new String[] {eventId, request.getString("sPassDeviceRootKeyCert"), token});
                reply(exchange, 200, result("0000", accountKey));
            } else if (path.endsWith("/setDeleteBindInformation")) {
                if (!eventId.equals(binding(user))) {
                    reply(exchange, 200, result("3002", "not bound"));
                    return;
                }
                bindings.remove(user);
                reply(exchange, 200, result("0000", eventId));
            } else {
                reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            reply(exchange, 200, result("2001", "invalid request"));
        }
    }

    private synchronized void devices(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if ("POST".equals(exchange.getRequestMethod()) && path.length == 5) {
            try {
                JSONObject device = new JSONObject(body(exchange));
                if (device.getString("auth_token").isEmpty() || device.getString("push_token").isEmpty()
                        || device.getString("push_type").isEmpty()) {
                    reply(exchange, 400, result("2001", "invalid request"));
                    return;
                }
                devices.put(device.getString("user_id") + "/" + device.getString("device_uid"), device);
                reply(exchange, 201, result("0000", device.getString("device_uid")));
            } catch (JSONException e) {
                reply(exchange, 400, result("2001", "invalid request"));
            }
        } else if ("DELETE".equals(exchange.getRequestMethod()) && (path.length == 6 || path.length == 7)) {
            String token = exchange.getRequestHeaders().getFirst("auth_token");
            if (token == null || token.isEmpty()) {
                reply(exchange, 401, result("4001", "no account"));
                return;
            }
            String prefix = path[5] + "/";
            boolean removed = devices.keySet().removeIf(key -> path.length == 7
                    ? key.equals(prefix + path[6]) : key.startsWith(prefix));
            reply(exchange, removed ? 200 : 404, result(removed ? "0000" : "3003", path[5]));
        } else {
            reply(exchange, 404, "");
        }
    }

    private synchronized void mdePayment(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestHeaders().getFirst("x-osp-userId");
        String token = exchange.getRequestHeaders().getFirst("x-osp-authToken");
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 6 || !"getPaymentData".equals(path[5])) {
            reply(exchange, 404, "");
            return;
        }
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            reply(exchange, 401, result("4001", "no account"));
            return;
        }
        String[] payment = mdePayments.get(path[4]);
        if (payment == null || !payment[0].equals(user)) {
            reply(exchange, 200, result("3004", "no payment " + path[4]));
            return;
        }
        try {
            reply(exchange, 200, new JSONObject(result("0000", Base64.getEncoder().encodeToString(
                    payment[1].getBytes(StandardCharsets.UTF_8)))).put("resultMessageDetail", path[4]).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The card gateway's page and the partner pay server.

    private final Map<String, String> partnerOrders = new HashMap<>();

    private void gatewayAndPartnerPayRoutes() {
        server.createContext("/pg/", this::gatewayPage);
        server.createContext("/pay/sdkOrder.do", this::partnerOrder);
        server.createContext("/order/query.do", this::partnerOrderQuery);
    }

    private void gatewayPage(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(body(exchange));
        String next = form.get("P_NEXT_URL");
        String result;
        if (next != null) {
            boolean whole = form.containsKey("P_MID") && form.containsKey("P_OID") && form.containsKey("P_AMT");
            result = "P_STATUS=" + (whole ? "00" : "01") + "&P_TID=" + sha256(form.get("P_MID") + form.get("P_OID")).substring(0, 20)
                    + "&P_OID=" + form.get("P_OID") + "&P_AMT=" + form.get("P_AMT");
        } else if ((next = form.get("returnurl")) != null) {
            boolean signed = sha256(form.get("mid") + form.get("orderid") + form.get("timestamp") + form.get("merchantkey"))
                    .equals(form.get("hashdata"));
            result = "resultcode=" + (signed ? "00" : "01") + "&tid=" + sha256(form.get("mid") + form.get("orderid")).substring(0, 20)
                    + "&orderid=" + form.get("orderid") + "&price=" + form.get("price");
        } else {
            reply(exchange, 400, "");
            return;
        }
        exchange.getResponseHeaders().add("Location", next + "?" + result);
        reply(exchange, 302, "");
    }

    private synchronized void partnerOrder(HttpExchange exchange) throws IOException {
        try {
            JSONObject order = new JSONObject(form(exchange.getRequestURI().getRawQuery()).get("transdata"));
            String id = order.getString("cporderid");
            if (id.isEmpty()) {
                throw new JSONException("no cporderid");
            }
            String type = order.getString("paytype");
            String key = sha256(id + order.optString("appid"));
            String payData;
            if (type.equals("405")) {
                payData = "app_id=" + order.optString("appid") + "&biz_content=" + new JSONObject().put("out_trade_no", id)
                        .put("total_amount", order.optString("price")).put("subject", order.optString("waresname"))
                        + "&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&version=1.0";
                payData += "&sign=" + sha256(payData);
            } else if (type.equals("406")) {
                JSONObject request = new JSONObject().put("appid", order.optString("appid"))
                        .put("partnerid", key.substring(0, 10)).put("prepayid", "wx" + key.substring(10, 40))
                        .put("noncestr", key.substring(40)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                payData = request.put("sign", sha256(request.toString())).toString();
            } else if (type.equals("407") || type.equals("411")) {
                payData = new BigInteger(key.substring(0, 15), 16).toString();
            } else {
                throw new JSONException("pay type " + type);
            }
            partnerOrders.put(id.toLowerCase(Locale.ROOT), "6002");
            reply(exchange, 200, new JSONObject().put("result", "0").put("code", type)
                    .put("errmsg", URLEncoder.encode(payData, "UTF-8")).toString());
        } catch (JSONException | NullPointerException e) {
            reply(exchange, 200, "{\"result\":\"1\",\"code\":\"1002\",\"errmsg\":\"\"}");
        }
    }

    private synchronized void partnerOrderQuery(HttpExchange exchange) throws IOException {
        String id = form(exchange.getRequestURI().getRawQuery()).get("cporderid");
        String state = id == null ? null : partnerOrders.get(id.toLowerCase(Locale.ROOT));
        reply(exchange, 200, "{\"success\":false,\"code\":\"" + (state == null ? "6001" : state) + "\"}");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a payment another device of the user asked for, under its ref id. */
    public synchronized void requestMdePayment(String user, String refId, String billingData) {
        mdePayments.put(refId, new String[] {user, billingData});
    }

    /** The push registration of the user's device, or null when it is not registered. */
    public synchronized JSONObject device(String user, String deviceUid) {
        return devices.get(user + "/" + deviceUid);
    }

    /** The event id of the user's binding, or null when the user is not bound. */
    public synchronized String binding(String user) {
        String[] binding = bindings.get(user);
        return binding == null ? null : binding[0];
    }

    /**
     * The device root key of the binding of the user the access token names, when that binding
     * has the event id; else null.
     */
    public synchronized String boundDeviceKey(String token, String eventId) {
        for (String[] binding : bindings.values()) {
            if (binding[2].equals(token) && binding[0].equals(eventId)) {
                return binding[1];
            }
        }
        return null;
    }

    /*
     * The card screens' routes. GET /up-api/payment/checkout/uuids issues a checkout uuid for the
     * x-osp-userId user ({"checkoutUserId"}); GET /up-api/payment/checkout/uuids/{uuid} resolves it
     * for that user, with the vaultCardId of the card the user registered since it was issued, if
     * any. POST /up-api/payment/vault/card/{getPublicKey|getHmacKey|register|getList|getCreditCard|
     * update|delete} (the body's vaultData, the x-osp-userId user; x-osp-authToken must be given):
     * the vault's RSA public key, an HMAC key for a data-encryption key sent under it, and the
     * user's cards, added, listed, read, updated and deleted ("0000", "3006" for an unknown card).
     * POST /up-api/payment/family/status answers the family status held for the x-osp-userId user
     * (DISABLED until setFamilyStatus) in the reply the family card service reads. POST
     * /collect/billing_usage_log keeps each usage log it is sent; the app posts there when the
     * system property ureca.server.url names this server. The card list page (creditcard.do) names
     * the billing card ids of the requesting user's vault cards in data-cards.
     */
    private final Map<String, List<JSONObject>> vaultCards = new HashMap<>();
    private final Map<String, String[]> checkouts = new HashMap<>();
    private final Map<String, String[]> families = new HashMap<>();
    private final List<JSONObject> usageLogs = new ArrayList<>();
    private KeyPair vaultKeys;
    private int vaultCardCount;

    private void addCardRoutes() {
        server.createContext("/up-api/payment/checkout/uuids", this::checkout);
        server.createContext("/up-api/payment/vault/card/", this::vault);
        server.createContext("/up-api/payment/family/status", this::family);
        server.createContext("/collect/billing_usage_log", this::usageLog);
    }

    private static String account(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestHeaders().getFirst("x-osp-userId");
        String token = exchange.getRequestHeaders().getFirst("x-osp-authToken");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            reply(exchange, 401, result("4001", "no account"));
            return null;
        }
        return user;
    }

    private synchronized void checkout(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String user = account(exchange);
        if (user == null) {
            return;
        }
        List<JSONObject> cards = vaultCards.computeIfAbsent(user, key -> new ArrayList<>());
        try {
            if (path.length == 5) {
                String uuid = UUID.randomUUID().toString();
                checkouts.put(uuid, new String[] {user, String.valueOf(cards.size())});
                reply(exchange, 200, new JSONObject().put("checkoutUserId", uuid).toString());
                return;
            }
            String[] checkout = checkouts.get(path[5]);
            if (checkout == null || !checkout[0].equals(user)) {
                reply(exchange, 200, result("3007", "no checkout " + path[5]));
                return;
            }
            JSONObject answer = new JSONObject().put("checkoutUserId", path[5]);
            if (cards.size() > Integer.parseInt(checkout[1])) {
                answer.put("vaultCardId", cards.get(cards.size() - 1).getString("vaultCardId"));
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void vault(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/up-api/payment/vault/card/".length());
        String user = account(exchange);
        if (user == null) {
            return;
        }
        List<JSONObject> cards = vaultCards.computeIfAbsent(user, key -> new ArrayList<>());
        try {
            JSONObject request = new JSONObject(body(exchange));
            JSONObject data = request.optJSONObject("vaultData");
            String cardId = data != null && data.has("vaultCardId") ? data.getString("vaultCardId") : request.optString("vaultCardId");
            JSONObject card = null;
            for (JSONObject each : cards) {
                card = each.getString("vaultCardId").equals(cardId) ? each : card;
            }
            JSONObject answer = new JSONObject(result("0000", action));
            switch (action) {
                case "getPublicKey":
                    if (vaultKeys == null) {
                        vaultKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                    }
                    answer.put("publicKey", Base64.getEncoder().encodeToString(vaultKeys.getPublic().getEncoded()));
                    break;
                case "getHmacKey":
                    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, vaultKeys.getPrivate());
                    cipher.doFinal(Base64.getDecoder().decode(data.getString("encryptedKey")));
                    answer.put("hmacKey", UUID.randomUUID().toString());
                    break;
                case "register":
                    card = new JSONObject().put("vaultCardId", "vc-" + ++vaultCardCount);
                    cards.add(card);
                    // fall through: the new card takes the request's card data
                case "update":
                    if (card == null) {
                        reply(exchange, 200, result("3006", "no card " + cardId));
                        return;
                    }
                    for (String key : new String[] {"encryptedCreditCard", "encodedCardInfo", "billingCardId"}) {
                        card.put(key, data.getString(key));
                    }
                    answer.put("vaultCardId", card.getString("vaultCardId"));
                    break;
                case "getList":
                    JSONArray list = new JSONArray();
                    for (JSONObject each : cards) {
                        list.put(new JSONObject(each.toString()).put("encryptedCreditCard", "Y".equals(data.optString("panYn"))
                                ? each.getString("encryptedCreditCard") : ""));
                    }
                    answer.put("cards", list);
                    break;
                case "getCreditCard":
                case "delete":
                    if (card == null) {
                        reply(exchange, 200, result("3006", "no card " + cardId));
                        return;
                    }
                    if (action.equals("delete")) {
                        cards.remove(card);
                    }
                    answer.put("card", card);
                    break;
                default:
                    reply(exchange, 404, "");
                    return;
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            reply(exchange, 200, result("2001", "invalid request"));
        }
    }

    private synchronized void family(HttpExchange exchange) throws IOException {
        String user = account(exchange);
        if (user == null) {
            return;
        }
        String[] family = families.getOrDefault(user, new String[] {"DISABLED", "N"});
        try {
            reply(exchange, 200, new JSONObject(result("0000", user))
                    .put("allCardList", new JSONObject().put("billingData", new JSONArray()
                            .put(new JSONObject().put("familyStatus", family[0]))))
                    .put("paymentMethodList", new JSONArray().put(new JSONObject().put("isRequiredPsd2", family[1])))
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void usageLog(HttpExchange exchange) throws IOException {
        try {
            usageLogs.add(new JSONObject(body(exchange)));
            reply(exchange, 200, "{\"result\":\"success\"}");
        } catch (JSONException e) {
            reply(exchange, 400, "{\"result\":\"fail\"}");
        }
    }

    /** The billing card ids of the user's vault cards, as the card list page names them. */
    private synchronized String cardList(JSONObject request) {
        StringBuilder list = new StringBuilder();
        JSONObject user = request.optJSONObject("userInfo");
        for (JSONObject card : vaultCards.getOrDefault(user == null ? "" : user.optString("userID"), new ArrayList<>())) {
            list.append(list.length() == 0 ? "" : ",").append(card.optString("billingCardId"));
        }
        return list.toString().replace("\"", "&quot;");
    }

    /** Sets the family status of the user (and whether a payment of theirs needs PSD2 authentication). */
    public synchronized void setFamilyStatus(String user, String status, boolean psd2Required) {
        families.put(user, new String[] {status, psd2Required ? "Y" : "N"});
    }

    /** The usage logs received so far. */
    public synchronized List<JSONObject> usageLogs() {
        return new ArrayList<>(usageLogs);
    }

    private static String result(String code, String message) {
        try {
            return new JSONObject().put("resultCode", code).put("resultMessage", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verifies(String publicKey, String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(Base64.getDecoder().decode(data));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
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
