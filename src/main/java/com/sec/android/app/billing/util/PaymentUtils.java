package com.sec.android.app.billing.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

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

	/**
	 * The payment type of the flow's action: 1 for PAYMENT, 2 for CREDIT_CARD, 0 for any other.
	 */
	public static int getBillingType(String action)
	{
		return "PAYMENT".equals(action) ? 1 : "CREDIT_CARD".equals(action) ? 2 : 0;
	}

	/**
	 * The lowest flag set in the mask (the page asks several values by one mask, handled one flag
	 * at a time); -1 when none is set.
	 */
	public static int getLowestType(int mask)
	{
		return mask > 0 ? Integer.lowestOneBit(mask) : -1;
	}

	/**
	 * Whether the address a payment gateway's page gave may be opened for that gateway. Which host
	 * each gateway type serves from is in no file, so every type is held to the one rule the
	 * callers need: a well-formed https address with a host.
	 */
	public static boolean checkPgUrl(int pgType, String url)
	{
		try
		{
			Uri uri = Uri.parse(url);
			return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The user's name for a gateway: the part of the e-mail address before '@', or the whole text
	 * when it has none; "" for null.
	 */
	public static String getUserName(String email)
	{
		if (email == null)
		{
			return "";
		}
		int at = email.indexOf('@');
		return at < 0 ? email : email.substring(0, at);
	}

	public static boolean isValidEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The goods name a gateway shows: the first product's name, with " (+n)" for the n other
	 * products of the order.
	 */
	public static String makeGoodsName(String productName, int count)
	{
		String name = productName == null ? "" : productName;
		return count > 1 ? name + " (+" + (count - 1) + ")" : name;
	}

	/**
	 * The gateway request's hash: the SHA-256 digest of the joined values in lower-case hex (the
	 * gateway's own hash rule is in no file; this is the plainest digest of its name).
	 */
	public static String makeHashData(String data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The value that a carrier gateway's answer gives for the name, written as name=value among
	 * lines or &amp;-joined pairs, or as a JSON member; "" when it gives none.
	 */
	public static String parseAuthResult(String name, String answer)
	{
		if (answer == null)
		{
			return "";
		}
		try
		{
			return new JSONObject(answer).optString(name, "");
		}
		catch (JSONException e)
		{
			for (String pair : answer.split("[&\\r\\n]"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equals(name))
				{
					return pair.substring(eq + 1).trim();
				}
			}
			return "";
		}
	}

	/**
	 * The device's phone number (kind 4, the only one asked), "" when unknown or not allowed; never
	 * null.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getPhoneInfo(Context context, int kind)
	{
		try
		{
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * A device value the page asks by its flag. What each flag names is in no file: as the plainest
	 * reading, 16 the model, 32 the SIM's operator code, 64 the OS version.
	 */
	public static String getDeviceInfo(Context context, int kind)
	{
		switch (kind)
		{
			case 16:
				return Build.MODEL;
			case 32:
				return getSimOperator(context);
			case 64:
				return Build.VERSION.RELEASE;
			default:
				return "";
		}
	}

	/**
	 * More about the device for the page (flag 256); what it holds is in no file: as the plainest
	 * reading, the language tag of the device's locale.
	 */
	public static String getAdditionalInfo()
	{
		return Locale.getDefault().toLanguageTag();
	}

	/**
	 * Whether the device is on a Chinese network: its SIM's MCC is 460 or 461.
	 */
	public static boolean isChinaDevice(Context context)
	{
		String operator = getSimOperator(context);
		return operator != null && (operator.startsWith("460") || operator.startsWith("461"));
	}

	/**
	 * A new id for a store request.
	 */
	public static String generateStoreRequestId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * The build date the payment page names in its content ("buildDate" followed by a quoted or
	 * '='/':' value); null when it names none.
	 */
	public static String getBuildDate(String html)
	{
		if (html == null)
		{
			return null;
		}
		Matcher matcher = BUILD_DATE.matcher(html);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static final Pattern BUILD_DATE = Pattern.compile("buildDate[\"']?\\s*[=:]\\s*[\"']?([^\"'\\s<>]+)");

	/**
	 * The request's parameters for the log, each value masked.
	 */
	public static String maskParams(String params)
	{
		return params == null ? null : params.replaceAll("=[^&]*", "=***");
	}
}
