package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The payment terms of a payment request: payment type, subscription and free-trial periods, the payment methods to leave out, the confirm-password flag and the recent payment.
 * Unknown JSON keys are skipped when Jackson reads this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfo implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public PaymentInfo createFromParcel( Parcel parcel )
    {
      return PaymentInfo.readFromParcel( parcel );
    }

    public PaymentInfo[] newArray( int size )
    {
      return new PaymentInfo[size];
    }
  };
  public String confirmPasswordYN;
  public String recentPayment;
  public String paymentType;
  public String subscriptionStartDate;
  public String subscriptionPeriod;
  public String subscriptionPeriodType;
  public String freeTrialPeriod;
  public String freeTrialPeriodType;
  public String exceptionPaymentMethods;

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  public static PaymentInfo readFromParcel( Parcel parcel )
  {
    PaymentInfo data = new PaymentInfo();
    data.confirmPasswordYN = parcel.readString();
    data.recentPayment = parcel.readString();
    data.paymentType = parcel.readString();
    data.subscriptionStartDate = parcel.readString();
    data.subscriptionPeriod = parcel.readString();
    data.subscriptionPeriodType = parcel.readString();
    data.freeTrialPeriod = parcel.readString();
    data.freeTrialPeriodType = parcel.readString();
    data.exceptionPaymentMethods = parcel.readString();
    return data;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel parcel, int flags )
  {
    parcel.writeString( this.confirmPasswordYN );
    parcel.writeString( this.recentPayment );
    parcel.writeString( this.paymentType );
    parcel.writeString( this.subscriptionStartDate );
    parcel.writeString( this.subscriptionPeriod );
    parcel.writeString( this.subscriptionPeriodType );
    parcel.writeString( this.freeTrialPeriod );
    parcel.writeString( this.freeTrialPeriodType );
    parcel.writeString( this.exceptionPaymentMethods );
  }
}
