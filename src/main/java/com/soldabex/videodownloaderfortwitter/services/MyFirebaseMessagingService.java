package com.soldabex.videodownloaderfortwitter.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.h_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.v;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void o() {
        super.o();
    }

    @Override
    public void r(String s) {
        super.r(s);

    }

    /**
     * A non-empty dataPath opens that URI with whatever app handles it. A null or empty dataPath
     * opens MainActivity and clears the activities above it.
     */
    private void showNotification(String msg, String dataPath) {

        Intent intent = null;
        PendingIntent pendingIntent = null;
        if (dataPath != null && !dataPath.equalsIgnoreCase("")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dataPath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "20";

        h_2.e_2 notificationBuilder = new h_2.e_2(this, channelId);
        notificationBuilder.z(R.drawable.ic_stat_notify);
        notificationBuilder.k(getString(R.string.app_name));
        notificationBuilder.j(msg);
        notificationBuilder.f(true);
        notificationBuilder.A(defaultSoundUri);
        notificationBuilder.i(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The id is always 0, so each new message replaces the previous notification.
        notificationManager.notify(0, notificationBuilder.b());
    }


    @Override
    public void p(v remoteMessage) {
        super.p(remoteMessage);
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.X());

        // If there is no data map or no "AppsLink" key, datapath ends up empty or null. Both lead
        // to MainActivity.
        String datapath = "";
        // Check if message contains a data payload.
        if (remoteMessage.W().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.W());
            datapath = remoteMessage.W().get("AppsLink");

        }
        // Check if message contains a notification payload.
        if (remoteMessage.Y() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.Y().a());
            showNotification(remoteMessage.Y().a(), datapath);
        }

    }

}
