/*
 * Sends one HTTP request (GET, POST or a method passed by name) and hands the outcome either to an
 * IRunnableCallback or, as a Message, to a Handler. Each constructor fills an HttpConnectionUtil
 * with the method, URL, optional headers and, for POST, a body taken from a Bundle. run opens the
 * connection and then reads the status up to three times, following redirects by hand, but reads a
 * body only on 200, 201 or 304. A body is either saved to a private app file, whose name becomes
 * the result, or decoded as UTF-8 text. The response code and the x-unipay-webversion header are
 * saved to fields before the connection is dropped and the result is delivered.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.WebScreenHandler;
import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

import org.slf4j.helpers.CommonHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The constructor used decides how run delivers its result: the Activity and method-name
 * constructors set callback, while the two Handler constructors set handler and messageType. run
 * checks callback first.
 */
public final class RequestRunnable implements Runnable {
    /**
     * Used only to open the output file when fileName is non-empty.
     */
    public Activity activity;
    public IRunnableCallback callback;
    public final String fileName;
    public final HttpConnectionUtil httpConnection;
    public Handler handler;
    /**
     * Becomes Message.what for handler delivery; the WebScreenHandler constructor fixes it at 6.
     */
    public int messageType;
    /**
     * Copied from the last response code near the end of run; 0 until then.
     */
    public int statusCode;
    /**
     * Parsed x-unipay-webversion header, e.g. "12" gives 12; stays or becomes -1 when the header
     * is absent or not an integer.
     */
    public int headVersion;

    /**
     * GET whose body is saved to fileName; run then reports fileName, not the body text, as the
     * result.
     */
    public RequestRunnable(final Activity activity, final String url, final String fileName, final IRunnableCallback callback) {
        this.statusCode = 0;
        this.headVersion = -1;
        this.activity = activity;
        this.callback = callback;
        this.fileName = fileName;
        CommonHelpers.logInfo("[RequestRunnable] GET callback, mType = callback, url = " + url + ", mFile = " + fileName);
        this.httpConnection = new HttpConnectionUtil("GET");
        this.httpConnection.setUrl(url);
    }

    /**
     * Bundle keys: "path" is the URL, "headerType" and "headerValue" are parallel header name and
     * value arrays, and "billingVoInfo" is the request body.
     */
    public RequestRunnable(final Handler handler, final int messageType, final Bundle bundle) {
        this.fileName = null;
        this.callback = null;
        this.statusCode = 0;
        this.headVersion = -1;
        this.handler = handler;
        this.messageType = messageType;
        final String string = bundle.getString("path");
        CommonHelpers.logInfo("[RequestRunnable] POST, mType = " + messageType + ", url = " + string);
        this.httpConnection = new HttpConnectionUtil("POST");
        this.httpConnection.setUrl(string);
        this.httpConnection.setHeader(bundle.getStringArray("headerType"), bundle.getStringArray("headerValue"));
        final String string1 = bundle.getString("billingVoInfo");
        CommonHelpers.logInfo("[HttpConnectionUtil] setMessage");
        // Assigned directly; run calls getBytes on it for a POST, so a POST needs a non-null
        // billingVoInfo.
        this.httpConnection.message = string1;
    }

    /**
     * Plain GET with no extra headers; the result reaches the handler with what = 6.
     */
    public RequestRunnable(WebScreenHandler handler, final String url) {
        this.fileName = null;
        this.callback = null;
        this.statusCode = 0;
        this.headVersion = -1;
        this.handler = handler;
        this.messageType = 6;
        CommonHelpers.logInfo("[RequestRunnable] GET, mType = 6, url = " + url);
        this.httpConnection = new HttpConnectionUtil("GET");
        this.httpConnection.setUrl(url);
    }

    /**
     * anObject is the HTTP method name. Headers are applied for any method, but a body is attached
     * only when it equals "POST" exactly, so "post" in lower case sends no body.
     */
    public RequestRunnable(final String anObject, final Bundle bundle, final IRunnableCallback callback) {
        this.fileName = null;
        this.statusCode = 0;
        this.headVersion = -1;
        this.callback = callback;
        final String string = bundle.getString("path");
        CommonHelpers.logInfo("[RequestRunnable] " + anObject + " callback, mType = callback, url = " + string);
        this.httpConnection = new HttpConnectionUtil(anObject);
        this.httpConnection.setUrl(string);
        if ("POST".equals(anObject)) {
            this.httpConnection.setHeader(bundle.getStringArray("headerType"), bundle.getStringArray("headerValue"));
            final String string1 = bundle.getString("billingVoInfo");
            CommonHelpers.logInfo("[HttpConnectionUtil] setMessage");
            this.httpConnection.message = string1;
        }
        else {
            this.httpConnection.setHeader(bundle.getStringArray("headerType"), bundle.getStringArray("headerValue"));
        }
    }

