package com.sec.android.app.billing;

import android.os.Handler;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caches the resources a newly built payment page names (its relative script, style and image
 * addresses, under the server's /up-web/) as the app's files, then tells the screen's handler 41
 * to show the page, or 42 when a resource cannot be had.
 */
public class PaymentTask extends Thread
{
	private static final Pattern RESOURCE = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"':#?]+)[\"']");

	private final UnifiedPaymentMainActivity activity;
	private final String serverUrl;
	private final String buildDate;
	private final Handler handler;

	public PaymentTask(UnifiedPaymentMainActivity activity, String serverUrl, String buildDate, Handler handler)
	{
		this.activity = activity;
		this.serverUrl = serverUrl;
		this.buildDate = buildDate;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		String page = activity.htmlContent == null ? "" : activity.htmlContent;
		Matcher matcher = RESOURCE.matcher(page);
		while (matcher.find())
		{
			String path = matcher.group(1);
			PaymentHelper helper = new PaymentHelper(activity, 3);
			helper.setUrl(serverUrl + "/up-web/" + path.replaceFirst("^/?(up-web/)?", ""));
			byte[] data = helper.request(2);
			if (data == null || !PaymentUtils.saveFile(activity, path.replace('/', '_'), data))
			{
				BillingLogger.error("PaymentTask : " + path + " of page " + buildDate + " not cached");
				handler.sendEmptyMessage(42);
				return;
			}
		}
		handler.sendEmptyMessage(41);
	}
}
