/*
 * Holds the data for one clients upload and turns it into a JSON request. The URL is the base URL
 * followed by appId, "clients" and the smp id. The body always has currentdts and basic, and each
 * other section is added only when it is present and not empty. hasDataChanged compares this data
 * with the previous basic and app filter data in preferences, plus any pending event arrays, to
 * tell whether there is anything new to send. Gzip follows the tracking flag.
 */
package com.samsung.android.sdk.smp.data;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.testmode.TestModeChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClientsRequest class for clients upload request
 */
class ClientsRequest extends NetworkJSonRequest {
    private static final String TAG = "ClientsRequest";

    private final Context mContext;
    /**
     * Holds the deviceId constructor argument and is used as the last URL path segment.
     */
    private final String mSmpId;
    private final String mAppId;
    private final boolean mIsTrackingEnabled;

    // type of data
    private JSONObject mBasicData;
    private JSONObject mAppFilterData;
    private JSONArray  mAppStartData;
    private JSONArray mSessionData;
    private JSONArray mMarketingData;
    private JSONObject mTestData;

    protected ClientsRequest(Context context, String appId, String deviceId, boolean isTrackingEnabled) {
        mContext = context;
        mAppId = appId;
        mSmpId = deviceId;
        mIsTrackingEnabled = isTrackingEnabled;
    }

    private String refineBasicData(String basicString) {
        // Remove unneeded data in basedata, befor compairing prvBasicData and curBasicData
        try {
            JSONObject basicJson = new JSONObject(basicString);
            basicJson.remove("initsts");
            basicJson.remove("confv");
            if (DeviceInfoUtil.isSamsungPushService(mContext)) {
                basicJson.remove("sdkv");
                basicJson.remove("appv");
            }
            basicString = basicJson.toString();
        } catch (Exception e) {
        }
        return basicString;
    }

    protected JSONObject getAppFilterData()  {
        return this.mAppFilterData;
    }

    // for comparison of previous data
    protected JSONObject getBasicData() {
        return mBasicData;
    }

    // build data to upload
    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        try {
            JSONObject jsonBody = new JSONObject();
            // current date time
            jsonBody.put("currentdts", System.currentTimeMillis());
            // If mBasicData is null, org.json's put with a null value leaves no basic key in the
            // body.
            jsonBody.put("basic", mBasicData);

            if (mAppFilterData != null && mAppFilterData.length() > 0) {
                jsonBody.put("appfilter", mAppFilterData);
            }

            if (mAppStartData != null && mAppStartData.length() > 0) {
                jsonBody.put("appstart", mAppStartData);
            }

            if (mSessionData != null && mSessionData.length() > 0) {
                jsonBody.put("session", mSessionData);
            }

            // marketing msg (received + clicked)
            if (mMarketingData != null && mMarketingData.length() > 0) {
                jsonBody.put("marketing", mMarketingData);
            }

            // Unlike the other sections, test data is sent whenever it is set, even if empty.
            if (mTestData != null) {
                SmpLog.hi(TAG, "test device : " + TestModeChecker.getDeviceNickname());
                jsonBody.put("test", mTestData);
            }

            return jsonBody;
        } catch (JSONException e) {
            SmpLog.e(TAG, e.toString());
            throw new InternalException.InvalidDataException();
        }
    }

    protected JSONArray getMarketingData() {
        return this.mMarketingData;
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    @Override
    public String getServerUrl() {
        // Example: appId "a1" and smp id "s1" give base/a1/clients/s1. appendPath encodes each
        // segment.
        Uri.Builder builder = NetworkRequest.getBaseUrl().buildUpon()
                .appendPath(mAppId).appendPath("clients").appendPath(mSmpId);

        return builder.toString();
    }

    // previous data vs new data
    boolean hasDataChanged() {
        // Returns true at the first reason found. A null basic or app filter counts as changed.
        // The app filter is compared by its exact JSON string, so a different key order also
        // counts as a change. Any pending appstart, session or marketing entries count as a
        // change, while test data is not considered.
        PrefManager prefManager   = PrefManager.getInstance(mContext);
        String prevBasicData      = prefManager.getPrevBasicData();
        String prevAppFilterData  = prefManager.getPrevAppFilterData();

        if (this.mBasicData == null) {
            return true;
        }

        // compare
        if (!this.refineBasicData(this.mBasicData.toString()).equals(this.refineBasicData(prevBasicData))) {
            return true;
        }

        if (this.mAppFilterData == null || !this.mAppFilterData.toString().equals(prevAppFilterData)) {
            return true;
        }

        if (this.mAppStartData != null && mAppStartData.length() > 0) {
            return true;
        }

        if (this.mSessionData != null && mSessionData.length() > 0) {
            return true;
        }

        if (this.mMarketingData != null && this.mMarketingData.length() > 0) {
            return true;
        }

        return false;
    }

    // test data is existed or not (test device mode)
    protected boolean hasTestData() {
        return mTestData != null;
    }

    @Override
    public boolean isGzipEnabled() {
        // Gzip is tied to the tracking flag passed at construction.
        return mIsTrackingEnabled;
    }

    protected void setAppFilterData(JSONObject jsonObject) {
        this.mAppFilterData = jsonObject;
    }

    // set each data to upload
    protected void setData(JSONObject basicData, JSONObject appFilterData, JSONArray appStartData, JSONArray sessionData,
            JSONArray marketingData, JSONObject testData) {
        // Replaces all six sections at once. A null argument clears that section, which is then
        // left out of the body and of the change check's event arrays.
        mBasicData = basicData;
        mAppFilterData = appFilterData;
        mAppStartData  = appStartData;
        mSessionData = sessionData;
        mMarketingData = marketingData;
        mTestData = testData;
    }
}
