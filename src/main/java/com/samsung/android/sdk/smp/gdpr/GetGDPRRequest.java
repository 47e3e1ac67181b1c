/*
 * Describes the fetch of one GDPR request: no body, request method code 0, and a URL of the form
 * base/<appId>/gdprs/<requestId>?smpid=<smpId>&guid=<uid> built from the shared base URL.
 */
package com.samsung.android.sdk.smp.gdpr;

import android.net.Uri;

import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONObject;

class GetGDPRRequest extends NetworkJSonRequest {
    private final String mAppId;
    private final String mGdprRequestId;
    private final String mSmpId;
    private final String mUid;

    protected GetGDPRRequest(String appid, String requestId, String smpId, String uid) {
        mAppId = appid;
        mGdprRequestId = requestId;
        mSmpId = smpId;
        mUid = uid;
    }

    @Override
    protected JSONObject getJsonRequestBody() {
        // The request carries no body; every identifier goes in the URL.
        return null;
    }

    @Override
    public int getRequestMethod() {
        return 0;
    }

    @Override
    public String getServerUrl() {

        // appendPath encodes each value, so an id containing a slash or space stays one path
        // segment instead of changing the path.
        Uri.Builder gdprServerUri = NetworkRequest.getBaseUrl().buildUpon();
        gdprServerUri.appendPath(mAppId)
                .appendPath("gdprs")
                .appendPath(mGdprRequestId)
                .appendQueryParameter("smpid", mSmpId)
                .appendQueryParameter("guid", mUid);

        return gdprServerUri.toString();
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }
}
