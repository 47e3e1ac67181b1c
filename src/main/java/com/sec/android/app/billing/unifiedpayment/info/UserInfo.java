/*
 * Holds the signed-in user's ID, e-mail, authAppID and access token as strings. Jackson fills it
 * from JSON through the setters, and it is passed between components as a Parcelable. The four
 * strings are written and read in one fixed order, so writeToParcel and the Parcel constructor
 * must change together.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The signed-in user of a request.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Parcelable {
	private String userID;
	private String userEmail;
	private String authAppID;
	private String accessToken;

	public UserInfo() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public UserInfo(Parcel in) {
		// A string written as null reads back as null, because writeString records null separately
		// from the empty string.
		userID = in.readString();
		userEmail = in.readString();
		authAppID = in.readString();
		accessToken = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userID);
		out.writeString(userEmail);
		out.writeString(authAppID);
		out.writeString(accessToken);
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getAuthAppID() {
		return authAppID;
	}

	public void setAuthAppID(String authAppID) {
		this.authAppID = authAppID;
	}

	/**
	 * Returns the token exactly as it was given to setAccessToken or read from the parcel; nothing
	 * here checks or changes it.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
