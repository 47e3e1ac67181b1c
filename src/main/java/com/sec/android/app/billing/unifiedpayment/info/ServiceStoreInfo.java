/*
 * Holds the selling store's country, its BillingInterfaceURL and upc_storeName. Jackson fills it
 * from JSON through the setters; getUpc_storeName and setUpc_storeName map to the JSON property
 * upc_storeName. It is passed between components as a Parcelable. The parcel order is string,
 * nested Parcelable, string, and the constructor must read them back in that order.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The store that sells: its country and the URLs of its billing server.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceStoreInfo implements Parcelable {
	private String country;
	private BillingInterfaceURL billingInterfaceURL;
	private String upc_storeName;

	public ServiceStoreInfo() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ServiceStoreInfo createFromParcel(Parcel in) {
			return new ServiceStoreInfo(in);
		}

		public ServiceStoreInfo[] newArray(int size) {
			return new ServiceStoreInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public ServiceStoreInfo(Parcel in) {
		country = in.readString();
		// readParcelable needs a class loader that can find BillingInterfaceURL's CREATOR from the
		// class name stored in the parcel. A null object written by writeParcelable comes back as
		// null.
		billingInterfaceURL = in.readParcelable(BillingInterfaceURL.class.getClassLoader());
		upc_storeName = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(country);
		// Writes the nested object's class name before its content, which is how readParcelable
		// later finds the matching CREATOR.
		out.writeParcelable(billingInterfaceURL, flags);
		out.writeString(upc_storeName);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public BillingInterfaceURL getBillingInterfaceURL() {
		return billingInterfaceURL;
	}

	public void setBillingInterfaceURL(BillingInterfaceURL billingInterfaceURL) {
		this.billingInterfaceURL = billingInterfaceURL;
	}

	public String getUpc_storeName() {
		return upc_storeName;
	}

	public void setUpc_storeName(String upc_storeName) {
		this.upc_storeName = upc_storeName;
	}
}
