package com.sec.android.app.billing.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sec.android.app.billing.common.NetworkUtil;

/**
 * The network switch of the carrier-billed payments: their authorisation must go over mobile data,
 * so Wi-Fi is turned off for it (changeNetwork) and back on after it (restoreNetwork).
 */
public final class NetworkHelper
{
	public enum NetworkChangePolicy
	{
		// put the network back as it was before the payment
		Not_Change_NetWork
	}

	// whether changeNetwork turned Wi-Fi off and it is still to be turned back on
	private static boolean wifiTurnedOff;

	private NetworkHelper()
	{
	}

	/**
	 * "1" when the active network is connected and of the given type (1 Wi-Fi, 0 mobile), else "0".
	 */
	public static String checkNetworkState(Context context, int networkType, int mode, boolean mccMncMissing)
	{
		return NetworkUtil.getNetworkState(context, networkType, mode, mccMncMissing);
	}

	/**
	 * After a failed carrier payment: true when the network had been switched for it, which is
	 * switched back now, so that the caller waits for the network before telling the page.
	 */
	public static boolean checkNetworkState(Context context, NetworkChangePolicy policy)
	{
		return restoreNetwork(context, policy);
	}

	/**
	 * The mobile network's state as checkNetworkState gives it ("1" connected, else "0").
	 */
	public static String getMobileData(Context context, int networkType, int mode, boolean mccMncMissing)
	{
		return checkNetworkState(context, networkType, mode, mccMncMissing);
	}

	/**
	 * Turns Wi-Fi off so that the device falls back to mobile data; false when Wi-Fi is off already
	 * or may not be switched.
	 */
	public static synchronized boolean changeNetwork(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null || !wifi.isWifiEnabled())
		{
			return false;
		}
		wifiTurnedOff = wifi.setWifiEnabled(false);
		return wifiTurnedOff;
	}

	/**
	 * Turns Wi-Fi back on when changeNetwork turned it off; true when it did.
	 */
	public static synchronized boolean restoreNetwork(Context context, NetworkChangePolicy policy)
	{
		if (!wifiTurnedOff || policy != NetworkChangePolicy.Not_Change_NetWork)
		{
			return false;
		}
		wifiTurnedOff = false;
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.setWifiEnabled(true);
	}
}
