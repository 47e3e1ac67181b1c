/*
 * Listener that receives a finished SpsTask whose result has the type parameter's type.
 */
package com.samsung.android.sps.sdk;

import androidx.annotation.NonNull;

public interface OnCompletionListener<SPSRestult>{

    void onComplete(@NonNull final SpsTask<SPSRestult> result);
}
