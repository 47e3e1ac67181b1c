package com.samsung.android.sdk.smp;

/**
 * Callbacks of the SDK's asynchronous calls; they run on a worker thread.
 */
public class SmpCallback {

    public interface Success<T> {
        void onSuccess(T result);
    }

    public interface Error {
        void onError(String message);
    }
}
