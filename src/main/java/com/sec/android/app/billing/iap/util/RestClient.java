/*
 * Wraps Apache HttpClient to send one request described by a URL, headers and either form
 * parameters or a raw string body. Callers add headers and params, or call setBody, and then call
 * send. send builds the request for the chosen method and passes it to executeRequest.
 * executeRequest runs it on a new client with 60-second timeouts and returns the raw HttpResponse.
 */
package com.sec.android.app.billing.iap.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class RestClient {
    /**
     * Params become the query string for GET and a form body for POST and PUT. DELETE sends none
     * of them. Headers are added to every method.
     */
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;

    private String body;
    private String url;
    private int statusCode = HttpURLConnection.HTTP_OK;
    private String responseMessage;
    private String errorMessage;

    public enum RequestMethod {
        POST, GET, PUT, DELETE
    }

    /**
     * The host argument is used as the complete request URL, with any GET query string appended to
     * it. Both lists start empty and the body starts as null.
     */
    public RestClient(String host) {
        params = null;
        headers = null;

        body = null;
        url = null;

        statusCode = HttpURLConnection.HTTP_OK;
        responseMessage = null;
        errorMessage = null;

        this.url = host;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();

        body = null;
    }

    /**
     * Each call builds a new DefaultHttpClient. The connection timeout and socket timeout, 60000
     * ms each, are set on the same params object that client was constructed with. On success the
     * client is left open so the caller can read the response entity.
     */
    private HttpResponse executeRequest(HttpUriRequest request, String url) throws Exception {
        HttpResponse httpResponse = null;
        final HttpParams httpParams = new BasicHttpParams();

        httpParams.setParameter( "http.protocol.version", HttpVersion.HTTP_1_1);

        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        // The two timeout catches must come before the IOException catch, because both timeout
        // types are IOException subclasses. Timeouts are rethrown with their own type, while
        // protocol and other I/O errors become a plain Exception with the same message. The
        // connection manager is shut down in each case.
        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            httpResponse = client.execute(request);
        } catch(SocketTimeoutException e){
            client.getConnectionManager().shutdown();
            throw new SocketTimeoutException(e.getMessage());
        } catch(ConnectTimeoutException e){
            client.getConnectionManager().shutdown();
            throw new ConnectTimeoutException(e.getMessage());
        } catch (ClientProtocolException e) {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return httpResponse;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Clearing params lets POST and PUT fall back to the raw body. Params added after this call
     * take precedence again, because send checks params first.
     */
    public void setBody(String body) {
        params.clear();
        this.body = body;
    }

    public HttpResponse send(RequestMethod method) throws Exception {
        HttpResponse response = null;

        switch (method) {
            case GET: {
                // The first pair follows the '?' directly, because the string's length is still 1
                // at that point. Later pairs are joined with '&'. Only values are URL-encoded as
                // UTF-8, not names. Example: a=1 and b="x y" give "?a=1&b=x+y".
                String combinedParams = "";
                if (!params.isEmpty()) {
                    combinedParams += "?";

                    for (NameValuePair p : params) {
                        String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                HttpGet request = new HttpGet(url + combinedParams);

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                response = executeRequest(request, url);
            }
            break;
            case POST: {
                HttpPost request = new HttpPost(url);

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                // When any param was added, it is sent form-encoded in UTF-8. Otherwise the string
                // from setBody is sent as a UTF-8 entity.
                if (!params.isEmpty()) {
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                } else {
                    request.setEntity(new StringEntity(body, HTTP.UTF_8));
                }

                response = executeRequest(request, url);
            }
            break;
            case PUT: {
                HttpPut request = new HttpPut(url);

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                // PUT chooses its entity by the same rule as POST.
                if (!params.isEmpty()) {
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                } else {
                    request.setEntity(new StringEntity(body, HTTP.UTF_8));
                }

                response = executeRequest(request, url);
            }
            break;
            case DELETE: {
                // DELETE carries only the URL and headers.
                HttpDelete request = new HttpDelete(url);

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                response = executeRequest(request, url);
            }
            break;
        }

        return response;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
