package com.sec.android.app.billing;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentHelper;

/**
 * After a paid order whose card was captured: calls the card capture's address on a worker thread,
 * then tells the screen whether the call came through (onCardCaptureCompleted).
 */
public class PaymentWebLauncher
{
	public PaymentWebLauncher(final UnifiedPaymentMainActivity activity, final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean done = false;
				try
				{
					PaymentHelper helper = new PaymentHelper(activity, 4);
					helper.setUrl(url);
					done = helper.request(1) != null;
				}
				catch (RuntimeException e)
				{
					BillingLogger.error("PaymentWebLauncher : " + e);
				}
				final boolean result = done;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						activity.onCardCaptureCompleted(result);
					}
				});
			}
		}).start();
	}
}
