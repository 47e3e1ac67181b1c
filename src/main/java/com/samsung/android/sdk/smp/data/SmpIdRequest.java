/*
 * Builds a POST request to the app's smpid/issue endpoint. Its JSON body carries the device id and
 * the existing SMP id, each only when present.
 */
package com.samsung.android.sdk.smp.data;

import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

class SmpIdRequest extends NetworkJSonRequest {

    private final String appId;
    private final String did;
    private final String smpId;

    protected SmpIdRequest(String appId, String did, String smpId) {
        this.appId = appId;
        this.did = did;
        this.smpId = smpId;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        try {
            JSONObject body = new JSONObject();
            // Null or empty values are left out, so with neither value the body is just {}.
            if (!TextUtils.isEmpty(did)) {
                body.put("did", did);
            }

            if (!TextUtils.isEmpty(smpId)) {
                body.put("smpid", smpId);
            }

            return body;
        } catch (JSONException e) {
            // should not happen
        }
        // Reached only when JSONObject.put throws; the JSONException is turned into
        // InvalidDataException for the caller.
        throw new InternalException.InvalidDataException();
    }

    @Override
    public int getRequestMethod() {
        // POST
        return 1;
    }

    @Override
    public String getServerUrl() {
        // For app id "app1" this yields base/app1/smpid/issue.
        return NetworkRequest.getBaseUrl().buildUpon()
                .appendPath(appId)
                .appendPath("smpid")
                .appendPath("issue")
                .toString();
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }
}
