package com.samsung.android.sps.client.ui.webview;

import android.view.KeyEvent;
import android.webkit.WebView;

public interface SpsWebViewListener {

    /**
     * Event happened on WebView.
     *
     * @param event Key event from WebView.
     */
    void onKeyEvent(KeyEvent event);

    /**
     * WebView page load completed.
     *
     * @param webView WebView that page load finished.
     * @param url     Completed url.
     */
    void onPageFinished(WebView webView, String url);

    /**
     * WebView page load started.
     *
     * @param url Load started url.
     */
    void onPageStarted(String url);

    /**
     * Received error from WebView by Certificate pinning.
     * @param serverName Server name
     */
    void onPinningPrevented(String serverName);

    /**
     * Received error from WebView.
     * @param failUrl error url
     * @param errorCode error code
     */
    void onReceivedError(String failUrl, int errorCode);

    /**
     * Token is ready to return by user selecting card on the WebView.
     *
     * @param cardInfo card info has token and metadata
     */
    void onTokenReady(CardInfo cardInfo);
}
