/*
 * Builds a key=value query string from its public string fields using reflection. Field names
 * become keys as written, null fields are skipped, and values are appended without URL encoding.
 */
package com.sec.android.app.billing.requestparam;

import java.lang.reflect.Field;

public class InicisMRCRequestData {
	public String mid;
	public String goodname;
	public String price;
	public String buyername;
	public String period;
	public String orderid;
	public String returnurl;
	public String hashdata;
	public String merchantkey;
	public String timestamp;
	public String merchantreserved;
	public String type;
	public String d_samsungpay;

	@Override
	public String toString() {
		StringBuilder data = new StringBuilder("");
		Class clazz = InicisMRCRequestData.class;

		// getDeclaredFields promises no particular order, so the order of parameters can vary.
		// Every declared field must be a String, because the cast is not covered by the caught
		// exceptions. Example: with only mid "M1" and price "1000" set, the result is
		// "mid=M1&price=1000" in some order.
		for (Field field : clazz.getDeclaredFields()) {
			field.setAccessible(true);
			String key = field.getName();
			String value = null;
			try {
				value = (String) field.get(this);
				if (value == null)
					continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			if (data.length() > 0)
				data.append("&");
			data.append(key).append("=").append(value);
		}
		// The query string carries merchantkey and hashdata, so it is not logged
		return data.toString();
	}
}
