package com.sec.android.app.billing.iap.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the in-app purchase store's servers (the real ones can't be had). On 127.0.0.1 it
 * serves:
 * - the store API, POST /iap/api/: the XML request the app posts (a header with functionId,
 *   functionName and the CRC-32 checksum of the body, then the body's elements; a wrong checksum
 *   or unreadable XML is 400), answered as the app's response parser reads it (returnCode 0 and
 *   one list of value elements per entry) for 6005 getItemList (the items of the asked group,
 *   numbered from 1, in the asked number range), 6024 getItemsInbox (the purchases recorded for
 *   the token's user in the group, by number and date (yyyyMMdd) range), 6033 (the user's
 *   purchases of the asked item ids, in any group, whatever group is sent), 6050
 *   initUnifiedPurchase (the payment request for the item, with the payment server it is given)
 *   and 6051 completeUnifiedPurchase (records the purchase started by this device's
 *   initUnifiedPurchase of the item for its user, and answers its purchase id). An unknown token
 *   gets 4102, an unknown group or item 9207, a completion without a started purchase 9201. It
 *   starts with no purchase.
 * - the self-update stub: GET /stub/stubUpdateCheck.as (resultCode 2 when the asked versionCode is
 *   below the version it offers, else 1), GET /stub/stubDownload.as (the address, size and
 *   signature of the APK file it offers, served at GET /stub/apk, which honours a Range start).
 * The app takes the store API from the system property iap.server.url (url() + "/iap/api/") and
 * the stub from stub.server.url (url()).
 */
public class StoreServer {
    private final HttpServer server;
    private final String paymentServerUrl;
    /** itemId to {group, itemId, name, price, currency}, in the order given. */
    private final Map<String, String[]> items = new LinkedHashMap<>();
    private final Map<String, String> users = new HashMap<>();
    /** The purchases of each user id: {group, itemId, purchaseId, paymentId, purchaseDate}. */
    private final Map<String, List<String[]>> purchases = new HashMap<>();
    /** "imei group itemId" of a started purchase to its user id. */
    private final Map<String, String> started = new HashMap<>();
    private int offeredVersion;
    private File offeredApk;
    private String offeredSignature;

