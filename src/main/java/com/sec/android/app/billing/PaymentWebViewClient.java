package com.sec.android.app.billing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * The web view client of the card registration page: tells the screen's handler 22 when a page
 * starts, 21 when it has loaded, 3 when it fails to load, and 37 (obj the page address) on a
 * certificate error, whose load is cancelled. Given a base address (the gateway screen), it tells
 * the handler 11 when a gateway returns to the base's /up-web/kcc_cb.do and 12 for
 * /up-web/mrc_cb.do, obj the address's query, and does not load that address.
 */
public class PaymentWebViewClient extends WebViewClient
{
	static final int MSG_PAGE_ERROR = 3;
	static final int MSG_SSL_ERROR = 37;

	private final Activity activity;
	private final Handler handler;
	private final int pageStarted;
	private final int pageLoaded;
	private String serverUrl;
	private String baseUrl;
	private boolean tablet;
	private boolean autoLoad = true;

	public PaymentWebViewClient(Activity activity, Handler handler)
	{
		this(activity, handler, 22, 21);
	}

	/**
	 * A client that tells the handler the given codes when a page starts and when it has loaded.
	 */
	protected PaymentWebViewClient(Activity activity, Handler handler, int pageStarted, int pageLoaded)
	{
		this.activity = activity;
		this.handler = handler;
		this.pageStarted = pageStarted;
		this.pageLoaded = pageLoaded;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public void setTablet(boolean tablet)
	{
		this.tablet = tablet;
	}

	/**
	 * The gateway pages' base address: the app's server that their answers return to.
	 */
	public void setBaseUrl(String baseUrl)
	{
		this.serverUrl = baseUrl;
		this.baseUrl = baseUrl;
	}

	/**
	 * Whether the links a page follows load in the web view (true) or are held back.
	 */
	public void setAutoLoad(boolean autoLoad)
	{
		this.autoLoad = autoLoad;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		String address = url.split("\\?", 2)[0];
		int code = baseUrl == null ? 0 : address.equals(baseUrl + "/up-web/kcc_cb.do") ? 11
				: address.equals(baseUrl + "/up-web/mrc_cb.do") ? 12 : 0;
		if (code != 0)
		{
			handler.sendMessage(Message.obtain(handler, code, url.substring(address.length()).replaceFirst("^\\?", "")));
			return true;
		}
		return !autoLoad;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		handler.sendEmptyMessage(pageStarted);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		handler.sendEmptyMessage(pageLoaded);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		BillingLogger.error(getClass().getSimpleName() + " : " + errorCode + " " + description + " : " + failingUrl + " (server "
				+ serverUrl + (tablet ? ", tablet)" : ")"));
		if (!activity.isFinishing())
		{
			handler.sendEmptyMessage(MSG_PAGE_ERROR);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error)
	{
		sslErrorHandler.cancel();
		handler.sendMessage(Message.obtain(handler, MSG_SSL_ERROR, error.getUrl()));
	}
}
