/*
 * Holds a whole payment request as five strings plus eight nested parts: server, device, payment,
 * product, store, signature, subscription and user. Jackson fills it from JSON through the
 * setters, and it is passed between components as a Parcelable. writeToParcel writes the strings
 * first and then the parts, and the Parcel constructor reads them back in the same order. Each
 * part goes through its own CREATOR, so a part's parcel layout stays inside that part. Any field
 * may be null on either path: a missing JSON property leaves null, and null strings and parts
 * round-trip as null.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The payment request a caller sends as BILLING_DATA (JSON) to the payment screen.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedPaymentInfo implements Parcelable {
	private String appServiceID;
	private String storeRequestID;
	private String libraryVersion;
	private String extraData;
	private String timeOffset;
	private UnifiedPaymentServerInfo billingServerInfo;
	private DeviceInfo deviceInfo;
	private PaymentInfo paymentInfo;
	private ProductInfo productInfo;
	private ServiceStoreInfo serviceStoreInfo;
	private SignatureInfo signatureInfo;
	private SubscriptionInfo subscriptionInfo;
	private UserInfo userInfo;

	public UnifiedPaymentInfo() {
	}

	/**
	 * Android finds this static field by name when rebuilding the object, for instance through
	 * readParcelable or an Intent's extras. Without it the parcel cannot be read back.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UnifiedPaymentInfo createFromParcel(Parcel in) {
			return new UnifiedPaymentInfo(in);
		}

		public UnifiedPaymentInfo[] newArray(int size) {
			return new UnifiedPaymentInfo[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public UnifiedPaymentInfo(Parcel in) {
		// The reads must mirror writeToParcel one for one, because a parcel carries no field
		// names. Reading timeOffset before extraData would silently swap their values, and a
		// skipped read would shift every later field.
		appServiceID = in.readString();
		storeRequestID = in.readString();
		libraryVersion = in.readString();
		extraData = in.readString();
		timeOffset = in.readString();
		// Each nested read uses the class loader of the expected type to locate its CREATOR from
		// the class name writeParcelable stored. A part written as null comes back as null, so
		// with productInfo null, serviceStoreInfo and the later parts still line up.
		billingServerInfo = in.readParcelable(UnifiedPaymentServerInfo.class.getClassLoader());
		deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
		paymentInfo = in.readParcelable(PaymentInfo.class.getClassLoader());
		productInfo = in.readParcelable(ProductInfo.class.getClassLoader());
		serviceStoreInfo = in.readParcelable(ServiceStoreInfo.class.getClassLoader());
		signatureInfo = in.readParcelable(SignatureInfo.class.getClassLoader());
		// SubscriptionInfo writes nothing of its own, so only its class name is in the parcel, and
		// the part comes back as a new instance with no fields.
		subscriptionInfo = in.readParcelable(SubscriptionInfo.class.getClassLoader());
		userInfo = in.readParcelable(UserInfo.class.getClassLoader());
	}

	/**
	 * Returns 0, so the object reports no special contents such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appServiceID);
		out.writeString(storeRequestID);
		out.writeString(libraryVersion);
		out.writeString(extraData);
		out.writeString(timeOffset);
		// The flags value is forwarded to each part's writeToParcel. Each part's class name is
		// written ahead of its content so the reader can pick the matching CREATOR.
		out.writeParcelable(billingServerInfo, flags);
		out.writeParcelable(deviceInfo, flags);
		out.writeParcelable(paymentInfo, flags);
		out.writeParcelable(productInfo, flags);
		out.writeParcelable(serviceStoreInfo, flags);
		out.writeParcelable(signatureInfo, flags);
		out.writeParcelable(subscriptionInfo, flags);
		out.writeParcelable(userInfo, flags);
	}

	public String getAppServiceID() {
		return appServiceID;
	}

	public void setAppServiceID(String appServiceID) {
		this.appServiceID = appServiceID;
	}

	public String getStoreRequestID() {
		return storeRequestID;
	}

	public void setStoreRequestID(String storeRequestID) {
		this.storeRequestID = storeRequestID;
	}

	public String getLibraryVersion() {
		return libraryVersion;
	}

	public void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = libraryVersion;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public UnifiedPaymentServerInfo getBillingServerInfo() {
		return billingServerInfo;
	}

	public void setBillingServerInfo(UnifiedPaymentServerInfo billingServerInfo) {
		this.billingServerInfo = billingServerInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(PaymentInfo paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public ServiceStoreInfo getServiceStoreInfo() {
		return serviceStoreInfo;
	}

	public void setServiceStoreInfo(ServiceStoreInfo serviceStoreInfo) {
		this.serviceStoreInfo = serviceStoreInfo;
	}

	public SignatureInfo getSignatureInfo() {
		return signatureInfo;
	}

	public void setSignatureInfo(SignatureInfo signatureInfo) {
		this.signatureInfo = signatureInfo;
	}

	public SubscriptionInfo getSubscriptionInfo() {
		return subscriptionInfo;
	}

	public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
		this.subscriptionInfo = subscriptionInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
