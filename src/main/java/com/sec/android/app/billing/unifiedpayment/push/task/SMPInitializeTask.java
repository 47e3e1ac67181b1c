package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Intent;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * Only logs the SMP initialization outcome carried by the intent and takes no other action.
 */
public class SMPInitializeTask implements Runnable {
	private Intent mIntent;

	public SMPInitializeTask(Intent intent) {
		this.mIntent = intent;
	}

	@Override
	public void run() {
		BillingLogger.debug("[SMPInitializeTask]");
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
