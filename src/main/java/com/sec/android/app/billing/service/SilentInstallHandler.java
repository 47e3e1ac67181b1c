package com.sec.android.app.billing.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.app.billing.update.UpdateManager;
import com.sec.android.app.billing.update.UpdateUtil;
import com.sec.android.app.billing.util.BillingLogger;

/**
 * SilentInstallService's answers from UpdateManager: a newer build is downloaded, then installed;
 * once installed the app is told (InstallNotifier), and the downloaded file is removed then or on
 * an error.
 */
public class SilentInstallHandler extends Handler
{
	private final SilentInstallService service;

	public SilentInstallHandler(SilentInstallService service)
	{
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg)
	{
		BillingLogger.debug("SilentInstallHandler : what = " + msg.what);
		switch (msg.what)
		{
		case UpdateManager.MSG_UPDATE_AVAILABLE:
			service.downloadFromSamsungAppsServer();
			break;
		case UpdateManager.MSG_DOWNLOADED:
			service.installUPClient((String) msg.obj);
			break;
		case UpdateManager.MSG_INSTALLED:
			service.notifyAPKInstalled();
			service.deleteDownloadFile();
			break;
		case UpdateManager.MSG_ERROR:
			BillingLogger.error("SilentInstallHandler : " + msg.getData().getString(UpdateUtil.RESULT_MESSAGE));
			service.deleteDownloadFile();
			break;
		}
	}
}
