/*
 * Holds a request's payment terms as twelve strings. The no-argument constructor and the setters
 * let Jackson fill it, and it is carried between components as a parcel. Periods, counts and the
 * yes/no flag stay as text; nothing here parses or checks them, so any meaning is left to the code
 * that reads them. The Parcel constructor must read the strings in the same order that
 * writeToParcel writes them, so a field that is added, removed or moved has to change in both
 * places.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The payment terms of a request: confirm-password flag, payment type, subscription, free-trial and tiered periods.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfo implements Parcelable {
	/**
	 * A yes/no flag stored as text rather than a boolean; no value is checked here.
	 */
	private String confirmPasswordYN;
	private String paymentType;
	/**
	 * Each period arrives as an amount string with a separate type string; the two are kept side
	 * by side and never combined here.
	 */
	private String subscriptionPeriod;
	private String subscriptionPeriodType;
	private String freeTrialPeriod;
	private String freeTrialPeriodType;
	/**
	 * Kept as a string like the other tier fields and not converted to a number here.
	 */
	private String tieredCount;
	private String tieredPeriod;
	private String tieredPeriodType;
	private String exceptionPaymentMethods;
	/**
	 * recentPayment and recentPaymentInfo are kept as the strings given; nothing here looks inside
	 * them.
	 */
	private String recentPayment;
	private String recentPaymentInfo;

	public PaymentInfo() {
	}

	/**
	 * Rebuilds instances from a parcel; newArray gives an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PaymentInfo createFromParcel(Parcel in) {
			return new PaymentInfo(in);
		}

		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public PaymentInfo(Parcel in) {
		// confirmPasswordYN is read first because writeToParcel writes it first; a null that was
		// written comes back as null.
		confirmPasswordYN = in.readString();
		paymentType = in.readString();
		subscriptionPeriod = in.readString();
		subscriptionPeriodType = in.readString();
		freeTrialPeriod = in.readString();
		freeTrialPeriodType = in.readString();
		tieredCount = in.readString();
		tieredPeriod = in.readString();
		tieredPeriodType = in.readString();
		exceptionPaymentMethods = in.readString();
		recentPayment = in.readString();
		recentPaymentInfo = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The flags go unused because only strings are written.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(confirmPasswordYN);
		out.writeString(paymentType);
		out.writeString(subscriptionPeriod);
		out.writeString(subscriptionPeriodType);
		out.writeString(freeTrialPeriod);
		out.writeString(freeTrialPeriodType);
		out.writeString(tieredCount);
		out.writeString(tieredPeriod);
		out.writeString(tieredPeriodType);
		out.writeString(exceptionPaymentMethods);
		out.writeString(recentPayment);
		out.writeString(recentPaymentInfo);
	}

	public String getConfirmPasswordYN() {
		return confirmPasswordYN;
	}

	public void setConfirmPasswordYN(String confirmPasswordYN) {
		this.confirmPasswordYN = confirmPasswordYN;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}

	public void setSubscriptionPeriod(String subscriptionPeriod) {
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSubscriptionPeriodType() {
		return subscriptionPeriodType;
	}

	public void setSubscriptionPeriodType(String subscriptionPeriodType) {
		this.subscriptionPeriodType = subscriptionPeriodType;
	}

	public String getFreeTrialPeriod() {
		return freeTrialPeriod;
	}

	public void setFreeTrialPeriod(String freeTrialPeriod) {
		this.freeTrialPeriod = freeTrialPeriod;
	}

	public String getFreeTrialPeriodType() {
		return freeTrialPeriodType;
	}

	public void setFreeTrialPeriodType(String freeTrialPeriodType) {
		this.freeTrialPeriodType = freeTrialPeriodType;
	}

	public String getTieredCount() {
		return tieredCount;
	}

	public void setTieredCount(String tieredCount) {
		this.tieredCount = tieredCount;
	}

	public String getTieredPeriod() {
		return tieredPeriod;
	}

	public void setTieredPeriod(String tieredPeriod) {
		this.tieredPeriod = tieredPeriod;
	}

	public String getTieredPeriodType() {
		return tieredPeriodType;
	}

	public void setTieredPeriodType(String tieredPeriodType) {
		this.tieredPeriodType = tieredPeriodType;
	}

	public String getExceptionPaymentMethods() {
		return exceptionPaymentMethods;
	}

	/**
	 * Jackson takes a property name from the setter's name, so this setter binds the JSON key
	 * exceptionPaymentMethodsInternal, while the getter writes the key exceptionPaymentMethods.
	 */
	public void setExceptionPaymentMethodsInternal(String exceptionPaymentMethods) {
		this.exceptionPaymentMethods = exceptionPaymentMethods;
	}

	public String getRecentPayment() {
		return recentPayment;
	}

	public void setRecentPayment(String recentPayment) {
		this.recentPayment = recentPayment;
	}

	public String getRecentPaymentInfo() {
		return recentPaymentInfo;
	}

	public void setRecentPaymentInfo(String recentPaymentInfo) {
		this.recentPaymentInfo = recentPaymentInfo;
	}
}
