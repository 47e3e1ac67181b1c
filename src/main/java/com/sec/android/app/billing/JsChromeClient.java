package com.sec.android.app.billing;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sec.android.app.billing.util.BillingLogger;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.payment.CallbackHelper;

/**
 * The chrome client of the older flow's pages. A page calls its screen's bridge the way the
 * app's pages do: prompt() with {"func": name, "param": [Base64 arguments]}; the bridge's
 * JavaScript method of that name and number of arguments runs, and the page gets its return value
 * Base64-encoded ("" for none). Any other prompt gets the platform's handling.
 */
public class JsChromeClient extends WebChromeClient
{
	private final Object bridge;

	public JsChromeClient(Object bridge)
	{
		this.bridge = bridge;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		CallbackHelper call = message != null && message.startsWith("{") ? CallbackHelper.parseFunctionCall(message) : null;
		if (call == null)
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		String name = (String) call.delegate;
		List<?> params = (List<?>) call.host;
		for (Method method : bridge.getClass().getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
					&& method.getParameterTypes().length == params.size())
			{
				try
				{
					method.setAccessible(true);
					Object answer = method.invoke(bridge, params.toArray());
					String text = answer == null ? "" : answer.toString();
					result.confirm(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				}
				catch (Exception e)
				{
					BillingLogger.error("JsChromeClient : " + name + " : " + e);
					result.cancel();
				}
				return true;
			}
		}
		BillingLogger.error("JsChromeClient : no bridge call " + name + " with " + params.size() + " arguments");
		result.cancel();
		return true;
	}
}
