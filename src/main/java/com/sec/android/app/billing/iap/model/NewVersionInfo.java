/*
 * An immutable value that the constructor fills once. Nothing is checked, so any String field may
 * be null; versionCode is a primitive int.
 */
package com.sec.android.app.billing.iap.model;

/**
 * The store's newest build of this app, as its download answer gives it.
 */
public class NewVersionInfo
{
	private final String productId;
	private final String downloadUri;
	private final int versionCode;
	private final String contentSize;
	private final String signature;

	/**
	 * Four of the five arguments are Strings, so passing them in the wrong order compiles
	 * unnoticed.
	 */
	public NewVersionInfo(String productId, String downloadUri, int versionCode, String contentSize, String signature)
	{
		this.productId = productId;
		this.downloadUri = downloadUri;
		this.versionCode = versionCode;
		this.contentSize = contentSize;
		this.signature = signature;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getDownloadUri()
	{
		return downloadUri;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public String getContentSize()
	{
		return contentSize;
	}

	public String getSignature()
	{
		return signature;
	}
}
