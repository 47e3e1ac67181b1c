/*
 * Plain request holder pairing a request ID and a payment method mapping ID with a UserDetailInfo
 * built from the country and state codes.
 */
package com.sec.android.app.billing.requestparam;

public class TaxInfo
{
  public String paymentMethodMappingID;
  public String requestID;
  public UserDetailInfo userDetailInfo;

  public TaxInfo( String requestID, String paymentMethodMappingID, String countryCode, String specificStateProvinceCode )
  {
	  this.requestID = requestID;
	  this.paymentMethodMappingID = paymentMethodMappingID;
    // countryCode is passed as UserDetailInfo's zipCode argument, and specificStateProvinceCode as
    // its state.
    this.userDetailInfo = new UserDetailInfo( countryCode, specificStateProvinceCode );
  }
}
