package com.sec.android.app.billing.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the app's own install receiver (IapReceiver) that a new build of the app was installed.
 */
public final class InstallNotifier
{
	private InstallNotifier()
	{
	}

	public static void notifyApkInstalled(Context context)
	{
		Intent intent = new Intent("samsungapps.receiver.intent.action.INSTALL_COMPLETE", Uri.parse("package:" + context.getPackageName()));
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
