/*
 * Holds a base string, its signature and a time stamp as three strings. They are filled by setters
 * or by JSON binding that skips unknown properties, and the object moves between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must use the same field
 * order.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignatureInfo implements Parcelable {
	private String baseString; //  String: base string
	private String signature; //  String: signature
	private String timeStamp; //  String: time stamp
	
	/**
	 * The empty constructor lets a JSON mapper create the object before it sets the fields.
	 */
	public SignatureInfo() {
		
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SignatureInfo createFromParcel(Parcel in) { 
            return new SignatureInfo(in); 
        }
        public SignatureInfo[] newArray(int size) { 
            return new SignatureInfo[size]; 
        }
    };
    
    /**
     * Reads the three strings in the order writeToParcel writes them, so reordering either side
     * would swap the values.
     */
    public SignatureInfo(Parcel in) {
    	baseString = in.readString();
    	signature = in.readString();
    	timeStamp = in.readString();
    }

	public int describeContents() {
		return 0;
	}
	public String getBaseString() {
		return baseString;
	}

	public String getSignature() {
		return signature;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
	public void setBaseString(String baseString) {
		this.baseString = baseString;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(baseString);
		dest.writeString(signature);
		dest.writeString(timeStamp);
	}

}
