/*
 * Holds one price tier for a payment method. parseJSON fills it from JSON when PaymentMethodList
 * reads its priceTierList. It moves between components as a Parcelable made of five strings in a
 * fixed order.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTierList implements Parcelable {

	public String tierCode;
	public String tierName = null;
	public String availability;
	public String availablePrice;
	public String realPrice;

	public static final Parcelable.Creator<PriceTierList> CREATOR = new Parcelable.Creator<PriceTierList>()
	{
		public PriceTierList createFromParcel(Parcel in) {
			return PriceTierList.readFromParcel(in);
		}

		public PriceTierList[] newArray(int size) {
			return new PriceTierList[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * tierCode, availability and availablePrice are required. If one is missing, getString throws,
	 * the method returns false, and the fields set before it stay set. tierName and realPrice are
	 * optional and stay null when absent.
	 */
	public boolean parseJSON(JSONObject json) {
		try {
			tierCode = json.getString("tierCode");
			if(json.has("tierName")) {
				tierName = json.getString("tierName");
			}

			availability = json.getString("availability");
			availablePrice = json.getString("availablePrice");
			if(json.has("realPrice")) {
				realPrice = json.getString("realPrice");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		// readFromParcel reads these five strings in this same order, so the two lists must change
		// together.
		dest.writeString(this.tierCode);
		dest.writeString(this.tierName);
		dest.writeString(this.availability);
		dest.writeString(this.availablePrice);
		dest.writeString(this.realPrice);
	}

	public static PriceTierList readFromParcel(Parcel in){
		PriceTierList m = new PriceTierList();
		m.tierCode = in.readString();
		m.tierName = in.readString();
		m.availability = in.readString();
		m.availablePrice = in.readString();
		m.realPrice = in.readString();

		return m;
	}

}
