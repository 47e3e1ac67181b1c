/*
 * Holds a status flag, an extra reason code, an optional source app name and an optional Bundle of
 * extra data. An instance is built through the nested Builder or read from a Parcel. writeToParcel
 * and readFromParcel use the same field order (name, flag, reason, then bundle), and any change
 * must keep the two in step. After construction only the flag, the reason and the data have
 * setters; the app name comes only from the Builder or the parcel.
 */
package com.samsung.android.sps.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SpsStatus implements Parcelable {

    private static final String TAG = "SpsStatus";
    String mSrcAppName;
    int mStatusFlag;
    int mExtraReason;
    Bundle mData;

    public SpsStatus() {
    }

    /**
     * Copies the builder's fields; the Bundle is shared by reference, so later changes through
     * either object show in both.
     */
    protected SpsStatus(Builder builder) {
        mSrcAppName = builder.srcAppName;
        mStatusFlag = builder.flag;
        mData = builder.data;
        mExtraReason = builder.extraReason;
    }

    protected SpsStatus(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SpsStatus> CREATOR = new Creator<SpsStatus>() {

        @Override
        public SpsStatus createFromParcel(Parcel in) {
            return new SpsStatus(in);
        }

        @Override
        public SpsStatus[] newArray(int size) {
            return new SpsStatus[size];
        }
    };

    public int getStatus() {
        return mStatusFlag;
    }

    public void setStatus(int statusFlag) {
        mStatusFlag = statusFlag;
    }

    public String getAppName() {

        return mSrcAppName;
    }

    public int getExtraReason() {

        return mExtraReason;
    }

    public void setExtraReason(int reason) {
        mExtraReason = reason;
    }

    public Bundle getData() {
        return mData;
    }

    public void setData(Bundle bundle) {
        mData = bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mSrcAppName);
        dest.writeInt(mStatusFlag);
        dest.writeInt(mExtraReason);
        dest.writeBundle(mData);

    }

    public void readFromParcel(Parcel in) {

        mSrcAppName = in.readString();
        mStatusFlag = in.readInt();
        mExtraReason = in.readInt();
        mData = in.readBundle();
    }


    /**
     * Fields left unset keep Java defaults: a null name and data, and 0 for both the flag and the
     * reason.
     */
    public static class Builder {

        private String srcAppName;
        private int flag;
        private int extraReason;
        private Bundle data;

        public Builder setAppName(String name) {
            srcAppName = name;
            return this;
        }

        /**
         * Sets the value that getStatus later returns.
         */
        public Builder setStatsFlag(int statsflag) {
            flag = statsflag;
            return this;
        }

        public Builder setExtraReason(int reason) {
            extraReason = reason;
            return this;
        }

        public Builder setData(Bundle d) {
            data = d;
            return this;
        }

        public SpsStatus build() {
            return new SpsStatus(this);
        }

    }
}
