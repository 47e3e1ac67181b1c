/*
 * Holds one accepted billing request and moves it through a Parcel field by field. It carries the
 * caller's apiVersion, package, request code, action, etc text and whichever parsed request object
 * applies. writeToParcel and readFromParcel use the same field order, so a field added to one must
 * be added at the same position in the other.
 */
package com.sec.android.app.billing.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * When this class is read from JSON, Jackson skips properties that have no matching field instead
 * of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillingVO implements Parcelable
{
	public int apiVersion;
	public String packageName;
	public int requestCode;
	public String action;
	public String data;
	public String etc;
	public UnifiedPaymentData unifiedPaymentData;
	public CreditCardData creditCardData;
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BillingVO createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public BillingVO[] newArray(int size) {
            return new BillingVO[size];
        }
    };
    
	@Override
	public int describeContents() 
	{
		// Zero declares that the parcelled data holds no file descriptors.
		return 0;
	}
	
    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
    	dest.writeInt(apiVersion);
    	dest.writeString(packageName);
    	dest.writeInt(requestCode);
    	dest.writeString(action);
    	dest.writeString(data);
    	dest.writeString(etc);
    	// Either object may be null; writeParcelable records that, so readParcelable returns null
    	// in its place.
    	dest.writeParcelable(unifiedPaymentData, 0);
    	dest.writeParcelable(creditCardData, 0);
    }
    
    public static BillingVO readFromParcel(Parcel in) 
    {
    	BillingVO billingVO = new BillingVO();

    	billingVO.apiVersion = in.readInt();
    	billingVO.packageName = in.readString();
    	billingVO.requestCode = in.readInt();
    	billingVO.action = in.readString();
    	billingVO.data = in.readString();
    	billingVO.etc = in.readString();
    	// Each nested object is read with its own class's loader so that its CREATOR can be found.
    	billingVO.unifiedPaymentData = in.readParcelable(UnifiedPaymentData.class.getClassLoader());
    	billingVO.creditCardData = in.readParcelable(CreditCardData.class.getClassLoader());

        return billingVO;
    }
}
