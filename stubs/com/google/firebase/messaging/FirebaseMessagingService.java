// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging).
// No push server reaches this host: whoever drives it (a test, or a person) builds a RemoteMessage
// and hands it to onMessageReceived of the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
