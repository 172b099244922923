// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging).
// FCM's servers and Google Play services are not here: a message is delivered by creating the
// service and calling onMessageReceived, as FCM does on its worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
