package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The subscription part of a request; the caller's fields are kept by the page, none is read here.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionInfo implements Parcelable {

	public SubscriptionInfo() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SubscriptionInfo createFromParcel(Parcel in) {
			return new SubscriptionInfo(in);
		}

		public SubscriptionInfo[] newArray(int size) {
			return new SubscriptionInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public SubscriptionInfo(Parcel in) {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}
}