    /** Serves on the port (0: a free one); items are paid on the payment server at paymentServerUrl. */
    public StoreServer(int port, String paymentServerUrl) throws IOException {
        this.paymentServerUrl = paymentServerUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/iap/api/", this::api);
        server.createContext("/stub/", this::stub);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addItem(String group, String itemId, String name, String price, String currency) {
        items.put(itemId, new String[]{group, itemId, name, price, currency});
    }

    /** An account: the access token the app sends and the user id it stands for. */
    public synchronized void addUser(String token, String userId) {
        users.put(token, userId);
        purchases.putIfAbsent(userId, new ArrayList<String[]>());
    }

    /** The newest build of the app: its version code, APK file and signature string. */
    public synchronized void offerUpdate(int versionCode, File apk, String signature) {
        offeredVersion = versionCode;
        offeredApk = apk;
        offeredSignature = signature;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String request = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Element header;
        Map<String, String> body = new HashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            header = (Element) root.getElementsByTagName("header").item(0);
            CRC32 crc = new CRC32();
            crc.update(request.substring(request.indexOf("</header>") + 9, request.lastIndexOf("</request>"))
                    .getBytes(StandardCharsets.UTF_8));
            if (!String.format("%08x", crc.getValue()).equals(header.getAttribute("checksum"))) {
                throw new IllegalArgumentException("checksum");
            }
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child != header && child.getNodeType() == Node.ELEMENT_NODE) {
                    body.put(child.getNodeName(), child.getTextContent());
                }
            }
        } catch (Exception e) {
            send(exchange, 400, "", "text/plain");
            return;
        }
        String function = header.getAttribute("functionId");
        String head = "<response functionId=\"" + function + "\" functionName=\"" + header.getAttribute("functionName")
                + "\" transactionId=\"" + header.getAttribute("transactionId") + "\" returnCode=\"";
        String group = body.get("itemGroupID");
        String userId = users.get(body.get("token"));
        List<String[]> entries = new ArrayList<>();
        String answer = null;
        if (!function.equals("6005") && !function.equals("6051") && userId == null) {
            answer = "4102\" errorString=\"unknown access token\"/>";
        } else if (!function.equals("6033") && !groupExists(group)) {
            answer = "9207\" errorString=\"unknown item group\"/>";
        } else if (function.equals("6005")) {
            for (String[] item : items.values()) {
                if (item[0].equals(group)) {
                    entries.add(item);
                }
            }
            answer = list(head, "", range(entries, body), null);
        } else if (function.equals("6024") || function.equals("6033")) {
            List<String> ids = Arrays.asList(String.valueOf(body.get("itemIDs")).split(","));
            for (String[] purchase : purchases.get(userId)) {
                String date = purchase[4].substring(0, 8);
                if (function.equals("6033") ? ids.contains(purchase[1]) : purchase[0].equals(group)
                        && (empty(body.get("startDate")) || date.compareTo(body.get("startDate")) >= 0)
                        && (empty(body.get("endDate")) || date.compareTo(body.get("endDate")) <= 0)) {
                    entries.add(purchase);
                }
            }
            answer = list(head, "<itemInfo>" + value("userID", userId) + "</itemInfo>",
                    function.equals("6033") ? entries : range(entries, body), null);
        } else {
            String[] item = items.get(body.get("itemID"));
            String key = body.get("imei") + " " + group + " " + body.get("itemID");
            if (item == null || !item[0].equals(group)) {
                answer = "9207\" errorString=\"unknown item\"/>";
            } else if (function.equals("6050")) {
                started.put(key, userId);
                answer = list(head, "", Arrays.asList(new String[][]{item}), paymentFields(item, userId));
            } else if (!started.containsKey(key)) {
                answer = "9201\" errorString=\"no purchase started\"/>";
            } else {
                String[] purchase = {group, item[1], UUID.randomUUID().toString(), UUID.randomUUID().toString(), now()};
                purchases.get(started.remove(key)).add(purchase);
                answer = list(head, "", Arrays.asList(new String[][]{purchase}), null);
            }
        }
        send(exchange, 200, answer.startsWith("<") ? answer : head + answer, "application/xml");
    }

    private boolean groupExists(String group) {
        for (String[] item : items.values()) {
            if (item[0].equals(group)) {
                return true;
            }
        }
        return false;
    }

    /** The entries numbered startNum to endNum, counting from 1. */
    private static List<String[]> range(List<String[]> entries, Map<String, String> body) {
        int from = Math.max(1, Integer.parseInt(body.get("startNum")));
        int to = Math.min(entries.size(), Integer.parseInt(body.get("endNum")));
        return from > to ? new ArrayList<String[]>() : entries.subList(from - 1, to);
    }

    /** One list per entry (an item, or a purchase with its item) after the element given first. */
    private String list(String head, String first, List<String[]> entries, String extra) {
        StringBuilder xml = new StringBuilder(head + "0\" totalCount=\"" + entries.size() + "\">" + first);
        for (String[] entry : entries) {
            String[] item = items.get(entry[1]);
            xml.append("<list>").append(value("itemID", item[1])).append(value("itemName", item[2]))
                    .append(value("itemPrice", item[3])).append(value("itemPriceString", item[3] + " " + item[4]))
                    .append(value("currencyCode", item[4])).append(value("currencyUnit", item[4]));
            if (entry != item) {
                xml.append(value("purchaseID", entry[2])).append(value("paymentID", entry[3]))
                        .append(value("purchaseDate", entry[4])).append(value("verifyURL", url() + "/iap/api/verify"));
            }
            xml.append(extra == null ? "" : extra).append("</list>");
        }
        return xml.append("</response>").toString();
    }

    /** What the payment screen needs to take the payment of the item for the user. */
    private String paymentFields(String[] item, String userId) {
        String timeStamp = now();
        String baseString = item[1] + "|" + item[3] + "|" + item[4] + "|" + userId + "|" + timeStamp;
        CRC32 crc = new CRC32();
        crc.update(baseString.getBytes(StandardCharsets.UTF_8));
        return value("appServiceID", "iap-" + item[0]) + value("storeRequestID", UUID.randomUUID().toString())
                + value("itemType", "00") + value("unifiedPaymentType", "1") + value("userID", userId)
                + value("authAppID", "iap") + value("countryCode", "USA") + value("upServerURL", paymentServerUrl)
                + value("requestOrderURL", url() + "/iap/api/order") + value("notiPaymentResultURL", url() + "/iap/api/result")
                + value("getTaxInfoURL", url() + "/iap/api/tax") + value("taxAmount", "0") + value("taxIncluded", "Y")
                + value("exceptionPaymentMethods", "") + value("extraData", "{}") + value("timeStamp", timeStamp)
                + value("baseString", baseString) + value("signature", String.format("%08x", crc.getValue()));
    }

    private synchronized void stub(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (path.equals("/stub/apk") && offeredApk != null) {
            byte[] apk = Files.readAllBytes(offeredApk.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.sendResponseHeaders(start == 0 ? 200 : 206, apk.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, start, apk.length - start);
            }
            return;
        }
        int asked;
        try {
            asked = Integer.parseInt(query.get("versionCode"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        boolean update = offeredApk != null && asked < offeredVersion;
        String common = "<appId>" + query.get("appId") + "</appId><resultCode>" + (update ? "2" : "1") + "</resultCode><resultMsg>"
                + (update ? "update available" : "no update") + "</resultMsg><versionCode>" + offeredVersion + "</versionCode>";
        if (path.equals("/stub/stubUpdateCheck.as")) {
            send(exchange, 200, "<result>" + common + "<extraValue>" + (update ? offeredVersion : 0) + "</extraValue></result>", "text/xml");
        } else if (path.equals("/stub/stubDownload.as")) {
            send(exchange, 200, "<result>" + common + (update ? "<downloadURI>" + url() + "/stub/apk</downloadURI><contentSize>"
                    + offeredApk.length() + "</contentSize><signature>" + offeredSignature + "</signature>" : "") + "</result>", "text/xml");
        } else {
            send(exchange, 404, "", "text/plain");
        }
    }

    private static String value(String name, String text) {
        return "<value name=\"" + name + "\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</value>";
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Serves until the process ends: StoreServer [PORT [PAYMENT_SERVER_URL [ARG...]]], each ARG one
     * of item:GROUP,ITEM_ID,NAME,PRICE,CURRENCY, user:TOKEN,USER_ID or update:VERSION,APK_FILE,SIGNATURE.
     */
    public static void main(String[] args) throws IOException {
        StoreServer store = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "");
        for (int i = 2; i < args.length; i++) {
            String[] v = args[i].substring(args[i].indexOf(':') + 1).split(",");
            if (args[i].startsWith("item:")) {
                store.addItem(v[0], v[1], v[2], v[3], v[4]);
            } else if (args[i].startsWith("user:")) {
                store.addUser(v[0], v[1]);
            } else if (args[i].startsWith("update:")) {
                store.offerUpdate(Integer.parseInt(v[0]), new File(v[1]), v[2]);
            }
        }
        System.out.println("store stand-in at " + store.url() + " (iap.server.url=" + store.url() + "/iap/api/, stub.server.url=" + store.url() + ")");
    }
}
