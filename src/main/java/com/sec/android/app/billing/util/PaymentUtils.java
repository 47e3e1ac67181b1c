package com.sec.android.app.billing.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers of the older payment flow's screens.
 */
public final class PaymentUtils
{
	private static final String PREFERENCES = "UnifiedPaymentPreferences";

	private PaymentUtils()
	{
	}

	/**
	 * Sizes the view to widthDp by heightDp, each kept within the screen.
	 */
	public static void resizeView(Context context, View view, int widthDp, int heightDp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = Math.min(Math.round(widthDp * metrics.density), metrics.widthPixels);
		params.height = Math.min(Math.round(heightDp * metrics.density), metrics.heightPixels);
		view.setLayoutParams(params);
	}

	/**
	 * The SIM's operator code: its MCC followed by its MNC.
	 */
	public static String getSimOperator(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	/**
	 * The payment server a tester set in the system property debug.billing.up_server (a host name),
	 * as https://host; "https://" alone when none is set.
	 */
	public static String getCustomServerUrl()
	{
		return "https://" + SemSystemProperties.get("debug.billing.up_server", "");
	}

	public static boolean isInstalledPackage(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean hasPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/**
	 * On a tablet (display type "T..."), the payment page is shown as a 590 by 590 dp window; a phone
	 * keeps the full screen. True when the window size was set. The orientation and the flag of a
	 * payment gateway page do not change the size.
	 */
	public static boolean applyWebViewLayout(Context context, WebView webView, String displayType, int orientation, boolean gatewayPage)
	{
		if (webView == null || displayType == null || !displayType.startsWith("T"))
		{
			return false;
		}
		resizeView(context, webView, 590, 590);
		return true;
	}

	public static void restoreWebViewLayout(Context context, WebView webView, String displayType, boolean gatewayPage)
	{
		if (webView != null)
		{
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			webView.setLayoutParams(params);
		}
	}

	/**
	 * Stores data as the app's private file name; false when it cannot be written.
	 */
	public static boolean saveFile(Context context, String name, byte[] data)
	{
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE))
		{
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			BillingLogger.error("PaymentUtils : saveFile() : " + e.getMessage());
			return false;
		}
	}

	/**
	 * The kind of payment server a cached page came from: the device's sales code, the region and
	 * the server address.
	 */
	public static String getServerType(String serverUrl, boolean isChina)
	{
		return SemSystemProperties.get("ro.csc.sales_code", "") + "|" + (isChina ? "CHN" : "GLOBAL") + "|" + serverUrl;
	}

	public static boolean isServerTypeChanged(String serverUrl, String savedServerType, boolean isChina)
	{
		return !getServerType(serverUrl, isChina).equals(savedServerType);
	}

	/**
	 * The flow's stored values, by number: 1 the cached page's build date, 2 its server type, 6 the
	 * language, country and service of the last card page, 8 and 9 whether a permission was asked,
	 * 11 the time of the last update check. "" when none is stored.
	 */
	public static String getPreference(Context context, int key)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("key" + key, "");
	}

	public static void setPreference(Context context, int key, String value)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("key" + key, value).apply();
	}
}
