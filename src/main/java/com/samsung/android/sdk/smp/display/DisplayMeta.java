package com.samsung.android.sdk.smp.display;

import android.os.Bundle;

/**
 * What a display manager needs to show a marketing message.
 */
public interface DisplayMeta {
    Bundle getDisplayMeta();
}
