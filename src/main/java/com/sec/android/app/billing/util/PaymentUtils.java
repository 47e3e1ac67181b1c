package com.sec.android.app.billing.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers of the older payment flow's screens.
 */
public final class PaymentUtils
{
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
}
