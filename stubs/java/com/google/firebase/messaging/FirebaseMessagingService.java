// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Firebase cannot be had
// here; a plain Service whose events the push host (a test or the start runner) calls.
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
