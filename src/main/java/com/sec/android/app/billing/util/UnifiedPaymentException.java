package com.sec.android.app.billing.util;

/**
 * A request parameter of the older payment flow that fails validation; the message names the
 * field.
 */
public class UnifiedPaymentException extends Exception
{
	private UnifiedPaymentException(String message)
	{
		super(message);
	}

	public static UnifiedPaymentException create(String message)
	{
		return new UnifiedPaymentException(message);
	}
}
