/*
 * Wraps an SdkPaymentHelperData and answers verification and session queries by forwarding them to
 * the SpsPaymentHelper it holds. When that helper is null, each string query gives "",
 * isOccupiedBy gives false and rejectPayment does nothing, so callers need no null check of their
 * own.
 */
package com.samsung.android.sps.client.sdk;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.samsung.android.sps.sdk.SpsStatus;

public class SdkPaymentHelper {

    protected SdkPaymentHelperData mSdkPaymentHelperData;

    public SdkPaymentHelper(SdkPaymentHelperData sdkPaymentHelperData) {
        mSdkPaymentHelperData = sdkPaymentHelperData;
    }

    public int getDataType() {
        return mSdkPaymentHelperData.getType();
    }

    /**
     * Returns null in this class, whatever bitmap is passed.
     */
    public Fragment fragmentToLoad(Bitmap bitmap) {
        return null;
    }

    /**
     * Returns the empty string here rather than any version value.
     */
    public String getPartnerSDKVersion() {
        return "";
    }

    public String getRequestTypeForVerification() {
        return mSdkPaymentHelperData.getPaymentHelper() != null ? mSdkPaymentHelperData.getPaymentHelper().getRequestTypeForVerification() : "";
    }

    public String getProductIdForVerification() {
        return mSdkPaymentHelperData.getPaymentHelper() != null ? mSdkPaymentHelperData.getPaymentHelper().getProductIdForVerification() : "";
    }

    public String getPackageNameForVerification() {
        return mSdkPaymentHelperData.getPaymentHelper() != null ?  mSdkPaymentHelperData.getPaymentHelper().getPackageNameForVerification() : "";
    }

    public String getPartnerServiceType() {
        return mSdkPaymentHelperData.getPaymentHelper() != null ?  mSdkPaymentHelperData.getPaymentHelper().getPartnerServiceType() : "";
    }

    /**
     * Delegates the uid check; with no payment helper the answer is false, so no caller counts as
     * occupying.
     */
    public boolean isOccupiedBy(int callingUid) {
        return mSdkPaymentHelperData.getPaymentHelper() != null ?  mSdkPaymentHelperData.getPaymentHelper().isOccupiedBy(callingUid) : false;
    }

    public void rejectPayment(SpsStatus spsStatus) {
        if (mSdkPaymentHelperData.getPaymentHelper() != null)
            mSdkPaymentHelperData.getPaymentHelper().rejectPayment(spsStatus);
    }
}
