/*
 * Stand-in for Google Play services' task listener (`com.google.android.gms:play-services-tasks`
 * would be used, but its POM asks for `play-services-basement` as a jar, which is served only as an
 * AAR).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
