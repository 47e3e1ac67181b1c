/*
 * Routes a certificate operation's result to the listener type its code selects, after
 * ResultCallback has moved the answer onto the main looper. The data is decoded once before the
 * switch, and every cast sits inside one try. A listener of the wrong type is therefore logged,
 * not thrown.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpOcspVerifyListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpReissueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.util.sdkLog;

/**
 * Reports a certificate operation by its code: 48 issue, 49 reissue, 50 update, 51 revoke,
 * 52 OCSP verify. On success the data is the Base64 additional data of the result, decoded.
 */
public class CertificateCallback extends ResultCallback {
    private static final String TAG = CertificateCallback.class.getSimpleName();
    private final int mOperationCode;
    private final Object mAppListener;

    /**
     * The code and listener are not matched here; a wrong pairing is caught only when deliver
     * casts.
     */
    public CertificateCallback(Context context, int operationCode, Object appListener) {
        super(context);
        mOperationCode = operationCode;
        mAppListener = appListener;
    }

    @Override
    void deliver(int errorCode, ResultDataArgs resultDataArgs) {
        // Data is decoded only when the code is 0 and the result parsed. For example, code 7, or
        // 255 after the service died, gives null. A success whose additional data is missing or
        // not valid Base64 also gives null, because the decoder returns null.
        final byte[] data = (errorCode == 0 && resultDataArgs != null)
                ? Encoding.Base64.decode(resultDataArgs.getAdditionalData()) : null;
        try {
            switch (mOperationCode) {
                case 48:
                    ((CmpIssueCertListener) mAppListener).onFinished(errorCode, data);
                    break;
                case 49:
                    ((CmpReissueCertListener) mAppListener).onFinished(errorCode, data);
                    break;
                case 50:
                    ((CmpUpdateCertListener) mAppListener).onFinished(errorCode, data);
                    break;
                // Revoke reports only the code, so any decoded data is dropped for this operation.
                case 51:
                    ((CmpRevokeCertListener) mAppListener).onFinished(errorCode);
                    break;
                case 52:
                    ((CmpOcspVerifyListener) mAppListener).onFinished(errorCode, data);
                    break;
                // An unknown code reaches no listener, so the app is never told the result.
                default:
                    sdkLog.e(TAG, "op Code is invalid");
                    break;
            }
        } catch (ClassCastException e) {
            sdkLog.e(TAG, "getting listener failed");
        }
    }
}
