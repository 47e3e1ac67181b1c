package com.sec.android.app.billing.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's active network.
 */
public final class NetworkUtil
{
	private NetworkUtil()
	{
	}

	/**
	 * "1" when the active network is connected and of the given type (ConnectivityManager.TYPE_WIFI
	 * 1, TYPE_MOBILE 0), else "0". The other two arguments do not change this check.
	 */
	public static String getNetworkState(Context context, int networkType, int mode, boolean mccMncMissing)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return active != null && active.isConnected() && active.getType() == networkType ? "1" : "0";
	}
}
