/*
 * Parcelable bundle for a whole payment request: identifier strings plus nested device, payment,
 * product, sandbox, store, signature, subscription and user objects, and an earlier response kept
 * in resultOfInit2. It is mapped by Jackson with unknown JSON properties ignored, and it crosses
 * process boundaries as a parcel. RequestParamValidator fills and validates its deviceInfo and
 * userInfo. writeToParcel emits six strings, then ten nested parcelables, then platformCode, and
 * readFromParcel consumes them in that same sequence.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedPaymentData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UnifiedPaymentData createFromParcel(Parcel parcel) {
			return UnifiedPaymentData.readFromParcel(parcel);
		}

		public UnifiedPaymentData[] newArray(int size) {
			return new UnifiedPaymentData[size];
		}
	};
	public String appServiceID;
	public BillingServerInfo billingServerInfo;
	public DeviceInfo deviceInfo;
	public String extraData;
	public String libraryVersion;
	/**
	 * Defaults to "A" for new instances. A parceled copy takes whatever value was written, so the
	 * sender's value overrides the default.
	 */
	private String platformCode = "A";
	public PaymentInfo paymentInfo;
	public ProductInfo productInfo;
	public UnifiedPaymentDataResponse resultOfInit2;
	public SandBoxData sandBoxData;
	public ServiceStoreInfo serviceStoreInfo;
	public SignatureInfo signatureInfo;
	public String storeRequestID;
	public SubscriptionInfo subscriptionInfo;
	public String testApk;
	public String timeOffset;
	public UserInfo userInfo;

	/**
	 * Each nested readParcelable uses that type's own class loader. Any reordering here must be
	 * matched in writeToParcel, or later fields are misread.
	 */
	public static UnifiedPaymentData readFromParcel(Parcel parcel) {
		UnifiedPaymentData data = new UnifiedPaymentData();
		data.appServiceID = parcel.readString();
		data.extraData = parcel.readString();
		data.libraryVersion = parcel.readString();
		data.storeRequestID = parcel.readString();
		data.testApk = parcel.readString();
		data.timeOffset = parcel.readString();
		data.billingServerInfo = ((BillingServerInfo) parcel
				.readParcelable(BillingServerInfo.class.getClassLoader()));
		data.deviceInfo = ((DeviceInfo) parcel
				.readParcelable(DeviceInfo.class.getClassLoader()));
		data.paymentInfo = ((PaymentInfo) parcel
				.readParcelable(PaymentInfo.class.getClassLoader()));
		data.productInfo = ((ProductInfo) parcel
				.readParcelable(ProductInfo.class.getClassLoader()));
		data.sandBoxData = ((SandBoxData) parcel
				.readParcelable(SandBoxData.class.getClassLoader()));
		data.serviceStoreInfo = ((ServiceStoreInfo) parcel
				.readParcelable(ServiceStoreInfo.class.getClassLoader()));
		data.signatureInfo = ((SignatureInfo) parcel
				.readParcelable(SignatureInfo.class.getClassLoader()));
		data.subscriptionInfo = ((SubscriptionInfo) parcel
				.readParcelable(SubscriptionInfo.class.getClassLoader()));
		data.userInfo = ((UserInfo) parcel
				.readParcelable(UserInfo.class.getClassLoader()));
		data.resultOfInit2 = ((UnifiedPaymentDataResponse) parcel
				.readParcelable(UnifiedPaymentDataResponse.class
						.getClassLoader()));
		// Read last because it is written last, after resultOfInit2.
		data.platformCode = parcel.readString();
		return data;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Nested objects are written with flags 0 whatever flags are passed in. Null nested fields are
	 * allowed and come back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.appServiceID);
		dest.writeString(this.extraData);
		dest.writeString(this.libraryVersion);
		dest.writeString(this.storeRequestID);
		dest.writeString(this.testApk);
		dest.writeString(this.timeOffset);
		dest.writeParcelable(this.billingServerInfo, 0);
		dest.writeParcelable(this.deviceInfo, 0);
		dest.writeParcelable(this.paymentInfo, 0);
		dest.writeParcelable(this.productInfo, 0);
		dest.writeParcelable(this.sandBoxData, 0);
		dest.writeParcelable(this.serviceStoreInfo, 0);
		dest.writeParcelable(this.signatureInfo, 0);
		dest.writeParcelable(this.subscriptionInfo, 0);
		dest.writeParcelable(this.userInfo, 0);
		dest.writeParcelable(this.resultOfInit2, 0);
		dest.writeString(this.platformCode);
	}
}
