package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.sdk.service.PassConnector;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;
import com.samsung.android.pass.IPassListener;

/**
 * The common part of the license, activity, certificate and DSV callbacks: the service answers
 * once with a ResultDataArgs JSON, and the answer is handed to the app listener on the main
 * looper. An unreadable answer, or the death of the service before it answered, is reported as
 * 255 with no data.
 */
abstract class ResultCallback extends IPassListener.Stub implements IBinder.DeathRecipient {
    private static final String TAG = ResultCallback.class.getSimpleName();

    ResultCallback(Context context) {
        PassConnector.getInstance().addDeathRecipient(context, this);
    }

    /**
     * Called on the main looper; resultDataArgs is null when the service gave no readable result.
     */
    abstract void deliver(int errorCode, ResultDataArgs resultDataArgs);

    @Override
    public void binderDied() {
        sdkLog.e(TAG, "binderDied");
        post(null);
    }

    @Override
    public void onResult(String result) {
        PassConnector.getInstance().removeDeathRecipient(this);
        ResultDataArgs resultDataArgs = null;
        try {
            resultDataArgs = ResultDataArgs.fromJson(result);
        } catch (IllegalArgumentException e) {
            sdkLog.e(TAG, "invalid result");
        }
        post(resultDataArgs);
    }

    private void post(final ResultDataArgs resultDataArgs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(resultDataArgs == null ? 255 : resultDataArgs.getErrorCode(), resultDataArgs);
            }
        });
    }
}
