package com.sec.android.app.billing.iap.util;

/**
 * Reads the size of a store asset, which the store answers as text.
 */
public final class AssetReader
{
	private AssetReader()
	{
	}

	/**
	 * The size in bytes, or 0 when the text is not a number.
	 */
	public static long parse(String size)
	{
		try
		{
			return Long.parseLong(size.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}
