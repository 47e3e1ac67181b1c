/*
 * Models one payment method offered to the user. parseJSON fills it from a server JSON object, and
 * it moves between components as a Parcelable. parseJSON also builds the nested PriceTierList
 * array, handing each element to PriceTierList.parseJSON, and the typed-array Parcel calls carry
 * that array. Fields start as empty strings or as null, and those defaults last only until a parse
 * or unparcel overwrites them.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodList implements Parcelable {
	public String availability = "";
	public String billingAgreementID = "";
	public String displayImage = "";
	public String displayName1 = "";
	public String displayName2 = "";
	public String displayTitle = "";
	public String isDirectPay = "";
	public String isExpired = null;
	public String isNewPayment = "";
	public String maxPrice = "";
	public String minPrice = "";
	public String mrcFlag = "";
	public String mrcFreeFlag = "";
	public String optional1 = null;
	public String optional2 = null;
	public String optional3 = null;
	public String optional4 = null;
	public String paymentMethod = null;
	public String paymentMethodNumber = null;
	public String paymentFlowCode = "";
	public String userEmail = null;
	public PriceTierList[] priceTierList;

	public static final Parcelable.Creator<PaymentMethodList> CREATOR = new Parcelable.Creator<PaymentMethodList>()
	{
		public PaymentMethodList createFromParcel(Parcel in) {
			return PaymentMethodList.readFromParcel(in);
		}

		public PaymentMethodList[] newArray(int size) {
			return new PaymentMethodList[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Returns false if any required key is missing: availability, displayImage, displayName1,
	 * displayName2, displayTitle, maxPrice, minPrice or paymentMethod. Fields assigned before the
	 * failing key keep their new values, so a false result leaves a partly filled object. An
	 * absent optional key leaves its field at its default.
	 */
	public boolean parseJSON(JSONObject json) {
		try {
			availability = json.getString("availability");
			displayImage = json.getString("displayImage");
			displayName1 = json.getString("displayName1");
			displayName2 = json.getString("displayName2");
			displayTitle = json.getString("displayTitle");

			if(json.has("isNewPayment")) {
				isNewPayment = json.getString("isNewPayment");
			} else {
				// Unlike the other optional keys, an absent isNewPayment is set to "N" rather than
				// left at its empty default.
				isNewPayment = "N";
			}
			maxPrice = json.getString("maxPrice");
			minPrice = json.getString("minPrice");
			paymentMethod = json.getString("paymentMethod");
			if(json.has("paymentMethodNumber")) {
				paymentMethodNumber = json.getString("paymentMethodNumber");
			}
			if(json.has("billingAgreementID")) {
				billingAgreementID = json.getString("billingAgreementID");
			}
			if(json.has("isDirectPay")) {
				isDirectPay = json.getString("isDirectPay");
			}
			if(json.has("isExpired")) {
				isExpired = json.getString("isExpired");
			}
			if(json.has("mrcFlag")) {
				mrcFlag = json.getString("mrcFlag");
			}
			if(json.has("mrcFreeFlag")) {
				mrcFreeFlag = json.getString("mrcFreeFlag");
			}
			if(json.has("optional1")) {
				optional1 = json.getString("optional1");
			}
			if(json.has("optional2")) {
				optional2 = json.getString("optional2");
			}
			if(json.has("optional3")) {
				optional3 = json.getString("optional3");
			}
			if(json.has("optional4")) {
				optional4 = json.getString("optional4");
			}
			if(json.has("paymentFlowCode")) {
				paymentFlowCode = json.getString("paymentFlowCode");
			}
			if(json.has("userEmail")) {
				userEmail = json.getString("userEmail");
			}

			if(json.has("priceTierList")) {
				JSONArray array = json.getJSONArray("priceTierList");
				// The array is sized to match the JSON array, and a slot is filled only when its
				// element parses. An element missing tierCode, availability or availablePrice
				// leaves a null entry at that index, while the overall parse still returns true.
				// For example, three elements where the second lacks tierCode give {tier, null,
				// tier}.
				priceTierList = new PriceTierList[array.length()];
				for(int i=0;i<array.length();i++) {
					PriceTierList listItem = new PriceTierList();
					if(listItem.parseJSON(array.optJSONObject(i))) {
						priceTierList[i] = listItem;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(this.availability);
		dest.writeString(this.billingAgreementID);
		dest.writeString(this.displayImage);
		dest.writeString(this.displayName1);
		dest.writeString(this.displayName2);
		dest.writeString(this.displayTitle);
		dest.writeString(this.isDirectPay);
		dest.writeString(this.isExpired);
		dest.writeString(this.isNewPayment);
		dest.writeString(this.maxPrice);
		dest.writeString(this.minPrice);
		dest.writeString(this.mrcFlag);
		dest.writeString(this.mrcFreeFlag);
		dest.writeString(this.optional1);
		dest.writeString(this.optional2);
		dest.writeString(this.optional3);
		dest.writeString(this.optional4);
		dest.writeString(this.paymentMethod);
		dest.writeString(this.paymentMethodNumber);
		dest.writeString(this.paymentFlowCode);
		dest.writeString(this.userEmail);
		// writeTypedArray and createTypedArray keep null slots and a null array as null on the
		// receiving side. The array must stay last in both methods so the two sides match.
		dest.writeTypedArray(this.priceTierList, parcelableFlags);
	}

	public static PaymentMethodList readFromParcel(Parcel in){
		PaymentMethodList m = new PaymentMethodList();
		m.availability = in.readString();
		m.billingAgreementID = in.readString();
		m.displayImage = in.readString();
		m.displayName1 = in.readString();
		m.displayName2 = in.readString();
		m.displayTitle = in.readString();
		m.isDirectPay = in.readString();
		m.isExpired = in.readString();
		m.isNewPayment = in.readString();
		m.maxPrice = in.readString();
		m.minPrice = in.readString();
		m.mrcFlag = in.readString();
		m.mrcFreeFlag = in.readString();
		m.optional1 = in.readString();
		m.optional2 = in.readString();
		m.optional3 = in.readString();
		m.optional4 = in.readString();
		m.paymentMethod = in.readString();
		m.paymentMethodNumber = in.readString();
		m.paymentFlowCode = in.readString();
		m.userEmail = in.readString();
		m.priceTierList = in.createTypedArray(PriceTierList.CREATOR);

		return m;
	}
}
