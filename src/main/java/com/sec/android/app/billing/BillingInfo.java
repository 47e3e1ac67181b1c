package com.sec.android.app.billing;

/**
 * The device pay app's payment as the payment page hands it over (wspPay) and as the pay sheet
 * updates it (billing address, tax). The page's payment amount is the sheet's amount and price,
 * and its hasToken the token flag the page is told back.
 */
public class BillingInfo
{
	private String requestId;
	private String mId;
	private String paymentAmount;
	private String mrc;
	private String hasToken;
	private String zipCode;
	private String stateCode;
	private String city;
	private String tax;
	private String taxRate;
	private String tokenUpdateFlag;
	private String paymentId;
	private String currencyCode;
	private String updatedAmount;
	private String updatedPaymentParam;
	private String taxInfoUrl;
	private String taxInfoBody;

	public String getRequestId() { return requestId; }
	public void setRequestId(String requestId) { this.requestId = requestId; }
	public String getMId() { return mId; }
	public void setMId(String mId) { this.mId = mId; }
	public void setPaymentAmount(String paymentAmount) { this.paymentAmount = paymentAmount; }
	public String getAmount() { return paymentAmount; }
	public String getPrice() { return paymentAmount; }
	public String getMrc() { return mrc; }
	public void setMrc(String mrc) { this.mrc = mrc; }
	public void setHasToken(String hasToken) { this.hasToken = hasToken; }
	public String getToken() { return hasToken; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public String getStateCode() { return stateCode; }
	public void setStateCode(String stateCode) { this.stateCode = stateCode; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getTax() { return tax; }
	public void setTax(String tax) { this.tax = tax; }
	public String getTaxRate() { return taxRate; }
	public String getTokenUpdateFlag() { return tokenUpdateFlag; }
	public String getPaymentId() { return paymentId; }
	public String getCurrencyCode() { return currencyCode; }
	public String getUpdatedAmount() { return updatedAmount; }
	public void setUpdatedPaymentParam(String updatedPaymentParam) { this.updatedPaymentParam = updatedPaymentParam; }
	public String getTaxInfoUrl() { return taxInfoUrl; }
	public String getTaxInfoBody() { return taxInfoBody; }
}
