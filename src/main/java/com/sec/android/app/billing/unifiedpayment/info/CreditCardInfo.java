/*
 * Holds a card-registration request: the caller, service, locale, network and server strings, plus
 * nested device and user parts. The no-argument constructor and the setters let Jackson fill it
 * from JSON. The Parcel constructor must read exactly what writeToParcel writes, twelve strings
 * and then the two nested parcelables. Adding, removing or reordering a field on one side but not
 * the other moves every later read onto the wrong value.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The card-registration request a caller sends as BILLING_DATA (JSON) to CreditCardRegisterActivity.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardInfo implements Parcelable {
	private String appServiceID;
	private String appServiceKey;
	private String storeRequestID;
	private String caller;
	private String country;
	private String language;
	private String libraryVersion;
	private String mcc;
	private String mnc;
	private String upServerURL;
	private String extraData;
	/**
	 * Kept as the string received; nothing here parses it as a number or a time.
	 */
	private String timeOffset;
	/**
	 * The nested device part, flattened into this object's parcel by writeParcelable.
	 */
	private DeviceInfo deviceInfo;
	private UserInfo userInfo;

	public CreditCardInfo() {
	}

	/**
	 * Rebuilds the request when it is read back from a parcel; newArray returns an array of nulls
	 * of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CreditCardInfo createFromParcel(Parcel in) {
			return new CreditCardInfo(in);
		}

		public CreditCardInfo[] newArray(int size) {
			return new CreditCardInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public CreditCardInfo(Parcel in) {
		// A null written by writeString reads back as null, so JSON fields that were left out stay
		// null after the round trip.
		appServiceID = in.readString();
		appServiceKey = in.readString();
		storeRequestID = in.readString();
		caller = in.readString();
		country = in.readString();
		language = in.readString();
		libraryVersion = in.readString();
		mcc = in.readString();
		mnc = in.readString();
		upServerURL = in.readString();
		extraData = in.readString();
		timeOffset = in.readString();
		// readParcelable reads the class name that writeParcelable stored and finds that class
		// through DeviceInfo's class loader; a part written as null reads back as null.
		deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
		userInfo = in.readParcelable(UserInfo.class.getClassLoader());
	}

	/**
	 * Returns 0 because no file descriptors are written, so there are no content flags.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags are passed on to the nested parts so they see the same write context as this
	 * object.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appServiceID);
		out.writeString(appServiceKey);
		out.writeString(storeRequestID);
		out.writeString(caller);
		out.writeString(country);
		out.writeString(language);
		out.writeString(libraryVersion);
		out.writeString(mcc);
		out.writeString(mnc);
		out.writeString(upServerURL);
		out.writeString(extraData);
		out.writeString(timeOffset);
		out.writeParcelable(deviceInfo, flags);
		out.writeParcelable(userInfo, flags);
	}

	public String getAppServiceID() {
		return appServiceID;
	}

	public void setAppServiceID(String appServiceID) {
		this.appServiceID = appServiceID;
	}

	public String getAppServiceKey() {
		return appServiceKey;
	}

	public void setAppServiceKey(String appServiceKey) {
		this.appServiceKey = appServiceKey;
	}

	public String getStoreRequestID() {
		return storeRequestID;
	}

	public void setStoreRequestID(String storeRequestID) {
		this.storeRequestID = storeRequestID;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLibraryVersion() {
		return libraryVersion;
	}

	public void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = libraryVersion;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getUpServerURL() {
		return upServerURL;
	}

	public void setUpServerURL(String upServerURL) {
		this.upServerURL = upServerURL;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
