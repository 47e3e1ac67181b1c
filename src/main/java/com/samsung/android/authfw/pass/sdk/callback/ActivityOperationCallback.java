/*
 * Pairs an operation code with an untyped app listener. Once ResultCallback posts the answer to
 * the main looper, the listener is cast to the type that code expects. A code and listener that do
 * not match are only logged, and the app hears nothing.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.sdk.listener.FmmLockDisableListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;

/**
 * Reports the outcome of a pass service screen: 4 confirms the user account
 * (SAConfirmListener), 97 disables the remote lock (FmmLockDisableListener).
 */
public class ActivityOperationCallback extends ResultCallback {
    private static final String TAG = ActivityOperationCallback.class.getSimpleName();
    private final int mOperationCode;
    private final Object mAppListener;

    /**
     * Nothing ties operationCode to the listener type here; a mismatch shows only at delivery.
     */
    public ActivityOperationCallback(Context context, int operationCode, Object appListener) {
        super(context);
        mOperationCode = operationCode;
        mAppListener = appListener;
    }

    @Override
    void deliver(int errorCode, ResultDataArgs resultDataArgs) {
        // The instanceof checks guard each cast. For example, code 4 with an
        // FmmLockDisableListener, or a null listener, falls to the log branch instead of throwing.
        if (mOperationCode == 4 && mAppListener instanceof SAConfirmListener) {
            ((SAConfirmListener) mAppListener).onFinished(errorCode);
        } else if (mOperationCode == 97 && mAppListener instanceof FmmLockDisableListener) {
            ((FmmLockDisableListener) mAppListener).onFinished(errorCode);
        } else {
            sdkLog.e(TAG, "invalid listener");
        }
    }
}
