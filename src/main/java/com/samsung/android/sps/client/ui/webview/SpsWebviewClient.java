package com.samsung.android.sps.client.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

/**
 * SpsWebviewClient loads main-frame requests over a pinned SSL context, reports page load events
 * and extracts the card token from the registration success url
 **/
public class SpsWebviewClient extends WebViewClient {
    private static final String TAG = "SpsWebviewClient";

    private Context mContext;
    private SSLContext mSslContext;
    private SpsWebViewListener mListener;

    private String mCurrentWebUrl = null;
    private final String TOKEN_KEY = "token";
    private final String PAN_KEY = "PAN";
    private final String CVV_KEY = "CVV";
    private final String ENABLE_SAVE_TO_PAY_KEY = "enableSave2Pay";
    private final String URL_SUFFIX_KEY = "internal/card-registration/success";

    // Set once a page has finished loading
    private boolean mPageLoadFinished = false;


    /**
     * SpsWebviewClient constructor
     *
     * @param context     {@link Context}
     * @param listener    {@link SpsWebViewListener}
     * @param keyManagers Array of {@link KeyManager}
     */
    public SpsWebviewClient(Context context, SpsWebViewListener listener, KeyManager[] keyManagers) throws Exception {
        this.mContext = context;
        this.mListener = listener;

        if (!prepareSslPinning(keyManagers)) {
            throw new Exception("Cannot create webview");
        }
    }

    /**
     * @param context     {@link Context}
     * @param keyManagers Array of {@link KeyManager}
     * @return an instance of {@link SSLContext}
     * <p/>
     * createSSLContext creates an {@link SSLContext} trusting
     * the server certificates from the server.bks asset
     */
    private static SSLContext createSSLContext(Context context, KeyManager[] keyManagers) {
        SSLContext sslContext = null;
        try (InputStream is = context.getAssets().open("server.bks")) {
            KeyStore ks = KeyStore.getInstance("BKS");

            if (ks != null) {
                ks.load(is, null);
                String defaultTrustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultTrustManagerAlgorithm);
                trustManagerFactory.init(ks);

                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
                Log.d(TAG, "SSL Context initialization done!");
            } else {
                return null;
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage(), exception);
            Log.e(TAG, "SSL Context initialization failure");
        }

