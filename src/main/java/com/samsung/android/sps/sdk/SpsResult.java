/*
 * Carries a card list and an SpsStatus across process boundaries as a Parcelable. writeToParcel
 * writes the status with writeValue and then the list with writeList. readFromParcel reads them
 * back in the same order into a new ArrayList, so the two methods must change together. getItem
 * returns the list typed as Object, and callers cast it back to a list of SpsCardInfo.
 */
package com.samsung.android.sps.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sps.sdk.card.SpsCardInfo;

import java.util.ArrayList;
import java.util.List;

public class SpsResult implements Parcelable {

    private static final String TAG = "SpsResult";
    protected List<SpsCardInfo> mItem;
    protected SpsStatus mStatusResult;

    public SpsResult() {

    }

    protected SpsResult(Parcel in) {
        readFromParcel(in);
    }

    public SpsResult(SpsStatus status, List<SpsCardInfo> card) {
        mStatusResult = status;
        mItem = card;
    }

    public Object getItem() {
        return mItem;
    }

    public void setItem(List<SpsCardInfo> item) {
        mItem = item;
    }

    public SpsStatus getStatusResult() {
        return mStatusResult;
    }

    public void setStatusResult(SpsStatus statusResult) {
        mStatusResult = statusResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(mStatusResult);
        dest.writeList(mItem);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {

        // A new list is needed because readList adds into an existing list. A null list written
        // out comes back as an empty list.
        mItem = new ArrayList<>();
        mStatusResult = (SpsStatus) in.readValue(SpsStatus.class.getClassLoader());

        in.readList(mItem, SpsCardInfo.class.getClassLoader());

    }

    public static final Creator<SpsResult> CREATOR = new Creator<SpsResult>() {

        @Override
        public SpsResult createFromParcel(Parcel in) {
            return new SpsResult(in);
        }

        @Override
        public SpsResult[] newArray(int size) {
            return new SpsResult[size];
        }
    };

}
