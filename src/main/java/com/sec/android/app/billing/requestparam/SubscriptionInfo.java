package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The subscription part of a payment request; its fields are kept by the payment page and none is read here.
 * Unknown JSON keys are skipped when Jackson reads this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionInfo implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public SubscriptionInfo createFromParcel( Parcel parcel )
    {
      return SubscriptionInfo.readFromParcel( parcel );
    }

    public SubscriptionInfo[] newArray( int size )
    {
      return new SubscriptionInfo[size];
    }
  };

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  public static SubscriptionInfo readFromParcel( Parcel parcel )
  {
    SubscriptionInfo data = new SubscriptionInfo();
    return data;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel parcel, int flags )
  {
  }
}
