package com.samsung.android.sdk.smp.common.network;

import android.net.Uri;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;

public abstract class NetworkRequest {
    public abstract String getServerUrl();
    public abstract int getRequestMethod();
    public abstract String getRequestBody() throws InternalException.InvalidDataException;

    public static Uri getBaseUrl() {
        return Uri.parse(getDomain() + "/v3/applications");
    }

    public static Uri getExternalFeedbackBaseUrl() {
        return Uri.parse(getDomain());
    }

    /**
     * The domain is read again on every call, so both base URLs follow isCN() at call time. The
     * feedback URL has no /v3/applications path. The system property smp.server.url, when set,
     * names the server in place of both domains.
     */
    private static String getDomain() {
        String serverUrl = System.getProperty("smp.server.url");
        if (serverUrl != null && !serverUrl.isEmpty()) {
            return serverUrl;
        }
        return DeviceInfoUtil.isCN() ? "https://sdk-cn.messaging.example" : "https://sdk.messaging.example";
    }
}
