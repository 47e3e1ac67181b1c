/*
 * Holds a success flag and a result bundle; a null bundle is replaced by an empty one, so
 * getResultData never returns null.
 */
package com.samsung.android.sdk.smp;

import android.os.Bundle;

public class SmpResult {
    private Bundle resultData;
    private boolean success;


    public SmpResult(boolean success, Bundle resultData) {
        this.success = success;
        this.resultData = (resultData == null) ? new Bundle() : resultData;
    }

    public Bundle getResultData() {
        return resultData;
    }

    public boolean isSuccess() {
        return success;
    }
}
