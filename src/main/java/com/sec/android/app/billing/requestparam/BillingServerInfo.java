/*
 * Carries one server URL string between Android components through a Parcel. writeToParcel writes
 * that string, and readFromParcel reads it back into a new instance.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Lets Jackson map JSON that has extra fields onto this class instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillingServerInfo implements Parcelable {
    public String upServerURL;

    public static BillingServerInfo readFromParcel(Parcel parcel) {
        BillingServerInfo info = new BillingServerInfo();
        // Reads must mirror the writes in writeToParcel, so any added field has to be written and
        // read in the same order.
        info.upServerURL = parcel.readString();
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(upServerURL);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BillingServerInfo createFromParcel(Parcel source) {
            return BillingServerInfo.readFromParcel(source);
        }

        @Override
        public BillingServerInfo[] newArray(int size) {
            return new BillingServerInfo[size];
        }
    };
}
