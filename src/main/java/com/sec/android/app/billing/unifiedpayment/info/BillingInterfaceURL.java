/*
 * Carries three URL strings between JSON and Android parcels. The no-argument constructor and the
 * setters let Jackson build it from JSON, and the Parcel constructor with writeToParcel moves it
 * between components one field at a time in a fixed order. The getters and setters only store and
 * return the strings and check nothing.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The store server's URLs the payment page calls: tax lookup, order request and payment-result notice.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillingInterfaceURL implements Parcelable {
	/**
	 * Jackson names this property from the getter getGetTaxInfoURL, so the JSON key is
	 * getTaxInfoURL, prefix included.
	 */
	private String getTaxInfoURL;
	private String requestOrderURL;
	private String notiPaymentResultURL;

	public BillingInterfaceURL() {
	}

	/**
	 * Rebuilds an instance from a parcel when a reader such as Parcel.readParcelable asks for one;
	 * newArray gives an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BillingInterfaceURL createFromParcel(Parcel in) {
			return new BillingInterfaceURL(in);
		}

		public BillingInterfaceURL[] newArray(int size) {
			return new BillingInterfaceURL[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public BillingInterfaceURL(Parcel in) {
		getTaxInfoURL = in.readString();
		requestOrderURL = in.readString();
		notiPaymentResultURL = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getTaxInfoURL);
		out.writeString(requestOrderURL);
		out.writeString(notiPaymentResultURL);
	}

	public String getGetTaxInfoURL() {
		return getTaxInfoURL;
	}

	public void setGetTaxInfoURL(String getTaxInfoURL) {
		this.getTaxInfoURL = getTaxInfoURL;
	}

	public String getRequestOrderURL() {
		return requestOrderURL;
	}

	public void setRequestOrderURL(String requestOrderURL) {
		this.requestOrderURL = requestOrderURL;
	}

	public String getNotiPaymentResultURL() {
		return notiPaymentResultURL;
	}

	public void setNotiPaymentResultURL(String notiPaymentResultURL) {
		this.notiPaymentResultURL = notiPaymentResultURL;
	}
}
