/*
 * Wraps an AlertDialog.Builder. Each setter passes its value straight to the builder and returns
 * this for chaining, and both buttons share buttonListener. The listener is read when a button is
 * clicked, so setListener may come before or after the button setters.
 */
package com.sec.android.app.billing.iap.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The update question: title, message, an OK and a Cancel button; the listener hears which button
 * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) was pressed.
 */
public class UpdateDialogBuilder
{
	public interface UpdateDialogListener
	{
		void onClick(int which);
	}

	private final AlertDialog.Builder builder;
	private UpdateDialogListener listener;

	private UpdateDialogBuilder(Activity activity)
	{
		builder = new AlertDialog.Builder(activity);
	}

	public static UpdateDialogBuilder create(Activity activity)
	{
		return new UpdateDialogBuilder(activity);
	}

	/**
	 * One listener serves both buttons, and which tells them apart. With no listener set, a click
	 * only closes the dialog.
	 */
	private final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (listener != null)
			{
				listener.onClick(which);
			}
		}
	};

	public UpdateDialogBuilder setPositiveText(String text)
	{
		builder.setPositiveButton(text, buttonListener);
		return this;
	}

	public UpdateDialogBuilder setNegativeText(String text)
	{
		builder.setNegativeButton(text, buttonListener);
		return this;
	}

	public UpdateDialogBuilder setTitle(String title)
	{
		builder.setTitle(title);
		return this;
	}

	public UpdateDialogBuilder setMessage(String message)
	{
		builder.setMessage(message);
		return this;
	}

	public UpdateDialogBuilder setCancelable(boolean cancelable)
	{
		builder.setCancelable(cancelable);
		return this;
	}

	public UpdateDialogBuilder setListener(UpdateDialogListener listener)
	{
		this.listener = listener;
		return this;
	}

	/**
	 * Each call builds and shows a new dialog from the current settings.
	 */
	public AlertDialog show()
	{
		return builder.show();
	}
}
