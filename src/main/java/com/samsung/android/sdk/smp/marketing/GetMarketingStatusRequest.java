/*
 * Describes the request for one marketing's status: method code 1, a URL of
 * base/<appId>/marketings/<mid> built from encoded path segments, and a JSON body holding only the
 * user id under uid. The app id and marketing id go in the path, so neither one appears in the
 * body.
 */
package com.samsung.android.sdk.smp.marketing;

import android.net.Uri;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

class GetMarketingStatusRequest extends NetworkJSonRequest {
    private final String mMid;
    private final String mAppId;
    private final String mUserId;

    protected GetMarketingStatusRequest(String mid, String appid, String userid) {
        mMid = mid;
        mAppId = appid;
        mUserId = userid;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        try {
            JSONObject jo_body = new JSONObject();
            // A null user id makes put drop the key, leaving an empty object as the body; the
            // catch maps any JSONException to the InvalidDataException the base signature
            // declares.
            jo_body.put("uid", mUserId);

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

        Uri.Builder gdprServerUri = NetworkRequest.getBaseUrl().buildUpon();
        gdprServerUri.appendPath(mAppId)
                .appendPath("marketings")
                .appendPath(mMid);

        return gdprServerUri.toString();
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }
}
