// Stand-in for Firebase Cloud Messaging: a Service that turns a delivered message intent into onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A message is delivered as an intent with the action com.google.android.c2dm.intent.RECEIVE whose extras are
 * the data keys, "from" and "gcm.notification.body"; onStartCommand turns it into a RemoteMessage and calls
 * onMessageReceived (on the main thread).
 */
public abstract class FirebaseMessagingService extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_BODY = "gcm.notification.body";

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            // Runs on the main thread here, while the real service calls onMessageReceived on a
            // background thread, so slow work in it stalls the UI here.
            onMessageReceived(toMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static RemoteMessage toMessage(Bundle extras) {
        String from = null;
        String body = null;
        Map<String, String> data = new HashMap<String, String>();
        if (extras != null) {
            from = extras.getString(EXTRA_FROM);
            body = extras.getString(EXTRA_BODY);
            for (String key : extras.keySet()) {
                // "from" and the reserved gcm./google. keys are not part of the data payload.
                if (EXTRA_FROM.equals(key) || key.startsWith("gcm.") || key.startsWith("google.")) {
                    continue;
                }
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        RemoteMessage.Notification notification = body == null ? null : new RemoteMessage.Notification(body);
        return new RemoteMessage(from, data, notification);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }
}
