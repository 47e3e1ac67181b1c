package com.sec.android.app.billing.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.app.billing.util.BillingLogger;

import java.lang.ref.WeakReference;

/**
 * UpdateActivity's answers from UpdateManager: a downloaded build is installed; an installed one
 * ends the screen with 1 (installed); an error (305) with 3 and the error's code and message.
 */
public class UpdateHandler extends Handler
{
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_ERROR = 3;

	private final WeakReference<UpdateActivity> activityRef;

	public UpdateHandler(UpdateActivity activity)
	{
		super(Looper.getMainLooper());
		activityRef = new WeakReference<UpdateActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg)
	{
		UpdateActivity activity = activityRef.get();
		BillingLogger.debug("UpdateHandler : what = " + msg.what);
		if (activity == null)
		{
			return;
		}
		switch (msg.what)
		{
		case UpdateManager.MSG_DOWNLOADED:
			activity.installUPClient((String) msg.obj);
			break;
		case UpdateManager.MSG_INSTALLED:
			activity.deleteDownloadFile();
			activity.setResult(RESULT_SUCCESS);
			activity.finish();
			break;
		case UpdateManager.MSG_ERROR:
			activity.deleteDownloadFile();
			activity.setResult(RESULT_ERROR, new Intent().putExtras(msg.getData()));
			activity.finish();
			break;
		}
	}
}
