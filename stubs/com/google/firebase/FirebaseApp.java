/*
 * Stand-in for the Firebase app object of the Firebase SDK
 * (`com.google.firebase:firebase-messaging` would be used, but the POM of its dependency
 * `play-services-tasks` asks for `play-services-basement` as a jar, which is served only as an
 * AAR): it only holds the application context the messaging stand-in needs.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp(context.getApplicationContext());
        }
        return sDefault;
    }

    /**
     * @throws IllegalStateException when initializeApp has not run in this process
     */
    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
