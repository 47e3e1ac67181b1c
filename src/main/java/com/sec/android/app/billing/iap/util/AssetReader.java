package com.sec.android.app.billing.iap.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the size of a store asset, which the store answers as text, and the app's own text assets.
 */
public final class AssetReader
{
	private AssetReader()
	{
	}

	/**
	 * The asset's text in UTF-8, or null when the app has no such asset.
	 */
	public static String readAsset(Context context, String name)
	{
		try (InputStream in = context.getAssets().open(name))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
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
