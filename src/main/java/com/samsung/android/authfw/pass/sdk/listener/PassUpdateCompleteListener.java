package com.samsung.android.authfw.pass.sdk.listener;

/** Told once the pass framework update has finished. */
public interface PassUpdateCompleteListener {
    void onFinished();
}