    @Override
    public final void run() {
        CommonHelpers.logInfo("[RequestRunnable] run");
        final HttpConnectionUtil connection = this.httpConnection;
        CommonHelpers.logInfo("[HttpConnectionUtil] connect, mUrl = " + connection.url);
        byte[] connect = null;
        // Without an HttpURLConnection no request is made, connect stays null and the delivered
        // result is null.
        if (connection.httpURLConnection != null) {
            // 60000 ms, one minute, for connecting and again for each read.
            connection.httpURLConnection.setConnectTimeout(60000);
            connection.httpURLConnection.setReadTimeout(60000);
            connection.httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            connection.httpURLConnection.setRequestProperty("Keep-Alive", "timeout=10, max=30");
            connection.httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
            final String method = connection.method;
            boolean connected = true;
            if ("POST".equals(method)) {
                OutputStream outputStream = null;
                try {
                    // Fixed-length mode sends Content-Length equal to the encoded byte count, e.g.
                    // a 120-byte UTF-8 body gives Content-Length 120, so exactly those bytes must
                    // be written.
                    final byte[] body = connection.message.getBytes("UTF-8");
                    connection.httpURLConnection.setRequestMethod(method);
                    connection.httpURLConnection.setDoInput(true);
                    connection.httpURLConnection.setDoOutput(true);
                    connection.httpURLConnection.setFixedLengthStreamingMode(body.length);
                    connection.httpURLConnection.connect();
                    outputStream = connection.httpURLConnection.getOutputStream();
                    outputStream.write(body);
                    outputStream.flush();
                }
                catch (IOException ex) {
                    // An IOException here leaves connected true, so the loop below still asks for
                    // a response code.
                    ex.printStackTrace();
                    CommonHelpers.logError("[HttpConnectionUtil] connect, IOException");
                }
                finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            CommonHelpers.logError("[HttpConnectionUtil] connect, IOException");
                        }
                    }
                }
            }
            else {
                try {
                    // Redirects the connection does not follow on its own come back as 3xx codes,
                    // which the loop below handles.
                    connection.httpURLConnection.setInstanceFollowRedirects(true);
                    connection.httpURLConnection.setRequestMethod(method);
                    connection.httpURLConnection.connect();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    CommonHelpers.logError("[HttpConnectionUtil] connect, IOException");
                    // A failed GET connect skips the loop; the result is null and
                    // connection.responseCode is left unchanged.
                    connected = false;
                }
            }
            if (connected) {
                InputStream inputStream = null;
                ByteArrayOutputStream outputBuffer = null;
                boolean done = false;
                int attempt = 0;
                // Up to three attempts; only redirects and unhandled status codes lead to another one
                while (attempt < 3 && !done) {
                    boolean finished = true;
                    try {
                        // Stored on every pass so the status reported at the end is the one from
                        // the last attempt.
                        final int responseCode = connection.httpURLConnection.getResponseCode();
                        connection.responseCode = responseCode;
                        if (responseCode == 200 || responseCode == 201 || responseCode == 304) {
                            inputStream = connection.httpURLConnection.getInputStream();
                            outputBuffer = new ByteArrayOutputStream();
                            // The body is copied in chunks of up to 2048 bytes until read returns
                            // -1.
                            final byte[] buffer = new byte[2048];
                            int read;
                            while ((read = inputStream.read(buffer, 0, 2048)) != -1) {
                                outputBuffer.write(buffer, 0, read);
                            }
                            connect = outputBuffer.toByteArray();
                        }
                        else if (responseCode == 500 || responseCode == 503 || responseCode == 403 || responseCode == 404) {
                            // finished stays true after the one-second pause, so the loop ends and
                            // the caller gets null with this code.
                            Thread.sleep(1000L);
                        }
                        else if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307) {
                            // Follow the redirect on a new connection, carrying the cookie along
                            final String location = connection.httpURLConnection.getHeaderField("Location");
                            // The new connection starts bare: the timeouts and headers set above
                            // belonged to the first one, and only a POST answered with 307 keeps its
                            // method and body. getResponseCode on the next pass opens it.
                            final String cookie = connection.httpURLConnection.getHeaderField("Set-Cookie");
                            final HttpURLConnection previous = connection.httpURLConnection;
                            // Location is resolved against the current URL: from a path /a/b, "c"
                            // gives /a/c and "/c" gives /c.
                            final URL target = new URL(previous.getURL(), location);
                            previous.disconnect();
                            connection.httpURLConnection = (HttpURLConnection) target.openConnection();
                            connection.httpURLConnection.setRequestProperty("Cookie", cookie);
                            if (responseCode == 307 && "POST".equals(connection.method)) {
                                final byte[] body = connection.message.getBytes("UTF-8");
                                connection.httpURLConnection.setRequestMethod("POST");
                                connection.httpURLConnection.setDoOutput(true);
                                connection.httpURLConnection.setFixedLengthStreamingMode(body.length);
                                final OutputStream redirectOutput = connection.httpURLConnection.getOutputStream();
                                try {
                                    redirectOutput.write(body);
                                }
                                finally {
                                    // The body is fully written and the stream closed before the
                                    // next pass calls getResponseCode.
                                    redirectOutput.close();
                                }
                            }
                            Thread.sleep(1000L);
                            // At most two redirects can be followed: 302, 302, 200 reads the body,
                            // while 302, 302, 302 ends with no body and status 302.
                            finished = false;
                        }
                        else {
                            // Any other code, such as 401, starts another attempt at once with no
                            // pause.
                            finished = false;
                        }
                    }
                    catch (IOException | InterruptedException ex) {
                        ex.printStackTrace();
                        // An I/O failure or an interrupted sleep ends the loop, so only a body
                        // already read survives.
                        finished = true;
                    }
                    finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputBuffer != null) {
                                outputBuffer.close();
                            }
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    done = finished;
                    attempt++;
                }
            }
        }
        else {
            CommonHelpers.logInfo("[HttpConnectionUtil] connect, Fail mHttpURLConnection null");
        }

        // result stays null unless a 200, 201 or 304 body was read. Callers then see null together
        // with the status code.
        String result = null;
        // connect is non-null only when a 200, 201 or 304 body was read, even if that body is
        // empty.
        if (connect != null) {
            if (this.fileName != null && !"".equals(this.fileName)) {
                // The response is stored in the file and the file name is reported as the result
                result = this.fileName;
                FileOutputStream openFileOutput = null;
                try {
                    // MODE_PRIVATE replaces an existing file with this name.
                    openFileOutput = this.activity.openFileOutput(this.fileName, Activity.MODE_PRIVATE);
                    if (openFileOutput != null) {
                        openFileOutput.write(connect, 0, connect.length);
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    CommonHelpers.logError("[RequestRunnable] run, IOException");
                    // A failed write reports null as the result, but the status code is still
                    // delivered.
                    result = null;
                }
                finally {
                    if (openFileOutput != null) {
                        try {
                            openFileOutput.close();
                        }
                        catch (IOException ex2) {
                            ex2.printStackTrace();
                            CommonHelpers.logError("[RequestRunnable] run, IOException");
                        }
                    }
                }
            }
            else {
                try {
                    // The bytes are decoded as UTF-8 whatever charset the response declares.
                    result = new String(connect, "UTF-8");
                }
                catch (UnsupportedEncodingException ex3) {
                    ex3.printStackTrace();
                    CommonHelpers.logError("[RequestRunnable] run, UnsupportedEncodingException");
                    result = null;
                }
            }
        }
        this.statusCode = connection.responseCode;
        String headVersion = "";
        try {
            // After a redirect this is the last connection opened, so the header comes from the
            // final response.
            final URLConnection mHttpURLConnection = connection.httpURLConnection;
            if (mHttpURLConnection != null) {
                headVersion = mHttpURLConnection.getHeaderField("x-unipay-webversion");
            }
            if (!TextUtils.isEmpty(headVersion)) {
                CommonHelpers.logInfo("[RequestRunnable] headVersion : " + headVersion);
                this.headVersion = Integer.parseInt(headVersion);
            }
        }
        catch (Exception ex4) {
            // A non-numeric header such as "v2" makes parseInt throw, which resets the value to
            // -1.
            this.headVersion = -1;
            StringHelpers.appendAndLogError(ex4, new StringBuilder("[RequestRunnable] HeaderVersion Exception : "));
        }
        CommonHelpers.logInfo("[HttpConnectionUtil] disconnect");
        final HttpURLConnection httpURLConnection = connection.httpURLConnection;
        if (httpURLConnection != null) {
            // Disconnecting waits until here because the version header above is still read from
            // this connection.
            httpURLConnection.disconnect();
        }
        if (this.callback != null) {
            CommonHelpers.logInfo("[RequestRunnable] run, callback");
            // The callback receives the result and status code but not headVersion. Clearing the
            // field drops the reference once the result is delivered.
            this.callback.onResult(result, this.statusCode);
            this.callback = null;
        }
        else {
            // Handler delivery carries what, the result and headVersion; the status code is left
            // only in the statusCode field.
            final Message obtain = Message.obtain();
            obtain.what = this.messageType;
            obtain.obj = result;
            obtain.arg1 = this.headVersion;
            this.handler.sendMessage(obtain);
        }
    }
}
