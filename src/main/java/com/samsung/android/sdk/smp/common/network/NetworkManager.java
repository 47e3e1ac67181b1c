/*
 * Runs blocking HTTP calls through one lazily built Volley queue that all callers share.
 * downloadResource saves a GET response body to a file, and request sends a string, JSON or
 * gzip-labelled JSON body and returns the response text. Each public call builds a Volley request
 * that reports to a RequestFuture, queues it with a single-attempt retry policy, and then blocks
 * the caller on that future for the same timeout. The caller therefore must not be the thread
 * Volley delivers results on. Bad arguments and caught failures come back as a NetworkResult with
 * success false and a numeric code, mostly chosen by handleVolleyException.
 */
package com.samsung.android.sdk.smp.common.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.samsung.android.sdk.smp.common.util.FileIOUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.exception.InternalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Created on first use by getRequestQueue and kept for the life of the process, so every
     * request shares its worker threads.
     */
    private static RequestQueue requestQueue;

    /**
     * Downloads resource.
     *
     * @param context    application context
     * @param url        url to download resource
     * @param fileName   file name to be downloaded
     * @param fileDest   file location to be downloaded
     * @param timeoutSec timeout in seconds
     * @return NetworkResult
     */
    public static NetworkResult downloadResource(Context context, String url, String fileName,
                                                 String fileDest, int timeoutSec) {
        // A negative timeout is rejected, but zero passes this check and leaves the future's wait
        // almost no time.
        if (context == null || TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileDest) || timeoutSec < 0) {
            SmpLog.e(TAG, "download resource fail. invalid params");
            return new NetworkResult(false, 1008);
        }

        SmpLog.i(TAG, "resource download starts. " + url);

        RequestFuture<File> resultFuture = RequestFuture.newFuture();

        // The same future is both the success and the error listener, so the outcome of the
        // request surfaces through resultFuture.get.
        CDNVolleyRequest resourceRequest = new CDNVolleyRequest(url, fileName, fileDest,
                resultFuture, resultFuture);
        resourceRequest.setShouldCache(false);
        // The socket timeout equals the caller's timeout in milliseconds, computed in long
        // arithmetic (30 s gives 30000 ms), with zero retries so one attempt is the whole budget.
        resourceRequest.setRetryPolicy(new DefaultRetryPolicy((int) (1000L * timeoutSec), 0, 1));
        getRequestQueue(context).add(resourceRequest);

        try {
            // The returned File is discarded; success only means the body was written without a
            // Volley error within timeoutSec.
            resultFuture.get(timeoutSec, TimeUnit.SECONDS);
            SmpLog.i(TAG, "resource download success");
            return new NetworkResult(true, 200);
        } catch(Exception e) {
            return handleVolleyException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two queues, and the application
     * context is passed so the queue does not hold on to an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // KitKat supports TLS 1.1 and 1.2 but does not enable them by default, so only that
            // release gets the custom socket factory.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // Enable TLSv1.1 and TLSv1.2 on KitKat sockets
                HurlStack httpStack = null;
                try {
                    httpStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    // If the TLS context cannot be built, the plain stack is used and the queue
                    // still works with the platform's default protocols.
                    httpStack = new HurlStack();
                }

                requestQueue = Volley.newRequestQueue(context.getApplicationContext(), (BaseHttpStack) httpStack);
            } else {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }

        return requestQueue;
    }

    /**
     * Send network request to server.
     *
     * @param context context application context
     * @param request NetworkRequest request data for server
     * @param timeoutSec timeout in seconds
     * @return NetworkResult result of the request
     */
    public static NetworkResult request(Context context, NetworkRequest request, int timeoutSec) {
        if (context == null || request == null || timeoutSec < 0) {
            SmpLog.e(TAG, "request fail. invalid params");
            return new NetworkResult(false, 1008);
        }

        RequestFuture<String> resultFuture = RequestFuture.newFuture();

        try {
            String serverUrl = request.getServerUrl();
            String requestBody = request.getRequestBody();

            // Logs a shortened URI rather than the full server URL.
            SmpLog.i(TAG,"request. uri : " + getUri(serverUrl) + ", body:" + requestBody);

            Request volleyRequest = null;
            // The choice depends on the runtime type of the request: JSON requests with gzip
            // enabled send pre-compressed bytes, other JSON requests send UTF-8 text, and any
            // other NetworkRequest goes as a plain UTF-8 string body.
            if (request instanceof NetworkJSonRequest) {
                if (((NetworkJSonRequest) request).isGzipEnabled()) {
                    byte[] compressedRequestBody = FileIOUtil.compress(requestBody);
                    volleyRequest = new GzipJsonUtf8VolleyRequest(request.getRequestMethod(), serverUrl,
                            compressedRequestBody, resultFuture, resultFuture);
                } else {
                    volleyRequest = new JsonUtf8VolleyRequest(request.getRequestMethod(), serverUrl,
                            requestBody, resultFuture, resultFuture);
                }
            } else {
                volleyRequest = new StringUtf8VolleyRequest(request.getRequestMethod(), serverUrl,
                        requestBody, resultFuture, resultFuture);
            }
            volleyRequest.setShouldCache(false);
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy((int) (1000L * timeoutSec), 0, 1));
            getRequestQueue(context).add(volleyRequest);

            // Blocks until the listener or error listener completes the future, or until
            // timeoutSec passes, which raises TimeoutException.
            String pushCode = resultFuture.get(timeoutSec, TimeUnit.SECONDS);
            SmpLog.i(TAG, "request success. response : " + pushCode);

            return new NetworkResult(true, 200, pushCode);
        } catch (InternalException.InvalidDataException e) {
            SmpLog.e(TAG, "request fail. invalid request body");
            return new NetworkResult(false, 1008);
        } catch (Exception e) {
            return handleVolleyException(e);
        }
    }

    /**
     * Strips a known host prefix and tags the region, leaving other URLs untouched. The prefixes
     * are 38 and 35 characters long, so the substring keeps only the path. The longer prefix must
     * be tested first because the shorter one is a prefix of it.
     */
    private static String getUri(String serverUrl) {
        if (serverUrl.startsWith("https://sdk.pushmessage.samsung.com.cn")) {
            return serverUrl.substring(38) + " (china)";
        } else if (serverUrl.startsWith("https://sdk.pushmessage.samsung.com")) {
            return serverUrl.substring(35) + " (global)";
        }
        return serverUrl;
    }

    /**
     * Maps the exceptions from RequestFuture.get to result codes: an interrupt and a timeout are
     * checked directly, and Volley errors arrive wrapped in ExecutionException, so their cause is
     * examined. Any unmatched case falls through to code 1100 with the exception message.
     */
    private static NetworkResult handleVolleyException(Exception e) {
        SmpLog.e(TAG, e.toString());

        if (e instanceof InterruptedException) {
            SmpLog.e(TAG, "request fail. interruption occurs");
            return new NetworkResult(false, 1014);
        } else if (e instanceof TimeoutException | e instanceof TimeoutError) {
            SmpLog.e(TAG, "request fail. timeout");
            return new NetworkResult(false, 1003);
        } else if (e instanceof ExecutionException) {
            if (e.getCause() instanceof AuthFailureError) {
                SmpLog.e(TAG, "request fail. auth fail error");
                return new NetworkResult(false, 1011);
            } else if (e.getCause() instanceof NoConnectionError) {
                SmpLog.e(TAG, "request fail. no network connection");
                return new NetworkResult(false, 1002);
            } else if (e.getCause() instanceof NetworkError) {
                SmpLog.e(TAG, "request fail. network error");
                SmpLog.e(TAG, e.toString());
                return new NetworkResult(false, 1010);
            } else if (e.getCause() instanceof ParseError) {
                SmpLog.e(TAG, "request fail. invalid server response");
                return new NetworkResult(false, 1015);
            } else if (e.getCause() instanceof ServerError) {
                // For HTTP error statuses the HTTP status code itself becomes the result code, and
                // the message gets the response body appended after a colon when that body is not
                // empty.
                NetworkResponse networkResponse = ((ServerError)e.getCause()).networkResponse;

                // Response body as detail message
                String detailMessage = "";
                if (networkResponse.data != null) {
                    detailMessage = new String(networkResponse.data);
                }
                SmpLog.e(TAG, "request fail. error - " + networkResponse.statusCode + " " + detailMessage);

                String errorMsg = e.getMessage();
                if (!TextUtils.isEmpty(detailMessage)) {
                    errorMsg += ":" + detailMessage;
                }

                return new NetworkResult(false, networkResponse.statusCode, errorMsg);
            } else if (e.getCause() instanceof CDNVolleyRequest.DiscFullError) {
                SmpLog.e(TAG, "request fail. not enough memory");
                return new NetworkResult(false, 1004);
            }
        }

        SmpLog.e(TAG, "request fail. unknown error - " + e.getMessage());
        return new NetworkResult(false, 1100, e.getMessage());
    }

    /**
     * Fetches a URL with GET and writes the whole in-memory response body to mFileDest/mFileName
     * on Volley's worker thread, failing early when free space looks too small.
     */
    private static class CDNVolleyRequest extends Request<File> {
        protected final String TAG = CDNVolleyRequest.class.getSimpleName();

        private final Response.Listener<File> mListener;
        private final String mFileName;
        private final String mFileDest;

        CDNVolleyRequest(String url, String fileName, String fileDest,
                         Response.Listener<File> listener, Response.ErrorListener errorListener) {
            // 0 : GET
            super(0, url, errorListener);
            this.mListener = listener;
            this.mFileName = fileName;
            this.mFileDest = fileDest;
        }

        @Override
        protected Response<File> parseNetworkResponse(NetworkResponse response) {
            byte[] byteArray = response.data;

            int fileSize = byteArray.length;
            double spareSize = getAvailableStorage();

            // Requires free space strictly greater than two and a half times the body size. A 4 MB
            // body needs more than 10 MB free, and equality also fails with DiscFullError.
            if (spareSize <= 2.5 * fileSize) {
                return Response.error(new DiscFullError());
            }

            try {
                File zipFile = generateZipFile(byteArray);
                // Cache headers are parsed, but setShouldCache(false) in downloadResource keeps
                // the response out of the cache.
                return Response.success(zipFile, HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                return Response.error(new VolleyError(e.getMessage()));
            }
        }

        @Override
        protected void deliverResponse(File response) {
            // Hands the written file to the listener, which completes the caller's future.
            mListener.onResponse(response);
        }

        private File generateZipFile(byte[] byteArray) throws IOException {
            FileOutputStream fileOutputStream = null;
            try {
                File targetFile = new File(mFileDest);

                // The destination directory is created if missing. If that fails, an IOException
                // is thrown and nothing is written.
                if (!targetFile.exists() && !targetFile.mkdirs()) {
                    SmpLog.d(TAG, "fail to make dirs");
                    throw new IOException("fail to make dirs");
                }

                // An existing file with this name is overwritten, and the stream is closed in the
                // finally block even if the write throws.
                File file = new File(mFileDest + "/" + mFileName);
                SmpLog.d(TAG, "File : " + file.getAbsolutePath());
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(byteArray, 0, byteArray.length);
                return file;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }

        /**
         * Measures free space on the device data directory, not on mFileDest, as available blocks
         * times block size.
         */
        private long getAvailableStorage() {
            long blockSize, freeBlocks, availableData;
            final File dataPath = Environment.getDataDirectory();
            final StatFs stat = new StatFs(dataPath.getPath());
            // The long-returning StatFs methods exist only from API 18, so older releases use the
            // int versions, widened to long before multiplying.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSize();
                freeBlocks = stat.getAvailableBlocks();
                availableData = freeBlocks * blockSize;
            } else {
                blockSize = stat.getBlockSizeLong();
                freeBlocks = stat.getAvailableBlocksLong();
                availableData = freeBlocks * blockSize;
            }
            return availableData;
        }

        /**
         * Marker type that lets handleVolleyException tell a space shortage apart from other
         * Volley errors.
         */
        static class DiscFullError extends VolleyError {}
    }

    /**
     * Plain string request whose body is the UTF-8 encoding of the given text. A null body makes
     * getBody return null, so no body is sent.
     */
    private static class StringUtf8VolleyRequest extends StringRequest {
        private static final String PROTOCOL_CHARSET = "utf-8";
        private final String mRequestBody;

        StringUtf8VolleyRequest(int method, String url, String requestBody,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.mRequestBody = requestBody;
        }

        @Override
        public byte[] getBody() {
            try {
                return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
        }
    }
    
    /**
     * JsonRequest supplies the JSON content type and UTF-8 request body, while this subclass
     * returns the raw response text instead of parsing it as JSON.
     */
    private static class JsonUtf8VolleyRequest extends JsonRequest<String> {
        JsonUtf8VolleyRequest(int method, String url, String requestBody,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // Decodes with the charset named in the response headers and falls back to the
                // platform default if that charset is unsupported.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Sends already compressed bytes unchanged, labelled as UTF-8 JSON with a gzip content
     * encoding.
     */
    private static class GzipJsonUtf8VolleyRequest extends StringRequest {
        private final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s",
                "utf-8");
        private final byte[] mRequestBody;

        GzipJsonUtf8VolleyRequest(int method, String url, byte[] requestBody,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.mRequestBody = requestBody;
        }

        @Override
        public byte[] getBody() {
            return mRequestBody;
        }

        @Override
        public String getBodyContentType() {
            return PROTOCOL_CONTENT_TYPE;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Replaces Volley's default headers with just the Content-Encoding header; the content
            // type still goes out through getBodyContentType.
            Map<String, String> params = new HashMap<>();
            params.put("Content-Encoding", "gzip");
            return params;
        }
    }

    private static class TLSSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory internalSSLSocketFactory;

        TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            context.init(null, null, null);
            internalSSLSocketFactory = context.getSocketFactory();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return internalSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return internalSSLSocketFactory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
        }

        /**
         * Non-SSL sockets pass through unchanged. SSL sockets are limited to exactly TLS 1.1 and
         * 1.2, so every socket from this factory offers those protocols whatever the platform
         * default is.
         */
        private Socket enableTLSOnSocket(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }
    }
}
