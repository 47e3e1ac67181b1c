/*
 * Bundles the data of one payment request: app service ID and key, extra data, library version,
 * store request ID, a platform code and eight nested info objects. It can be bound from JSON,
 * ignoring unknown properties, and sent across processes as a Parcelable. writeToParcel and the
 * Parcel constructor form one format: four strings, then the eight nested Parcelables, then
 * platformCode and appServiceKey. Callers fill it through setters, but platformCode has no
 * accessor and comes only from a constructor.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedPaymentGuestInfo implements Parcelable {
	private String appServiceID;
	private String appServiceKey;
	private String extraData;
	private String libraryVersion;
	private String storeRequestID;
	private UnifiedPaymentServerInfo billingServerInfo;
	private DeviceInfo deviceInfo;
	private PaymentInfo paymentInfo;
	private ProductInfo productInfo;
	private ServiceStoreInfo serviceStoreInfo;
	private SignatureInfo signatureInfo;
	private SubscriptionInfo subscriptionInfo;
	private UserInfo userInfo;
	private String platformCode;

	/**
	 * Platform code starts as "A" here. The Parcel constructor does not call this one, so a
	 * parceled copy takes whatever string the sender wrote, null included.
	 */
	public UnifiedPaymentGuestInfo() {
		platformCode = "A";
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UnifiedPaymentGuestInfo createFromParcel(Parcel in) {
			return new UnifiedPaymentGuestInfo(in);
		}

		public UnifiedPaymentGuestInfo[] newArray(int size) {
			return new UnifiedPaymentGuestInfo[size];
		}
	};

	/**
	 * Read order must match writeToParcel exactly. appServiceKey comes last, after platformCode,
	 * not next to appServiceID as in the field list, so a new field has to go at the same position
	 * on both sides.
	 */
	public UnifiedPaymentGuestInfo(Parcel in) {
		appServiceID = in.readString();
		extraData = in.readString();
		libraryVersion = in.readString();
		storeRequestID = in.readString();
		// Each nested object is read with its own class's loader so the Parcel can resolve the
		// Parcelable type it names. A nested object written as null comes back as null.
		billingServerInfo = in.readParcelable(UnifiedPaymentServerInfo.class
				.getClassLoader());
		deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
		paymentInfo = in.readParcelable(PaymentInfo.class.getClassLoader());
		productInfo = in.readParcelable(ProductInfo.class.getClassLoader());
		serviceStoreInfo = in.readParcelable(ServiceStoreInfo.class
				.getClassLoader());
		signatureInfo = in.readParcelable(SignatureInfo.class.getClassLoader());
		subscriptionInfo = in.readParcelable(SubscriptionInfo.class
				.getClassLoader());
		userInfo = in.readParcelable(UserInfo.class.getClassLoader());
		platformCode = in.readString();
		appServiceKey = in.readString();
	}

	/**
	 * Zero, since no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public String getAppServiceID() {
		return appServiceID;
	}

	public String getAppServiceKey() {
		return appServiceKey;
	}

	public UnifiedPaymentServerInfo getBillingServerInfo() {
		return billingServerInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public String getExtraData() {
		return extraData;
	}

	public String getLibraryVersion() {
		return libraryVersion;
	}

	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public ServiceStoreInfo getServiceStoreInfo() {
		return serviceStoreInfo;
	}

	public SignatureInfo getSignatureInfo() {
		return signatureInfo;
	}

	public String getStoreRequestID() {
		return storeRequestID;
	}

	public SubscriptionInfo getSubscriptionInfo() {
		return subscriptionInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setAppServiceID(String appServiceID) {
		this.appServiceID = appServiceID;
	}

	public void setAppServiceKey(String appServiceKey) {
		this.appServiceKey = appServiceKey;
	}

	/**
	 * Plain replacement of the nested server info: passing null clears it, and it is then parceled
	 * as a null entry.
	 */
	public void setBillingServerInfo(
			UnifiedPaymentServerInfo paramUnifiedPaymentServerInfo) {
		billingServerInfo = paramUnifiedPaymentServerInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = libraryVersion;
	}

	public void setPaymentInfo(PaymentInfo paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public void setServiceStoreInfo(ServiceStoreInfo serviceStoreInfo) {
		this.serviceStoreInfo = serviceStoreInfo;
	}

	public void setSignatureInfo(SignatureInfo signatureInfo) {
		this.signatureInfo = signatureInfo;
	}

	public void setStoreRequestID(String storeRequestID) {
		this.storeRequestID = storeRequestID;
	}

	public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
		this.subscriptionInfo = subscriptionInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appServiceID);
		dest.writeString(extraData);
		dest.writeString(libraryVersion);
		dest.writeString(storeRequestID);
		// Nested objects are written with flags 0, not as a return value. A null one writes only a
		// null marker, which readParcelable on the other side turns back into null.
		dest.writeParcelable(billingServerInfo, 0);
		dest.writeParcelable(deviceInfo, 0);
		dest.writeParcelable(paymentInfo, 0);
		dest.writeParcelable(productInfo, 0);
		dest.writeParcelable(serviceStoreInfo, 0);
		dest.writeParcelable(signatureInfo, 0);
		dest.writeParcelable(subscriptionInfo, 0);
		dest.writeParcelable(userInfo, 0);
		dest.writeString(platformCode);
		dest.writeString(appServiceKey);
	}
}
