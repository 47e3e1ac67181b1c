package com.samsung.android.sdk.smp.push;

import android.content.Context;

/**
 * A push platform that registers this app; the result comes back through PushHelper's
 * handlePushRegistrationSuccess or handlePushRegistrationFail.
 */
public interface PushPlatformRegistrable {
    void register(Context context);
}
