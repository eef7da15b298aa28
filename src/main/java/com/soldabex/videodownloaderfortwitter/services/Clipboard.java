/*
 * Runs as a foreground service that watches the clipboard and opens the main screen when a tweet
 * link is copied. onCreate registers the clip listener and posts an ongoing notification whose
 * stop button sends a "stop" broadcast to ActionReceiver, and onDestroy unregisters the listener.
 * On each clip change the text is compared with the last one seen and must be a valid URL that
 * matches one of the two link patterns. When the device is online, the URL is passed to
 * MainActivity with the fromClipboard and url extras; offline, only a toast is shown.
 */
package com.soldabex.videodownloaderfortwitter.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.download.DownloadUtils;

import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.receiver.ActionReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Clipboard extends Service {
    private String tag = this.getClass().getSimpleName();
    private ClipboardChangeListener clipListener;
    ClipboardManager clipboardManager;
    /**
     * Raw text of the last handled clip, which starts empty so the first copied text is always
     * examined.
     */
    String lastClipText = "";
    // A tweet link at the start of the text: twitter.com (or a subdomain) or the t.co short link.
    public static final Pattern TWITTER_LINK = Pattern.compile("(?i)^https?://([\\w-]+\\.)?twitter\\.com/");
    /**
     * Both patterns are anchored with ^, so find() only succeeds when the link begins the text.
     */
    public static final Pattern SHORT_LINK = Pattern.compile("(?i)^https?://t\\.co/");

    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_round);

        Intent actionReceiver = new Intent(this, ActionReceiver.class);
        actionReceiver.putExtra("action", "stop");

        String id = createNotificationChannel(this);

        // FLAG_UPDATE_CURRENT refreshes the "stop" extra on any matching PendingIntent that
        // already exists.
        PendingIntent pendingIntentStopService = PendingIntent.getBroadcast(this, 1, actionReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiBuilder;

        // If anything here throws, the catch builds the notification again without the small and
        // large icons and with no icon on the stop action.
        try {
            notiBuilder = new NotificationCompat.Builder(this, id);
            notiBuilder.setSmallIcon(R.drawable.ic_stat_notify);
            notiBuilder.setLargeIcon(icon);
            notiBuilder.setContentTitle(getString(R.string.service_name) + " is on");
            notiBuilder.setContentText(getString(R.string.copy_share));
            notiBuilder.setContentIntent(pendingIntent);
            notiBuilder.setChannelId(id);
            notiBuilder.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
            notiBuilder.addAction(R.drawable.ic_clear, getString(R.string.stop_service), pendingIntentStopService);
            notiBuilder.setOngoing(true);
        } catch (Exception e) {
            notiBuilder = new NotificationCompat.Builder(this, id);
            notiBuilder.setContentTitle(getString(R.string.service_name) + " is on");
            notiBuilder.setContentText(getString(R.string.copy_share));
            notiBuilder.setContentIntent(pendingIntent);
            notiBuilder.setChannelId(id);
            notiBuilder.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
            notiBuilder.addAction(0, getString(R.string.stop_service), pendingIntentStopService);
            notiBuilder.setOngoing(true);
        }

        Notification notification = notiBuilder.build();

        // These flags keep the notification from being swiped away or cleared while the service
        // runs.
        notification.flags |= Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT;

        // This promotes the service to the foreground; stopForeground(true) in onDestroy removes
        // the same notification.
        startForeground(20158, notification);
    }

    /**
     * Returns the same fixed channel ID on every API level, so callers can pass it to the builder
     * without version checks.
     */
    public String createNotificationChannel(Context context) {
        CharSequence name = context.getResources().getString(R.string.service_channel_name);

        // Create the notification channel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel("twitter_video_downloader_service", name, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel is created only when absent, so repeated starts never overwrite an
                // existing channel's settings.
                if (notificationManager.getNotificationChannel("twitter_video_downloader_service") == null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
        return "twitter_video_downloader_service";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service does not support binding; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(tag + " onCreate: ", "onCreate called..");
        clipListener = new ClipboardChangeListener();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard manager no changes are ever seen, but the foreground notification is
        // still posted.
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }

        startForegroundNotification();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(tag + " onDestroy: ", "onDestroy called..");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        stopSelf();
        try {
            if (clipboardManager != null) {
                clipboardManager.removePrimaryClipChangedListener(clipListener);
                // After this, a callback that arrives late finds clipboardManager null and does
                // nothing.
                clipboardManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag + " onStartCommand: ", "onStartCommand called..");
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY;
    }

    class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged() {

            Log.d(tag + " CLIP CHANGED: ", "onPrimaryClipChanged called..");
            String url;
            if (clipboardManager != null) {
                try {
                    if (clipboardManager.getPrimaryClip() == null) {
                        Log.d("No: ", "unsuccessful");


                    } else {
                        // Only the first clip item is read; coerceToText turns non-text items,
                        // such as a URI, into text.
                        url = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(Clipboard.this).toString();
                        Log.d(tag + " url", url);
                        // ignore repeated notifications for the same clip
                        if (lastClipText.equals(clipboardManager.getPrimaryClip().getItemAt(0).getText().toString())) {
                            return;
                        }

                        // If the item has no plain text, getText() returns null and the exception
                        // is caught and logged below, so such clips are skipped.
                        lastClipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        Pattern twitterPattern = TWITTER_LINK;
                        Matcher twitterMatcher = twitterPattern.matcher(url);
                        Pattern tcoPattern = SHORT_LINK;
                        Matcher tcoMatcher = tcoPattern.matcher(url);
                        if (!URLUtil.isValidUrl(url) || (!twitterMatcher.find() && !tcoMatcher.find())) {
                            return;
                        }
                        try {
                            if (!DownloadUtils.isNetworkConnected(getApplicationContext())) {
                                Toast.makeText(getApplication(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(Clipboard.this, MainActivity.class);
                                intent.putExtra("fromClipboard", true);
                                intent.putExtra("url", url);
                                // NEW_TASK is required to start an activity from a service
                                // context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
