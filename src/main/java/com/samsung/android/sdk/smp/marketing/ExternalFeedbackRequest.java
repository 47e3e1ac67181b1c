/*
 * Wraps a stored external feedback path as a request with no body and method code 1. The path is
 * appended as raw text to the external feedback base URL instead of through Uri.Builder segments,
 * so it must already carry any separators and encoding it needs.
 */
package com.samsung.android.sdk.smp.marketing;

import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;

import org.json.JSONObject;

public class ExternalFeedbackRequest extends NetworkJSonRequest {

    private final String mUrl;

    public ExternalFeedbackRequest(String url) {
        mUrl = url;
    }

    @Override
    protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {
        return null;
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    @Override
    public String getServerUrl() {
        // buildUpon().toString() only renders the base; a base B and a path p/q?x=1 give Bp/q?x=1,
        // with nothing added in between.
        return NetworkRequest.getExternalFeedbackBaseUrl().buildUpon().toString()+mUrl;
    }

    @Override
    public boolean isGzipEnabled() {
        return false;
    }

}
