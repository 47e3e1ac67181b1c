/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging
 * (`com.google.firebase:firebase-messaging` would be used, but the POM of its dependency
 * `play-services-tasks` asks for `play-services-basement` as a jar, which is served only as an
 * AAR). There is no messaging server: the registration token is made on the device once and kept in
 * the app's preferences; topic subscriptions and the auto-init flag are kept there too.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_AUTO_INIT = "auto_init";

    private final SharedPreferences mPrefs;

    private FirebaseMessaging(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @throws IllegalStateException when FirebaseApp is not initialized
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public synchronized Task<String> getToken() {
        String token = mPrefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            mPrefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Task.forResult(token);
    }

    public void setAutoInitEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_AUTO_INIT, enabled).apply();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return updateTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return updateTopic(topic, false);
    }

    private synchronized Task<Void> updateTopic(String topic, boolean subscribe) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        Set<String> topics = new HashSet<>(mPrefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        mPrefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return Task.forResult(null);
    }
}
