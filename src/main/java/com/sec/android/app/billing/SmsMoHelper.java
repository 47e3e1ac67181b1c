/*
 * Sends one text message and reports its sent status. send() registers a receiver for ACTION_SENT,
 * attaches a matching PendingIntent to the send, and relays the result code to the listener.
 * setDeliveryListener must be called before send(), because every path calls the listener without
 * checking for null.
 */
package com.sec.android.app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * Sends a carrier payment's text message (mobile-originated billing): to the destination address
 * through the service centre (null: the default one), and tells the listener whether the network
 * took it.
 */
public class SmsMoHelper
{
	/**
	 * The receiver is not exported and the intent is aimed at the app's own package, so only this
	 * app's sent broadcast reaches it.
	 */
	static final String ACTION_SENT = "com.sec.android.app.billing.SMS_MO_SENT";

	public interface DeliveryListener
	{
		void onDelivered();

		void onFailed();
	}

	private final Activity activity;
	private final String destination;
	private final String serviceCenter;
	private final String text;
	private DeliveryListener listener;

	public SmsMoHelper(Activity activity, String destination, String serviceCenter, String text)
	{
		this.activity = activity;
		this.destination = destination;
		this.serviceCenter = serviceCenter;
		this.text = text;
	}

	public void setDeliveryListener(DeliveryListener listener)
	{
		this.listener = listener;
	}

	public void send()
	{
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Unregistering first makes each receiver handle a single answer.
				context.unregisterReceiver(this);
				// SmsManager sets RESULT_OK when the network accepted the message; any other code,
				// such as radio off or a generic failure, counts as a failure.
				if (getResultCode() == Activity.RESULT_OK)
				{
					listener.onDelivered();
				}
				else
				{
					listener.onFailed();
				}
			}
		};
		// The receiver is registered before sending so that an early answer is not missed.
		activity.registerReceiver(receiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
		PendingIntent sent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SENT).setPackage(activity.getPackageName()),
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		try
		{
			// The delivery intent is null, so only acceptance by the network is reported;
			// onDelivered means sent, not received by the recipient.
			activity.getSystemService(SmsManager.class).sendTextMessage(destination, serviceCenter, text, sent, null);
		}
		catch (RuntimeException e)
		{
			BillingLogger.error("SmsMoHelper : " + e);
			// After an exception no sent broadcast will come, so the receiver is removed here and
			// the failure is reported directly.
			activity.unregisterReceiver(receiver);
			listener.onFailed();
		}
	}
}
