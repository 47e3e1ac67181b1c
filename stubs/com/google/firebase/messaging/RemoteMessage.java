/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (`com.google.firebase:firebase-messaging`
 * would be used, but the POM of its dependency `play-services-tasks` asks for
 * `play-services-basement` as a jar, which is served only as an AAR): a received message and its
 * data entries.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /** The message's string entries. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
