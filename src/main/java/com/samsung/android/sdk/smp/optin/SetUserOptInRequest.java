/*
 * Describes a network request whose JSON body carries only the opt-in flag, addressed to the base
 * URL plus the app id, "users" and the user id. The body is built by getJsonRequestBody and is
 * sent without gzip.
 */
package com.samsung.android.sdk.smp.optin;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserOptInRequest extends NetworkJSonRequest {
    private static final String TAG = SetUserOptInRequest.class.getSimpleName();

    private final String mAppId;
    private final String mUserId;
    private final boolean mOptIn;

    public SetUserOptInRequest(String appId, String userId, boolean optIn) {
        mAppId = appId;
        mUserId = userId;
        mOptIn = optIn;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        JSONObject jo = new JSONObject();
        try {
            jo.put("optin", mOptIn);
        } catch (JSONException e) {
            SmpLog.e(TAG, e.toString());
            throw new InternalException.InvalidDataException();
        }
        return jo;
    }

    @Override
    public String getServerUrl() {
        return NetworkRequest.getBaseUrl().buildUpon().
                appendPath(mAppId).appendPath("users")
                .appendPath(mUserId).toString();
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }
}
