/*
 * Holds five endpoint URL strings. Jackson can fill them from JSON and skips unknown keys. The
 * object also travels between Android components as a Parcelable. writeToParcel and readFromParcel
 * share one fixed field order, and that order is the only format agreed between sender and
 * receiver.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties ( ignoreUnknown  = true )
public class BillingInterfaceURL implements Parcelable {

	public String addGiftCardnCouponURL;
	public String getGiftCardnCouponURL;
	public String getTaxInfoURL;
	public String notiPaymentResultURL;
	public String requestOrderURL;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public BillingInterfaceURL createFromParcel(Parcel in) {
			return BillingInterfaceURL.readFromParcel(in);
		}

		public BillingInterfaceURL[] newArray(int size) {
			return new BillingInterfaceURL[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	// A null field is written as a null string and read back as null. A new field has to go at the
	// same position in both this method and readFromParcel.
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(this.addGiftCardnCouponURL);
		dest.writeString(this.getGiftCardnCouponURL);
		dest.writeString(this.getTaxInfoURL);
		dest.writeString(this.notiPaymentResultURL);
		dest.writeString(this.requestOrderURL);
	}

	public static BillingInterfaceURL readFromParcel(Parcel in){
		BillingInterfaceURL m = new BillingInterfaceURL();
		m.addGiftCardnCouponURL = in.readString();
		m.getGiftCardnCouponURL = in.readString();
		m.getTaxInfoURL = in.readString();
		m.notiPaymentResultURL = in.readString();
		m.requestOrderURL = in.readString();

		return m;

	}

}
