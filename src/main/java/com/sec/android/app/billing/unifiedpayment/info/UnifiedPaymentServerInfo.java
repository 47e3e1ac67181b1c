package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The payment server a request is sent to.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedPaymentServerInfo implements Parcelable {
	private String upServerURL;

	public UnifiedPaymentServerInfo() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UnifiedPaymentServerInfo createFromParcel(Parcel in) {
			return new UnifiedPaymentServerInfo(in);
		}

		public UnifiedPaymentServerInfo[] newArray(int size) {
			return new UnifiedPaymentServerInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public UnifiedPaymentServerInfo(Parcel in) {
		upServerURL = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(upServerURL);
	}

	public String getUpServerURL() {
		return upServerURL;
	}

	public void setUpServerURL(String upServerURL) {
		this.upServerURL = upServerURL;
	}
}
