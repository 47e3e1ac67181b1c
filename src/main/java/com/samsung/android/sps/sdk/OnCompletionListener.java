package com.samsung.android.sps.sdk;

import android.support.a.aa;

/**
 * The type parameter SPSRestult is the result type of the SpsTask handed to onComplete.
 */
public interface OnCompletionListener<SPSRestult>{

    void onComplete(@aa final SpsTask<SPSRestult> result);
}
