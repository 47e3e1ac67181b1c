/*
 * Groups an order's currency, tax and total strings with an array of DetailProductInfos for JSON
 * binding and Parcel transport.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties ( ignoreUnknown  = true )
public class ProductInfo implements Parcelable {

	public String currency;
	public DetailProductInfos[] detailProductInfos;
	public String tax;
	public String taxIncluded;
	public String totalAmount;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public ProductInfo createFromParcel(Parcel in) {
			return ProductInfo.readFromParcel(in);
		}

		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(this.currency);
		dest.writeString(this.tax);
		dest.writeString(this.taxIncluded);
		dest.writeString(this.totalAmount);
		// The array is written after the four strings even though it is declared second.
		// writeParcelableArray also records each element's class name, so reading it back needs a
		// class loader.
		dest.writeParcelableArray(this.detailProductInfos, 0);
	}

	public static ProductInfo readFromParcel(Parcel in){
		ProductInfo m = new ProductInfo();
		m.currency = in.readString();
		m.tax = in.readString();
		m.taxIncluded = in.readString();
		m.totalAmount = in.readString();

		// readParcelableArray returns a plain Parcelable array, so each element is cast into a new
		// DetailProductInfos array. A null array stays null.
		Parcelable[] pa = in.readParcelableArray(DetailProductInfos.class.getClassLoader());
		if(pa != null) {
			m.detailProductInfos = new DetailProductInfos[pa.length];
			for(int i=0;i<pa.length;i++) {
				m.detailProductInfos[i] = (DetailProductInfos) pa[i];
			}
		}

		return m;

	}

}
