package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.smp.Smp;
import com.samsung.android.sdk.smp.SmpInitOptions;
import com.sec.android.app.billing.util.BillingLogger;

/**
 * Made with a context, it starts SMP for the app's SMP app id; SMP then broadcasts the outcome.
 * Made with that result intent, it only logs the outcome.
 */
public class SMPInitializeTask implements Runnable {
	/** The app's SMP app id, the one push registration reports as smp_aid. */
	private static final String SMP_APP_ID = "YOUR_SMP_APP_ID";

	private Intent mIntent;
	private Context mContext;

	public SMPInitializeTask(Intent intent) {
		this.mIntent = intent;
	}

	public SMPInitializeTask(Context context) {
		this.mContext = context;
	}

	@Override
	public void run() {
		BillingLogger.debug("[SMPInitializeTask]");
		if (this.mContext != null) {
			try {
				Smp.init(this.mContext, SMP_APP_ID, new SmpInitOptions());
			} catch (Exception e) {
				BillingLogger.debug("SMP init error : " + e.getMessage());
			}
			return;
		}
		Intent intent = this.mIntent;
		if (intent == null) {
			BillingLogger.debug("Intent is null");
			return;
		}
		// A missing extra reads as false, so it is logged as a failure.
		boolean booleanExtra = intent.getBooleanExtra("is_success", false);
		StringBuilder sb = new StringBuilder();
		sb.append("SMP init result : ");
		sb.append(booleanExtra);
		BillingLogger.debug(sb.toString());
		if (booleanExtra) {
			return;
		}
		StringBuilder sb3 = new StringBuilder();
		sb3.append("SMP init failed : ");
		sb3.append(this.mIntent.getStringExtra("error_code"));
		sb3.append(" ");
		sb3.append(this.mIntent.getStringExtra("error_message"));
		BillingLogger.debug(sb3.toString());
	}
}
