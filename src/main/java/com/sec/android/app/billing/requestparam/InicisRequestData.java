/*
 * Serializes its string fields into an ampersand-joined key=value string through reflection. Each
 * field name, including its P_ prefix, is used as the key.
 */
package com.sec.android.app.billing.requestparam;

import java.lang.reflect.Field;

public class InicisRequestData {

	public String P_MID;
	public String P_OID;
	public String P_AMT;
	public String P_GOODS;
	public String P_UNAME;
	public String P_NOTI;
	public String P_NEXT_URL;
	public String P_RETURN_URL;
	public String P_CANCEL_URL;
	public String P_NOTI_URL;
	public String P_MOBILE;
	public String P_EMAIL;
	public String P_HPP_METHOD;
	public String P_RESERVED;
	public String P_OFFER_PERIOD;
	public String P_ONLY_CARDCODE;


	@Override
	public String toString() {
		StringBuilder data = new StringBuilder("");
		Class clazz = InicisRequestData.class;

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
			// The separator is added only once the builder already holds something, so skipped
			// null fields never leave a leading or doubled "&". For example, P_MID "X" and P_AMT
			// "500" give "P_MID=X&P_AMT=500", though reflection does not fix the order.
			if (data.length() > 0)
				data.append("&");
			data.append(key).append("=").append(value);
		}
		return data.toString();
	}
}
