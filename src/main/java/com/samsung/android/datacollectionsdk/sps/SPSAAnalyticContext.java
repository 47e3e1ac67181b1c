/*
 * Holds the source details attached to analytics events and carries them across processes as a
 * Parcelable. Setters fill the fields, updateMccMnc reads the carrier codes from a system
 * property, and toJSONObject gives the form sent with events.
 */
package com.samsung.android.datacollectionsdk.sps;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the events of one tracker session come from: the session id, the reporting app and its
 * version, the ad id, the framework version and the SIM's carrier codes.
 */
public class SPSAAnalyticContext implements Parcelable {
    private static final String TAG = "SPSAAnalyticContext";

    private String mSession;
    private String mAppPackageName;
    private String mAppVersion;
    private String mGoogleAdId;
    private String mPFVersion;
    private String mMcc;
    private String mMnc;

    public SPSAAnalyticContext() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected SPSAAnalyticContext(Parcel in) {
        mSession = in.readString();
        mAppPackageName = in.readString();
        mAppVersion = in.readString();
        mGoogleAdId = in.readString();
        mPFVersion = in.readString();
        mMcc = in.readString();
        mMnc = in.readString();
    }

    public void setSessionId(String session) {
        mSession = session;
    }

    public String getmSession() {
        return mSession;
    }

    public void setmAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    public void setmAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setmGoogleAdId(String googleAdId) {
        mGoogleAdId = googleAdId;
    }

    public void setmPFVersion(String pfVersion) {
        mPFVersion = pfVersion;
    }

    /**
     * Reads the carrier codes of the SIM: the first three digits are the country code, the rest
     * the network code. Without a SIM both are empty.
     */
    public void updateMccMnc() {
        // The property holds the SIM operator code as digits, and the default gives an empty
        // string when it is absent.
        String numeric = SystemProperties.get("gsm.sim.operator.numeric", "");
        // A value of three characters or fewer sets both codes to empty. For example, "45005"
        // gives mcc "450" and mnc "05".
        if (numeric.length() > 3) {
            mMcc = numeric.substring(0, 3);
            mMnc = numeric.substring(3);
        } else {
            mMcc = "";
            mMnc = "";
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so fields that were never set are
            // absent from the JSON rather than null.
            json.put("session", mSession);
            json.put("appPackageName", mAppPackageName);
            json.put("appVersion", mAppVersion);
            json.put("googleAdId", mGoogleAdId);
            json.put("pfVersion", mPFVersion);
            json.put("mcc", mMcc);
            json.put("mnc", mMnc);
        } catch (JSONException e) {
            Log.e(TAG, "Could not create JSONObject.");
        }
        return json;
    }

    @Override
    public String toString() {
        return "SPSAAnalyticContext" + toJSONObject();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSession);
        dest.writeString(mAppPackageName);
        dest.writeString(mAppVersion);
        dest.writeString(mGoogleAdId);
        dest.writeString(mPFVersion);
        dest.writeString(mMcc);
        dest.writeString(mMnc);
    }

    /**
     * Parcelable requires this field so receivers can rebuild the object through the protected
     * constructor.
     */
    public static final Creator<SPSAAnalyticContext> CREATOR = new Creator<SPSAAnalyticContext>() {
        @Override
        public SPSAAnalyticContext createFromParcel(Parcel in) {
            return new SPSAAnalyticContext(in);
        }

        @Override
        public SPSAAnalyticContext[] newArray(int size) {
            return new SPSAAnalyticContext[size];
        }
    };
}
