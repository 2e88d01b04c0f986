/* Stand-in for Firebase Cloud Messaging: FirebaseMessagingService.
 * Runs in place of the real Firebase SDK on this machine: messages and new tokens arrive as
 * intents started on the service. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives pushed messages: an intent with action {@code com.google.firebase.MESSAGING_EVENT}
 * (the message data as string extras) or {@code com.google.firebase.messaging.NEW_TOKEN}
 * (the token in the "token" extra).
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_MESSAGING_EVENT.equals(action)) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
