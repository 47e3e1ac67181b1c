package com.sec.android.app.billing.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request of the older payment flow to the payment server: a POST of the body (a GET when
 * there is none) with the set headers; the answer's bytes, or null.
 */
public class PaymentHelper
{
	private static final int TIMEOUT_MILLIS = 30000;

	private final int requestType;
	private String url;
	private String body;
	private String[] headerNames = new String[0];
	private String[] headerValues = new String[0];
	private HttpURLConnection connection;

	/**
	 * requestType names the request in the log: 1 the payment page, 2 the card page, 7 the tax
	 * retrieval.
	 */
	public PaymentHelper(Context context, int requestType)
	{
		this.requestType = requestType;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setHeaders(String[] names, String[] values)
	{
		headerNames = names;
		headerValues = values;
	}

	/**
	 * Sends the request, up to attempts times while it fails; the answer's body when the server
	 * answers 200, else null.
	 */
	public byte[] request(int attempts)
	{
		for (int attempt = 1; attempt <= attempts; attempt++)
		{
			try
			{
				return send();
			}
			catch (IOException e)
			{
				BillingLogger.error("PaymentHelper : request type " + requestType + " attempt " + attempt + " : " + e.getMessage());
			}
			finally
			{
				close();
			}
		}
		return null;
	}

	private byte[] send() throws IOException
	{
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		for (int i = 0; i < headerNames.length && i < headerValues.length; i++)
		{
			connection.setRequestProperty(headerNames[i], headerValues[i]);
		}
		if (body != null)
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(body.getBytes("UTF-8"));
			}
		}
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
		{
			throw new IOException("HTTP " + status);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream())
		{
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; )
			{
				reply.write(buffer, 0, read);
			}
		}
		return reply.toByteArray();
	}

	public void close()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}
}
