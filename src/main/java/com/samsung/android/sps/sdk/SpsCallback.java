/*
 * Plain, non-Binder callback that takes an integer status and a Bundle of extra data.
 */
package com.samsung.android.sps.sdk;

import android.os.Bundle;

public interface SpsCallback {
    public void onComplete(final int spsStatus, final Bundle extraData);
}
