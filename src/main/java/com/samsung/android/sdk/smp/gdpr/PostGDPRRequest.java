/*
 * Describes the report sent after a GDPR request is applied. The URL is
 * base/<appId>/gdprs/<requestId>, the same path GetGDPRRequest builds but without query
 * parameters. The SMP id and UID move into a JSON body as smpid and guid, and the request method
 * code is 1 rather than the fetch's 0.
 */
package com.samsung.android.sdk.smp.gdpr;

import android.net.Uri;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

class PostGDPRRequest extends NetworkJSonRequest {

    private final String mAppId;
    private final String mRequestId;
    private final String mSmpId;
    private final String mUid;

    protected PostGDPRRequest(String appid, String requestId, String smpId, String uid) {
        mAppId = appid;
        mRequestId = requestId;
        mSmpId = smpId;
        mUid = uid;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {

        try {
            // The keys are constants, so JSONException is not expected from these puts; the catch
            // maps it to the InvalidDataException the base signature declares. A null value makes
            // put drop its key, so a null UID leaves guid out of the body.
            JSONObject jo_body = new JSONObject();
            jo_body.put("smpid", mSmpId);
            jo_body.put("guid", mUid);

            return jo_body;
        } catch (JSONException e) {
            throw new InternalException.InvalidDataException();
        }
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    @Override
    public String getServerUrl() {
        Uri.Builder smpCoreUri = NetworkRequest.getBaseUrl().buildUpon();
        smpCoreUri.appendPath(mAppId)
                .appendPath("gdprs")
                .appendPath(mRequestId);

        return smpCoreUri.toString();
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }

}
