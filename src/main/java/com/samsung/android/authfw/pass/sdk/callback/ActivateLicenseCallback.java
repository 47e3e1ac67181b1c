/*
 * Keeps the license id only for the log line and hands the bare result code to the listener.
 * ResultCallback posts that code on the main looper, using 255 when the service died or its answer
 * could not be read.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;

/**
 * Reports the outcome of a license activation: 0 when the service activated the license, its
 * error code otherwise.
 */
public class ActivateLicenseCallback extends ResultCallback {
    private static final String TAG = ActivateLicenseCallback.class.getSimpleName();
    private final int mLicenseId;
    private final ActivateLicenseListener mListener;

    public ActivateLicenseCallback(Context context, int licenseId, ActivateLicenseListener listener) {
        // super registers this callback with PassConnector as a death recipient before any answer
        // can come.
        super(context);
        mLicenseId = licenseId;
        mListener = listener;
    }

    @Override
    void deliver(int errorCode, ResultDataArgs resultDataArgs) {
        sdkLog.i(TAG, "al " + mLicenseId + " : " + errorCode);
        // Nothing checks mListener when the callback is built, so it must be non-null here.
        mListener.onFinished(errorCode);
    }
}
