/*
 * Stand-in for Google Play services' task listener (not served by the package registry here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
