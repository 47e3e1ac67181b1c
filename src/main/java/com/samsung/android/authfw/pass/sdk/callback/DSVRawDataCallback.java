package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.sdk.listener.DSVRawDataListener;

/**
 * Reports the raw data the DSV input view collected: the Base64 additional data of the result,
 * decoded, on success.
 */
public class DSVRawDataCallback extends ResultCallback {
    private final DSVRawDataListener mListener;

    public DSVRawDataCallback(Context context, DSVRawDataListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    void deliver(int errorCode, ResultDataArgs resultDataArgs) {
        mListener.onFinished(errorCode, (errorCode == 0 && resultDataArgs != null)
                ? Encoding.Base64.decode(resultDataArgs.getAdditionalData()) : null);
    }
}
