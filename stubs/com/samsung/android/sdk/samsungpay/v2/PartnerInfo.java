package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the device pay app's partner SDK: a partner's service id and its data bundle.
 */
public class PartnerInfo implements Parcelable {
    private final String serviceId;
    private Bundle data;

    public PartnerInfo(String serviceId, Bundle data) {
        this.serviceId = serviceId;
        this.data = data;
    }

    protected PartnerInfo(Parcel in) {
        serviceId = in.readString();
        data = in.readBundle(getClass().getClassLoader());
    }

    public String getServiceId() {
        return serviceId;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeBundle(data);
    }

    public static final Creator<PartnerInfo> CREATOR = new Creator<PartnerInfo>() {
        @Override
        public PartnerInfo createFromParcel(Parcel in) {
            return new PartnerInfo(in);
        }

        @Override
        public PartnerInfo[] newArray(int size) {
            return new PartnerInfo[size];
        }
    };
}
