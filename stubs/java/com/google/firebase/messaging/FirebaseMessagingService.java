/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging): the real service needs
 * google-services configuration and Play services, which the Robolectric host lacks. Called
 * members only; the host gives the token (onNewToken) and delivers a message by calling
 * onMessageReceived itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
