package com.sec.android.app.billing;

import android.app.Activity;
import android.os.Handler;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * The web view client of the payment page: tells the screen's handler 1 when a page starts, 2 when
 * it has loaded, 3 when it fails to load, and 37 (obj the page address) on a certificate error,
 * whose load is cancelled.
 */
public class PaymentCallbackHandler extends PaymentWebViewClient
{
	public PaymentCallbackHandler(Activity activity, Handler handler)
	{
		super(activity, handler, 1, 2);
	}

	/**
	 * The build date of the page being shown (only logged).
	 */
	public void setBuildDate(String buildDate)
	{
		BillingLogger.info("PaymentCallbackHandler : page build date " + buildDate);
	}

	public void setTabletMode(boolean tablet)
	{
		setTablet(tablet);
	}
}
