package com.fennetec.sdk.pay;

public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
