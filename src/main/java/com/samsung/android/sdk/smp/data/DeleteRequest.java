/*
 * Builds a bodiless DELETE request that removes either a user record or a client record registered
 * under an app id. The opt-in mode chooses which: uid in opt-in mode, otherwise the SMP id. An
 * optional test device name is added as a query parameter.
 */
package com.samsung.android.sdk.smp.data;

import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONObject;

class DeleteRequest extends NetworkJSonRequest {

    private final String mAppId;
    private final String mUid;
    private final String mSmpId;
    private final boolean mIsUserOptInMode;
    private final String mTestDeviceName;

    protected DeleteRequest(String appid, String smpid, String uid, boolean isUserOptInMode, String testDeviceName) {
        mAppId = appid;
        mSmpId = smpid;
        mUid = uid;
        mIsUserOptInMode = isUserOptInMode;
        mTestDeviceName = testDeviceName;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        // No body is supplied, so the server learns what to delete from the path and query that
        // getServerUrl builds.
        return null;
    }

    @Override
    public int getRequestMethod() {
        // DELETE
        return 3;
    }


    @Override
    public String getServerUrl() {
        // Uri.Builder.appendPath returns the same builder, so appending through tmp also extends
        // builder; for example base/app1/users/u9?deviceName=dev1.
        Uri.Builder builder = NetworkRequest.getBaseUrl().buildUpon().appendPath(mAppId);
        Uri.Builder tmp;

        // Only one of mUid and mSmpId is used per request; the other field is ignored.
        if (mIsUserOptInMode) {
            tmp = builder.appendPath("users");
            tmp.appendPath(mUid);
        } else {
            tmp = builder.appendPath("clients");
            tmp.appendPath(mSmpId);
        }
        // A null or empty test device name leaves the URL without a query string.
        if (!TextUtils.isEmpty(mTestDeviceName)) {
            builder.appendQueryParameter("deviceName", mTestDeviceName);
        }
        return builder.toString();
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }
}
