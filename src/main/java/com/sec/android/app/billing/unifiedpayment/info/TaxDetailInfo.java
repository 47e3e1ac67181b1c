package com.sec.android.app.billing.unifiedpayment.info;

/**
 * The user details a TaxInfo carries.
 */
public class TaxDetailInfo {
	private String userName;
	private String userEmail;

	public TaxDetailInfo(String paramUserName, String paramUserEmail) {
		userName = paramUserName;
		userEmail = paramUserEmail;
	}

}
