/*
 * Wraps one HttpURLConnection for a request. setUrl parses the URL and opens the connection with
 * no proxy, giving lowercase https URLs a TlsSocketFactory. setHeader then adds request properties
 * to that connection, so setUrl must succeed before setHeader is called. The method, message,
 * errorMessage and responseCode fields are public state held next to the connection.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import androidx.appcompat.app.StringHelpers;

import org.slf4j.helpers.CommonHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpConnectionUtil {
    public URL url = null;
    public final String method;
    public HttpURLConnection httpURLConnection;
    public String message = null;
    public String errorMessage = null;
    public int responseCode = 0;

    public HttpConnectionUtil(String method) {
        this.method = method;
    }

    /**
     * Names and values are paired by index, so values must be at least as long as names.
     */
    public final void setHeader(String[] names, String[] values) {
        CommonHelpers.logInfo("[HttpConnectionUtil] setHeader");
        for (int i = 0; i < names.length; i++) {
            // httpURLConnection is null until setUrl succeeds, so calling this first throws
            // NullPointerException. Headers must also be set before the connection connects.
            this.httpURLConnection.setRequestProperty(names[i], values[i]);
        }
    }

    public final void setUrl(String str) {
        StringHelpers.logInfo("[HttpConnectionUtil] setUrl, url = ", str);
        try {
            this.url = new URL(str);
            if (str.startsWith("https://")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) this.url.openConnection(Proxy.NO_PROXY);
                this.httpURLConnection = httpsURLConnection;
                // If the TlsSocketFactory constructor throws, httpURLConnection already holds the
                // new connection with its default socket factory.
                httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory());
                return;
            }
            this.httpURLConnection = (HttpURLConnection) this.url.openConnection(Proxy.NO_PROXY);
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            str = "[HttpConnectionUtil] setUrl, MalformedURLException";
        } catch (IOException e2) {
            e2.printStackTrace();
            str = "[HttpConnectionUtil] setUrl, IOException";
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
            str = "[HttpConnectionUtil] setUrl, NoSuchAlgorithmException";
        } catch (KeyManagementException e4) {
            e4.printStackTrace();
            str = "[HttpConnectionUtil] setUrl, KeyManagementException";
        }
        // Failures are only logged, so callers learn of them only through the state of url and
        // httpURLConnection.
        CommonHelpers.logError(str);
    }
}
