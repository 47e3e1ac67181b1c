/*
 * Parcelable account type with no fields; writeToParcel writes nothing, so a parcelled instance
 * carries no data.
 */
package com.samsung.android.sps.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SamsungAccount implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