        return sslContext;
    }

    /**
     * @param webView Webview
     * @param url     Url of the network call
     * @return a boolean result
     * <p>
     * Reports the card token for the registration success url, otherwise loads the url
     */
    private boolean handleUrl(WebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (mCurrentWebUrl == null || !mCurrentWebUrl.equals(url)) {
                if (mListener != null && !TextUtils.isEmpty(url) && url.contains(URL_SUFFIX_KEY) && url.contains(TOKEN_KEY)) {
                    try {
                        final Uri uri = Uri.parse(url);
                        final String token = uri.getQueryParameter(TOKEN_KEY);
                        final String pan = uri.getQueryParameter(PAN_KEY);
                        final String cvv = uri.getQueryParameter(CVV_KEY);
                        String enableSave2Pay = uri.getQueryParameter(ENABLE_SAVE_TO_PAY_KEY);

                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(enableSave2Pay)) {
                            CardInfo cardInfo = new CardInfo();
                            cardInfo.setToken(token);
                            cardInfo.setPan(pan);
                            cardInfo.setCvv(cvv);
                            if (new String(Base64.decode(enableSave2Pay, Base64.DEFAULT)).equalsIgnoreCase("false")) {
                                cardInfo.setEnableSave2Pay(false);
                            } else {
                                cardInfo.setEnableSave2Pay(true);
                            }
                            mListener.onTokenReady(cardInfo);
                            return true;
                        }
                    } catch (Exception exception) {
                        Log.e(TAG, "handleUrl: Exception while trying to parse Url : " + exception);
                        exception.printStackTrace();
                    }
                }

                webView.loadUrl(url);
                mCurrentWebUrl = url;

                return true;
            }
        } else {
            throw new InvalidParameterException("WebView or Url is null.");
        }

        return false;
    }

    /**
     * @param type      Throwable class to look for
     * @param throwable Throwable whose cause chain is checked
     * @return boolean result {true or false}
     * <p>
     * Checks whether the throwable or any of its causes is of the given type
     */
    public static boolean isCause(Class<? extends Throwable> type, Throwable throwable) {
        return type.isInstance(throwable) || (throwable != null && isCause(type, throwable.getCause()));
    }

    private boolean prepareSslPinning(KeyManager[] keyManagers) {
        mSslContext = createSSLContext(mContext, keyManagers);
        return (mSslContext != null);
    }

    /**
     *
     * @param webView WebView the request is for, which receives a failure report
     * @param url URL of the requested resource
     * @param method  HTTP request method
     * @param headers HTTP request headers mapping names to values
     * @return {@link WebResourceResponse}
     * <p>
     * Processes every request with their corresponding headers to fetch resources from corresponding url
     */
    private WebResourceResponse processRequest(WebView webView, Uri url, String method, Map<String, String> headers) {
        String urlString = url.toString();
        Log.d(TAG, method + ": " + urlString);

        try {
            URL urlBase = new URL(urlString);
            HttpsURLConnection connection = (HttpsURLConnection) urlBase.openConnection();

            if (method != null) {
                connection.setRequestMethod(method);
            }

            if (headers != null) {
                for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                    connection.addRequestProperty(stringStringEntry.getKey(),
                            stringStringEntry.getValue());
                }
            }

            connection.setSSLSocketFactory(mSslContext.getSocketFactory());
            InputStream is = connection.getInputStream();

            String mime = connection.getContentType();
            String encoding = connection.getContentEncoding();

            if (mime != null) {
                if (mime.contains(";")) {
                    mime = mime.split(";")[0].trim();
                }

                Log.d(TAG, "Mime: " + mime);
                return new WebResourceResponse(mime, encoding, is);
            }
            is.close();
            connection.disconnect();
        } catch (SSLHandshakeException sslHandshakeException) {
            if (isCause(CertPathValidatorException.class, sslHandshakeException)) {
                mListener.onPinningPrevented(url.getHost());
            }

            Log.d(TAG, String.valueOf(sslHandshakeException.getLocalizedMessage()));
            postReceivedError(webView, urlString, ERROR_FAILED_SSL_HANDSHAKE);
        } catch (Exception exception) {
            Log.d(TAG, String.valueOf(exception.getLocalizedMessage()));
            postReceivedError(webView, urlString, ERROR_UNKNOWN);
        }

        return new WebResourceResponse(null, null, null);
    }

    /**
     * Reports a failed main-frame request to the listener on the WebView's thread, as
     * onReceivedError would, since requests are fetched on a WebView worker thread. A WebView no
     * longer attached to its window does not deliver it.
     */
    private void postReceivedError(WebView webView, String url, int errorCode) {
        if (mListener != null) {
            webView.post(() -> mListener.onReceivedError(url, errorCode));
        }
    }

    /**
     * @param webView WebView
     * @param url     Url of the network call
     * <p>
     * Notifies the listener that the page has finished loading
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.d(TAG, "page loading is done");
        if (mListener != null) {
            mListener.onPageFinished(webView, url);
        }
        super.onPageFinished(webView, url);
        mPageLoadFinished = true;
    }

    /**
     * @param webView WebView
     * @param url     Url of the network call
     * @param favicon Bitmap
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted()");
        if (mListener != null) {
            mListener.onPageStarted(url);
        }

        super.onPageStarted(webView, url, favicon);
    }

    /**
     * @param view    WebView
     * @param request WebResourceRequest
     * @param error   WebResourceError
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        Log.e(TAG, "onReceivedError " + error.getErrorCode());

        if (mListener != null) {
            mListener.onReceivedError(request.getUrl().toString(), error.getErrorCode());
        }

        super.onReceivedError(view, request, error);
    }

    /**
     * @param webView WebView
     * @param event   KeyEvent
     *                Forwards unhandled key events to the listener
     */
    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent event) {
        if (mListener != null && event != null) {
            Log.d(TAG, "onUnhandledKeyEvent()" + event.getKeyCode());
            mListener.onKeyEvent(event);
        }
    }

    /**
     * @param webView WebView
     * @param request WebResourceRequest
     * @return WebResourceResponse
     * <p>
     * Fetches main-frame requests over the pinned SSL context
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (request.isForMainFrame()) {
            return processRequest(webView, request.getUrl(), request.getMethod(), request.getRequestHeaders());
        } else {
            return null;
        }
    }

    /**
     * @param webView WebView
     * @param request WebResourceRequest
     * @return a boolean result {true or false}
     * <p>
     * Checks for the url request to redirect it to corresponding web resources
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (request == null) {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        String url = request.getUrl().toString();

        try {
            return handleUrl(webView, url);
        } catch (Exception exception) {
            exception.printStackTrace();
            return super.shouldOverrideUrlLoading(webView, request);
        }
    }

}
