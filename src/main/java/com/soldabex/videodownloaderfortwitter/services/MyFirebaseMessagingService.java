/*
 * Receives push messages and turns a message's notification body into a local notification.
 * onMessageReceived reads an optional "AppsLink" value from the data payload. showNotification
 * opens that link with an ACTION_VIEW intent, or opens MainActivity when the link is null or
 * empty. A message with a data payload but no notification payload shows nothing.
 */
package com.soldabex.videodownloaderfortwitter.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }

    private void showNotification(String msg, String dataPath) {

        Intent intent = null;
        PendingIntent pendingIntent = null;
        // A null link (key absent) and an empty link (no data payload) both lead to the
        // MainActivity branch.
        if (dataPath != null && !dataPath.equalsIgnoreCase("")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dataPath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity instead of stacking a
            // new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);


        // The notification plays the device's default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "20";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(msg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Every message uses notification ID 0, so a new message replaces the previous one if it
        // is still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Starts empty, which showNotification treats the same as having no link.
        String datapath = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // get returns null when the data payload has no "AppsLink" key, which is also handled
            // as no link.
            datapath = remoteMessage.getData().get("AppsLink");

        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody(), datapath);
        }

    }

}
