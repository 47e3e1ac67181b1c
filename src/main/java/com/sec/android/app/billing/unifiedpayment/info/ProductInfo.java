/*
 * Holds a request's product list together with totalAmount, tax, taxIncluded and currency as
 * strings. Jackson fills it from JSON through the setters, and it is passed between components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same order, four strings
 * then the typed array of ProductDetailInfo, because a parcel stores values without names. CREATOR
 * is the static field Android looks up by name to rebuild an instance.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The products of a request and their total.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductInfo implements Parcelable {
	private String totalAmount;
	private String tax;
	private String taxIncluded;
	private String currency;
	/**
	 * May be null. writeTypedArray writes a null array as a length of -1, and createTypedArray
	 * then returns null, so a missing list survives the round trip.
	 */
	private ProductDetailInfo[] detailProductInfos;

	public ProductInfo() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ProductInfo createFromParcel(Parcel in) {
			return new ProductInfo(in);
		}

		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public ProductInfo(Parcel in) {
		totalAmount = in.readString();
		tax = in.readString();
		taxIncluded = in.readString();
		currency = in.readString();
		// Each element is rebuilt through ProductDetailInfo.CREATOR, in the order writeTypedArray
		// wrote them.
		detailProductInfos = (ProductDetailInfo[]) in.createTypedArray(ProductDetailInfo.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(totalAmount);
		out.writeString(tax);
		out.writeString(taxIncluded);
		out.writeString(currency);
		// The flags value is passed on to each element's writeToParcel.
		out.writeTypedArray(detailProductInfos, flags);
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(String taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public ProductDetailInfo[] getDetailProductInfos() {
		return detailProductInfos;
	}

	public void setDetailProductInfos(ProductDetailInfo[] detailProductInfos) {
		this.detailProductInfos = detailProductInfos;
	}
}
