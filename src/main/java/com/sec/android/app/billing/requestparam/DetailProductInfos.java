/*
 * Describes one product line (amount, tax, pricing and period strings) for JSON binding and Parcel
 * transport. ProductInfo carries it as an element of its detailProductInfos array.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties ( ignoreUnknown  = true )
public class DetailProductInfos implements Parcelable {

	public String amount;
	public String pricingTypeCode;
	public String productID;
	public String productName;
	public String validityPeriod;
	public String subscriptionDate;
	public String tax;
	public String optional1;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public DetailProductInfos createFromParcel(Parcel in) {
			return DetailProductInfos.readFromParcel(in);
		}

		public DetailProductInfos[] newArray(int size) {
			return new DetailProductInfos[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	// The parcel order is amount, then optional1, then the other six in alphabetical order, not
	// declaration order. readFromParcel reads the same eight strings in the same sequence. Any
	// mismatch would shift every later value into the wrong field.
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(this.amount);
		dest.writeString(this.optional1);
		dest.writeString(this.pricingTypeCode);
		dest.writeString(this.productID);
		dest.writeString(this.productName);
		dest.writeString(this.subscriptionDate);
		dest.writeString(this.tax);
		dest.writeString(this.validityPeriod);
	}

	public static DetailProductInfos readFromParcel(Parcel in){
		DetailProductInfos m = new DetailProductInfos();
		m.amount = in.readString();
		m.optional1 = in.readString();
		m.pricingTypeCode = in.readString();
		m.productID = in.readString();
		m.productName = in.readString();
		m.subscriptionDate = in.readString();
		m.tax = in.readString();
		m.validityPeriod = in.readString();

		return m;

	}

}
