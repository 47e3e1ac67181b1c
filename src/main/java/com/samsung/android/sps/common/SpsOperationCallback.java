/*
 * Single-method callback that receives the SpsStatus an operation reports when it completes.
 */
package com.samsung.android.sps.common;

import com.samsung.android.sps.sdk.SpsStatus;

public interface SpsOperationCallback {
    void onComplete(SpsStatus status);
}
