/*
 * Describes a network request with no body, addressed to the base URL followed by the app id, a
 * literal "users" segment and the user id, the same path that SetUserOptInRequest writes to.
 */
package com.samsung.android.sdk.smp.optin;

import com.samsung.android.sdk.smp.common.network.NetworkRequest;

public class GetUserOptInRequest extends NetworkRequest {
    private final String mAppId;
    private final String mUserId;

    public GetUserOptInRequest(String appId, String userId) {
        mAppId = appId;
        mUserId = userId;
    }

    @Override
    public String getServerUrl() {
        return NetworkRequest.getBaseUrl().buildUpon().
                appendPath(mAppId).appendPath("users")
                .appendPath(mUserId).toString();
    }

    @Override
    public int getRequestMethod() {
        return 0;
    }

    @Override
    public String getRequestBody() {
        return null;
    }
}
