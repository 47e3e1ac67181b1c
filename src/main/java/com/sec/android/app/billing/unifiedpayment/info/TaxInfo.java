/*
 * Plain value object grouping a request ID, a payment method mapping ID and a country with a
 * TaxDetailInfo built from the user's name and email; it is neither Parcelable nor annotated for
 * JSON binding.
 */
package com.sec.android.app.billing.unifiedpayment.info;

public class TaxInfo {
	private String requestID;
	private String paymentMethodMappingID;
	private String country;
	private TaxDetailInfo userDetailInfo;
	
	/**
	 * Name and email are not stored as fields here: they go only into the new TaxDetailInfo, which
	 * setUserDetailInfo can later replace outright.
	 */
	public TaxInfo(String paramRequestID, String paramPaymentMethodMappingID, String paramUserName, String paramUserEmail, String paramCountry) {
		super();
		
		requestID = paramRequestID;
		paymentMethodMappingID = paramPaymentMethodMappingID;
		country = paramCountry;
		userDetailInfo = new TaxDetailInfo(paramUserName, paramUserEmail);
	}
	
	public String getCountry() {
		return country;
	}
	public String getPaymentMethodMappingID() {
		return paymentMethodMappingID;
	}
	public String getRequestID() {
		return requestID;
	}
	public TaxDetailInfo getUserDetailInfo() {
		return userDetailInfo;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setPaymentMethodMappingID(String paymentMethodMappingID) {
		this.paymentMethodMappingID = paymentMethodMappingID;
	}
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
	public void setUserDetailInfo(TaxDetailInfo userDetailInfo) {
		this.userDetailInfo = userDetailInfo;
	}

	
}
