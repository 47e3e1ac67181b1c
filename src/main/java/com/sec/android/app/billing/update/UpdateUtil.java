package com.sec.android.app.billing.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.sec.android.app.billing.util.BillingLogger;

import java.io.File;

/**
 * Helpers of the self-update: the downloaded package file, whether this app may install itself,
 * and the result data the update handlers carry.
 */
public final class UpdateUtil
{
	public static final String RESULT_CODE = "RESULT_CODE";
	public static final String RESULT_MESSAGE = "RESULT_MESSAGE";

	private static final String DOWNLOAD_FILE_NAME = "billing_update.apk";

	private UpdateUtil()
	{
	}

	/**
	 * True for an app the user installed; a system app, updated or not, may install itself silently.
	 */
	public static boolean isUserApp(ApplicationInfo applicationInfo)
	{
		return (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
	}

	public static Bundle createResultData(int resultCode, String message)
	{
		Bundle data = new Bundle();
		data.putInt(RESULT_CODE, resultCode);
		data.putString(RESULT_MESSAGE, message);
		return data;
	}

	static File getDownloadFile(Context context)
	{
		return new File(context.getFilesDir(), DOWNLOAD_FILE_NAME);
	}

	public static void deleteDownloadFile(Context context)
	{
		File file = getDownloadFile(context);
		if (file.exists() && !file.delete())
		{
			BillingLogger.error("UpdateUtil : deleteDownloadFile() : " + file + " is not deleted.");
		}
	}
}
