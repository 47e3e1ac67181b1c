package com.sec.android.app.billing.util;

import com.sec.android.app.billing.requestparam.PengTaiRequest;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The older payment flow's request texts: a request object as the JSON the payment page reads,
 * values in URL form.
 */
public final class PaymentRequestBuilder
{
	private PaymentRequestBuilder()
	{
	}

	public static String toJson(Object request)
	{
		return CommonUtil.convertObjectToString(request);
	}

	/**
	 * The value URL-encoded in UTF-8, a space as %20.
	 */
	public static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * name=value pairs of the object's members, each value encoded, joined with &amp;.
	 */
	public static String toQueryString(JSONObject json)
	{
		StringBuilder query = new StringBuilder();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			if (query.length() > 0)
			{
				query.append('&');
			}
			query.append(key).append('=').append(encode(json.optString(key)));
		}
		return query.toString();
	}

	/**
	 * The partner pay order's transdata value: the order's members as JSON, URL-encoded in UTF-8.
	 */
	public static String buildTransData(PengTaiRequest request)
	{
		return encode(toJson(request));
	}
}
