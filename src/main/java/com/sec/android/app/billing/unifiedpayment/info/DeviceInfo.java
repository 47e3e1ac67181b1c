/*
 * Holds a device's ids and its display, locale, network, CSC, OS, date-format and USIM values,
 * plus two upc_ settings, all as strings. The no-argument constructor and the setters let Jackson
 * fill it. It is carried between components as a parcel, both on its own and nested inside
 * CreditCardInfo. The Parcel constructor reads twelve strings in the order that writeToParcel
 * writes them, so both methods must change together.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The device part of a payment or card request.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo implements Parcelable {
	private String deviceID;
	private String deviceUID;
	private String displayType;
	/**
	 * The device's own language field, separate from the language in CreditCardInfo; nothing here
	 * ties the two together.
	 */
	private String language;
	/**
	 * The network codes are kept as strings, so values such as leading zeros pass through
	 * unchanged.
	 */
	private String mcc;
	private String mnc;
	private String csc;
	private String osVersion;
	private String dateFormat;
	private String usimType;
	/**
	 * The underscore names pass through Jackson's bean naming unchanged: getUpc_darkMode and
	 * setUpc_darkMode map to the JSON key upc_darkMode.
	 */
	private String upc_darkMode;
	private String upc_deviceType;

	public DeviceInfo() {
	}

	/**
	 * CreditCardInfo's readParcelable finds this creator through the class loader it passes in;
	 * newArray gives an array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public DeviceInfo(Parcel in) {
		// Twelve reads match the twelve writes; a field written as null by writeString reads back
		// as null.
		deviceID = in.readString();
		deviceUID = in.readString();
		displayType = in.readString();
		language = in.readString();
		mcc = in.readString();
		mnc = in.readString();
		csc = in.readString();
		osVersion = in.readString();
		dateFormat = in.readString();
		usimType = in.readString();
		upc_darkMode = in.readString();
		upc_deviceType = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The flags go unused because every field is a plain string.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(deviceID);
		out.writeString(deviceUID);
		out.writeString(displayType);
		out.writeString(language);
		out.writeString(mcc);
		out.writeString(mnc);
		out.writeString(csc);
		out.writeString(osVersion);
		out.writeString(dateFormat);
		out.writeString(usimType);
		out.writeString(upc_darkMode);
		out.writeString(upc_deviceType);
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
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

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getUsimType() {
		return usimType;
	}

	public void setUsimType(String usimType) {
		this.usimType = usimType;
	}

	public String getUpc_darkMode() {
		return upc_darkMode;
	}

	public void setUpc_darkMode(String upc_darkMode) {
		this.upc_darkMode = upc_darkMode;
	}

	public String getUpc_deviceType() {
		return upc_deviceType;
	}

	public void setUpc_deviceType(String upc_deviceType) {
		this.upc_deviceType = upc_deviceType;
	}
}
