/*
 * Carries fourteen device and locale strings, such as network codes, OS version and user agent,
 * for JSON binding and Parcel transport. It is nested inside CreditCardData. writeToParcel and
 * readFromParcel share one hand-kept field order, which is the entire wire format.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties ( ignoreUnknown  = true )
public class DeviceInfo implements Parcelable {
	public String channelID;
	public String csc;
	public String dateFormat;
	public String deviceID;
	public String deviceUID;
	public String displayType;
	public String language;
	public String mcc;
	public String mnc;
	public String msisdn;
	public String osVersion;
	public String shopID;
	public String userAgent;
	public String usimType;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public DeviceInfo createFromParcel(Parcel in) {
			return DeviceInfo.readFromParcel(in);
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	// Fourteen strings go out in declaration order, and readFromParcel must read them back in this
	// exact sequence. The flags are unused because nothing nested is written.
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.channelID);
		dest.writeString(this.dateFormat);
		dest.writeString(this.deviceID);
		dest.writeString(this.deviceUID);
		dest.writeString(this.displayType);
		dest.writeString(this.language);
		dest.writeString(this.mcc);
		dest.writeString(this.mnc);
		dest.writeString(this.msisdn);
		dest.writeString(this.osVersion);
		dest.writeString(this.shopID);
		dest.writeString(this.userAgent);
		dest.writeString(this.usimType);
		// csc is declared second but travels last, so readFromParcel also reads it last. Moving it
		// in only one of the two methods would put every string after that point into the wrong
		// field.
		dest.writeString(this.csc);
	}

	// Returns a fresh instance. A field that was null on the sending side stays null here, because
	// readString returns null for a written null.
	public static DeviceInfo readFromParcel(Parcel in){
		DeviceInfo m = new DeviceInfo();
		m.channelID = in.readString();
		m.dateFormat = in.readString();
		m.deviceID = in.readString();
		m.deviceUID = in.readString();
		m.displayType = in.readString();
		m.language = in.readString();
		m.mcc = in.readString();
		m.mnc = in.readString();
		m.msisdn = in.readString();
		m.osVersion = in.readString();
		m.shopID = in.readString();
		m.userAgent = in.readString();
		m.usimType = in.readString();
		m.csc = in.readString();

		return m;
	}

}
