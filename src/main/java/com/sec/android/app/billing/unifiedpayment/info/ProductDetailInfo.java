/*
 * Holds one product's id, name, amount and tax as strings. The no-argument constructor and the
 * setters let Jackson fill it, and it is carried between components as a parcel. The Parcel
 * constructor reads the four strings in the same order that writeToParcel writes them.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One product line of a request.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductDetailInfo implements Parcelable {
	private String productID;
	private String productName;
	/**
	 * The amount and tax stay as text, so no rounding or number parsing happens here; a null
	 * survives the parcel round trip as null.
	 */
	private String amount;
	private String tax;

	public ProductDetailInfo() {
	}

	/**
	 * Rebuilds instances from a parcel; newArray gives an array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ProductDetailInfo createFromParcel(Parcel in) {
			return new ProductDetailInfo(in);
		}

		public ProductDetailInfo[] newArray(int size) {
			return new ProductDetailInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public ProductDetailInfo(Parcel in) {
		productID = in.readString();
		productName = in.readString();
		amount = in.readString();
		tax = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(productID);
		out.writeString(productName);
		out.writeString(amount);
		out.writeString(tax);
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}
}
