/*
 * Stand-in for the push-marketing server (the SDK's "/v3/applications" API), which cannot be
 * reached here. It serves plain HTTP on 127.0.0.1 and keeps what clients send in memory:
 *   POST   /v3/applications/{aid}/smpid/issue      {"smpid"?} -> {"smpid","webid"} (keeps a known id)
 *   POST   /v3/applications/{aid}/clients/{smpid}  body (gzip when Content-Encoding: gzip), stored;
 *                                                  -> {"initsts"} (time of the id's first upload)
 *   POST   /v3/applications/{aid}/ack              {"ptype","pushtoken","data":[...]} -> {}
 *   DELETE /v3/applications/{aid}/clients/{smpid}  or /users/{uid}: forgets them -> {}
 *   GET    /v3/applications/{aid}/gdprs/{id}?smpid= the client's GDPR request recorded by
 *                                                  addGdprRequest -> {"status","gdprRequestType",
 *                                                  "optin","optinsts"} or {..,"modifiedFilter"}
 *   POST   /v3/applications/{aid}/gdprs/{id}       {"smpid"}: the client has applied it -> COMPLETED
 *   POST   /v3/applications/{aid}/marketings/{mid} -> {"status","sts","tip"}: status 200 (to show),
 *                                                  300 once a client has uploaded feedback for the mid
 * Unknown ids and routes answer 404, bodies that are not JSON 400.
 * The SDK is pointed at it by the system property smp.server.url (getUrl()). main() runs it alone.
 */
package com.samsung.android.sdk.smp.standin;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class SmpServerStandIn {
    private static final String BASE = "/v3/applications/";

    private final HttpServer mServer;
    /** smpid -> app id */
    private final Map<String, String> mDevices = new HashMap<>();
    /** smpid -> first upload time */
    private final Map<String, Long> mFirstUploads = new HashMap<>();
    /** smpid -> bodies of its clients uploads, oldest first */
    private final Map<String, List<JSONObject>> mUploads = new HashMap<>();
    /** smpid -> GDPR request id -> the request */
    private final Map<String, Map<String, JSONObject>> mGdprRequests = new HashMap<>();

    public SmpServerStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE, this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The value for the system property smp.server.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized List<JSONObject> getUploads(String smpId) {
        List<JSONObject> uploads = mUploads.get(smpId);
        return uploads == null ? new ArrayList<JSONObject>() : new ArrayList<>(uploads);
    }

    /**
     * Records a GDPR request for the client: UNSUBSCRIBE (opts it out now) or RECTIFICATION with
     * the modified app filter, a JSON array of one-key objects. Returns the request id that a
     * system_gdpr push names; the request stays REQUESTED until the client posts it back.
     */
    public synchronized String addGdprRequest(String smpId, String type, String modifiedFilter)
            throws JSONException {
        JSONObject request = new JSONObject().put("status", "REQUESTED").put("gdprRequestType", type);
        if ("UNSUBSCRIBE".equals(type)) {
            request.put("optin", false).put("optinsts", System.currentTimeMillis());
        } else {
            request.put("modifiedFilter", modifiedFilter);
        }
        String id = UUID.randomUUID().toString();
        if (!mGdprRequests.containsKey(smpId)) {
            mGdprRequests.put(smpId, new HashMap<String, JSONObject>());
        }
        mGdprRequests.get(smpId).put(id, request);
        return id;
    }

    /** The client's GDPR request as the server holds it now, or null. */
    public synchronized JSONObject getGdprRequest(String smpId, String id) throws JSONException {
        JSONObject request = mGdprRequests.containsKey(smpId) ? mGdprRequests.get(smpId).get(id) : null;
        return request == null ? null : new JSONObject(request.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject reply = new JSONObject();
        try {
            String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
            String body = readBody(exchange);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("smpid=")) {
                json.put("smpid", query.substring(6).split("&")[0]);
            }
            status = route(exchange.getRequestMethod(), path, json, reply);
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized int route(String method, String[] path, JSONObject body, JSONObject reply)
            throws JSONException {
        String aid = path[0];
        if (aid.isEmpty() || path.length < 2) {
            return 404;
        }
        String resource = path[1];
        String id = path.length > 2 ? path[2] : null;
        if ("POST".equals(method) && "smpid".equals(resource) && "issue".equals(id)) {
            String smpId = body.optString("smpid", "");
            if (!aid.equals(mDevices.get(smpId))) {
                smpId = UUID.randomUUID().toString().replace("-", "");
                mDevices.put(smpId, aid);
            }
            reply.put("smpid", smpId);
            reply.put("webid", "w" + Integer.toHexString(smpId.hashCode()));
            return 200;
        }
        if ("POST".equals(method) && "clients".equals(resource) && id != null) {
            if (!aid.equals(mDevices.get(id))) {
                return 404;
            }
            if (!body.has("basic")) {
                return 400;
            }
            if (!mFirstUploads.containsKey(id)) {
                mFirstUploads.put(id, System.currentTimeMillis());
            }
            if (!mUploads.containsKey(id)) {
                mUploads.put(id, new ArrayList<JSONObject>());
            }
            mUploads.get(id).add(body);
            reply.put("initsts", mFirstUploads.get(id));
            return 200;
        }
        if ("POST".equals(method) && "ack".equals(resource)) {
            if (!body.has("pushtoken") || !body.has("data")) {
                return 400;
            }
            return 200;
        }
        if ("gdprs".equals(resource) && id != null) {
            Map<String, JSONObject> requests = mGdprRequests.get(body.optString("smpid"));
            JSONObject request = requests == null ? null : requests.get(id);
            if (request == null) {
                return 404;
            }
            if ("POST".equals(method)) {
                request.put("status", "COMPLETED");
            } else {
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    reply.put(key, request.get(key));
                }
            }
            return 200;
        }
        if ("POST".equals(method) && "marketings".equals(resource) && id != null) {
            reply.put("status", 200).put("sts", System.currentTimeMillis()).put("tip", 600);
            for (List<JSONObject> uploads : mUploads.values()) {
                for (JSONObject upload : uploads) {
                    JSONArray marketings = upload.optJSONArray("marketing");
                    for (int i = 0; marketings != null && i < marketings.length(); i++) {
                        if (id.equals(marketings.getJSONObject(i).optString("mid"))) {
                            reply.put("status", 300);
                        }
                    }
                }
            }
            return 200;
        }
        if ("DELETE".equals(method) && "clients".equals(resource) && id != null) {
            if (mDevices.remove(id) == null) {
                return 404;
            }
            mUploads.remove(id);
            mFirstUploads.remove(id);
            return 200;
        }
        if ("DELETE".equals(method) && "users".equals(resource) && id != null) {
            return 200;
        }
        return 404;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /** Serves on the given port (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        SmpServerStandIn server = new SmpServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("push server stand-in at " + server.getUrl());
    }
}
