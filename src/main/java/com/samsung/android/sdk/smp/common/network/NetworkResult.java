/*
 * Immutable record of one request's outcome: a success flag, a response code and an optional
 * message.
 */
package com.samsung.android.sdk.smp.common.network;

public class NetworkResult {
    private final boolean mIsSuccess;
    private final int mResponseCode;
    private final String mResponseMsg;

    /**
     * This form leaves the message null, so callers of getResponseMsg must handle null.
     */
    public NetworkResult(boolean success, int responseCode) {
        mIsSuccess = success;
        mResponseCode = responseCode;
        mResponseMsg = null;
    }

    public NetworkResult(boolean success, int responseCode, String responseMsg) {
        mIsSuccess = success;
        mResponseCode = responseCode;
        mResponseMsg = responseMsg;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMsg() {
        return mResponseMsg;
    }
}
