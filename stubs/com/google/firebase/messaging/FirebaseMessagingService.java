/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
 * (`com.google.firebase:firebase-messaging` would be used, but the POM of its dependency
 * `play-services-tasks` asks for `play-services-basement` as a jar, which is served only as an
 * AAR). The messaging event intent's extras are the message, handed to onMessageReceived; a "token"
 * extra without data is a new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            String token = intent.getStringExtra("token");
            if (token != null && intent.getExtras().size() == 1) {
                onNewToken(token);
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
