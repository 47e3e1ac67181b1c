/*
 * Bundles request context strings with nested DeviceInfo and UserInfo objects for JSON binding and
 * Parcel transport. The Creator hands off to readFromParcel, which rebuilds the object by reading
 * thirteen values in the exact order writeToParcel writes them. The two methods therefore have to
 * change together.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties ( ignoreUnknown  = true )
public class CreditCardData implements Parcelable {
	public String appServiceID;
	public String country;
	public String extraData;
	public String language;
	public String libraryVersion;
	public String storeRequestID;
	public String testApk;
	public String timeOffset;
	public String upServerURL;
	public DeviceInfo deviceInfo;
	public UserInfo userInfo;
	// This field is private with a default of "A", but it is still written to and read from the
	// parcel. A received copy carries the sender's value, not this default.
	private String platformCode = "A";
	public String caller;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public CreditCardData createFromParcel(Parcel in) {
			return CreditCardData.readFromParcel(in);
		}

		public CreditCardData[] newArray(int size) {
			return new CreditCardData[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(this.appServiceID);
		dest.writeString(this.country);
		dest.writeString(this.extraData);
		dest.writeString(this.language);
		dest.writeString(this.libraryVersion);
		dest.writeString(this.storeRequestID);
		dest.writeString(this.testApk);
		dest.writeString(this.timeOffset);
		dest.writeString(this.upServerURL);
		// writeParcelable records each nested object's class name before its contents, which is
		// why readFromParcel passes class loaders. A null deviceInfo or userInfo comes back as
		// null.
		dest.writeParcelable(deviceInfo, 0);
		dest.writeParcelable(userInfo, 0);
		dest.writeString(platformCode);
		dest.writeString(caller);
	}

	public static CreditCardData readFromParcel(Parcel in){
		CreditCardData m = new CreditCardData();
		m.appServiceID = in.readString();
		m.country = in.readString();
		m.extraData = in.readString();
		m.language = in.readString();
		m.libraryVersion = in.readString();
		m.storeRequestID = in.readString();
		m.testApk = in.readString();
		m.timeOffset = in.readString();
		m.upServerURL = in.readString();
		m.deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
		m.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
		m.platformCode = in.readString();
		m.caller = in.readString();

		return m;

	}

}
