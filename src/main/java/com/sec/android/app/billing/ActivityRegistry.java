package com.sec.android.app.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The older payment flow's shared state: the screens that are open (each adds itself in onCreate
 * and removes itself when it finishes; BillingService finishes those left when it is destroyed)
 * and the version the flow reports to the payment server.
 */
public final class ActivityRegistry
{
	public static final List<Activity> activities = new ArrayList<Activity>();

	public static final String libraryVersion = "56843";
	public static final String clientVersion = libraryVersion;
	public static final String upVersion = libraryVersion;

	private ActivityRegistry()
	{
	}
}
