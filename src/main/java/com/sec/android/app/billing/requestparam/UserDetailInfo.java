/*
 * Fixed-shape address holder in which only the zip code and state vary; city, address and type get
 * constant values.
 */
package com.sec.android.app.billing.requestparam;

public class UserDetailInfo
{
  public String address;
  public String city;
  public String type;
  public String zipCode;
  public String state;

  public UserDetailInfo(String zipCode, String state)
  {
    this.state = state;
    this.city = "city";
    this.address = "address";
    this.type = "000";
    this.zipCode = zipCode;
    
  }
}
