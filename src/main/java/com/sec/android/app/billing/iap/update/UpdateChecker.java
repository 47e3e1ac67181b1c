package com.sec.android.app.billing.iap.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.app.billing.iap.model.NewVersionInfo;
import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;
import com.sec.android.app.billing.iap.network.response.vo.TextResponse;
import com.sec.android.app.billing.update.UpdateManager;

import app.payment.util.PaymentUtil;

/**
 * Asks the store, off the main thread, whether a newer build of this app exists and, when it
 * does, where to download it; the listener hears the answer on the main thread.
 */
public class UpdateChecker
{
	public interface UpdateCheckListener
	{
		void onResult(boolean isNewVersionExist, NewVersionInfo newVersionInfo);
	}

	private final Context context;

	public UpdateChecker(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void check(final UpdateCheckListener listener)
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				final NewVersionInfo newVersion = findNewVersion();
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						listener.onResult(newVersion != null, newVersion);
					}
				});
			}
		}).start();
	}

	private NewVersionInfo findNewVersion()
	{
		String checkReply = UpdateManager.requestStore(context, "stubUpdateCheck");
		CodeResponse check = checkReply == null ? null : PaymentUtil.parseStubUpdateCheck(checkReply);
		// resultCode 2: a newer build can be downloaded
		if (check == null || !"2".equals(check.name))
		{
			return null;
		}
		String downloadReply = UpdateManager.requestStore(context, "stubDownload");
		TextResponse download = downloadReply == null ? null : PaymentUtil.parseStubDownload(downloadReply);
		if (download == null || download.value == null || download.value.isEmpty())
		{
			return null;
		}
		return new NewVersionInfo(download.name, download.value, download.statusCode, Long.toString(download.timestamp), download.message);
	}
}
