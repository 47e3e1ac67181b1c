/*
 * Holds a vault card's request id, its two ids and two strings of card data. The no-argument
 * constructor and the setters let Jackson fill it, and it travels between components as a parcel.
 * The Parcel constructor reads five strings in the same order that writeToParcel writes them, so
 * any change to one must be made to the other.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A card held in the card vault: the ids the vault and the billing server know it by, and its encrypted data.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardVaultInfo implements Parcelable {
	private String requestId;
	private String vaultCardId;
	private String billingCardId;
	/**
	 * Stored and parcelled exactly as given; nothing here encrypts, decrypts or checks it.
	 */
	private String creditCardInfo;
	private String extraCreditCardInfo;

	public CreditCardVaultInfo() {
	}

	/**
	 * Rebuilds instances from a parcel; newArray gives an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CreditCardVaultInfo createFromParcel(Parcel in) {
			return new CreditCardVaultInfo(in);
		}

		public CreditCardVaultInfo[] newArray(int size) {
			return new CreditCardVaultInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public CreditCardVaultInfo(Parcel in) {
		// A null written by writeString comes back as null, so a missing id stays missing after
		// the round trip.
		requestId = in.readString();
		vaultCardId = in.readString();
		billingCardId = in.readString();
		creditCardInfo = in.readString();
		extraCreditCardInfo = in.readString();
	}

	/**
	 * Returns 0 because no file descriptors are flattened.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(requestId);
		out.writeString(vaultCardId);
		out.writeString(billingCardId);
		out.writeString(creditCardInfo);
		out.writeString(extraCreditCardInfo);
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVaultCardId() {
		return vaultCardId;
	}

	public void setVaultCardId(String vaultCardId) {
		this.vaultCardId = vaultCardId;
	}

	public String getBillingCardId() {
		return billingCardId;
	}

	public void setBillingCardId(String billingCardId) {
		this.billingCardId = billingCardId;
	}

	public String getCreditCardInfo() {
		return creditCardInfo;
	}

	public void setCreditCardInfo(String creditCardInfo) {
		this.creditCardInfo = creditCardInfo;
	}

	public String getExtraCreditCardInfo() {
		return extraCreditCardInfo;
	}

	public void setExtraCreditCardInfo(String extraCreditCardInfo) {
		this.extraCreditCardInfo = extraCreditCardInfo;
	}
}
