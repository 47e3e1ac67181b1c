package com.sec.android.app.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each account last confirmed its password, per country; a confirmation holds for a while, in
 * which the payment screens ask for none.
 */
public final class AccountVerifier
{
	// How long a confirmation holds is in no file: as the plainest reading, ten minutes.
	static final long VALIDITY_MS = 10 * 60 * 1000L;

	private static AccountVerifier instance;
	private final SharedPreferences preferences;

	private AccountVerifier(Context context)
	{
		preferences = context.getApplicationContext().getSharedPreferences("AccountVerifier", Context.MODE_PRIVATE);
	}

	public static synchronized AccountVerifier getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AccountVerifier(context);
		}
		return instance;
	}

	public void saveVerifiedTime(String userId, Long time, String country)
	{
		preferences.edit().putLong(userId + "|" + country, time).apply();
	}

	public boolean isSessionValid(String userId, String country)
	{
		long verified = preferences.getLong(userId + "|" + country, 0L);
		long now = System.currentTimeMillis();
		return verified > 0 && now >= verified && now - verified < VALIDITY_MS;
	}

	/**
	 * Whether the account's password was confirmed recently enough to skip asking again.
	 */
	public boolean verify(String userId, String country)
	{
		return isSessionValid(userId, country);
	}
}
