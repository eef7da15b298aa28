/*
 * Feeds push messages to the messaging service and checks the notifications it posts, then drives
 * SplashActivity with the update and link extras. deliver() builds the receive intent and returns
 * notification 0. splash() starts the screen with the given extras and runs seven seconds of
 * main-looper time so delayed steps finish. started() is read twice in places: an intent followed
 * by null shows exactly one activity was started.
 */
package com.soldabex.videodownloaderfortwitter;

import static com.soldabex.videodownloaderfortwitter.FirstStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.SplashActivity;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.services.MyFirebaseMessagingService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PushMessageTest extends AppTestBase {

    @Test // a message's notification opens its link, or the main screen without one; data alone posts nothing
    public void pushMessagePostsANotification() {
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // A message with a link but no notification body posts nothing.
        deliver(null, "https://example.com/x");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Notification linked = deliver("New version out", "https://example.com/app");
        // The title is always the app name; the message body becomes the text.
        assertEquals(context().getString(R.string.app_name), linked.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New version out", linked.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent wrapped in the PendingIntent the notification opens.
        Intent open = shadowOf(linked.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/app", open.getDataString());

        Notification plain = deliver("Hello", null);
        open = shadowOf(plain.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Without a link the notification reopens MainActivity with CLEAR_TOP.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Two posts leave one notification, so the second replaced the first under the same id.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test // ForceUpdate shows the update dialog, on every start until CancelUpdate; Update opens the link, Close leaves
    public void forceUpdateDialog() {
        context().getSharedPreferences(AppPrefs.prefsName, 0).edit().putBoolean("AcceptedTerms", false).commit();
        SplashActivity splash = splash(new Intent().putExtra("ForceUpdate", "Please update")
                .putExtra("NewAppsLink", "https://example.com/new"));
        // ForceUpdate shows exactly one dialog, holding the given message.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Update opens NewAppsLink, and the null that follows shows nothing else was started.
        assertEquals("https://example.com/new", started().getDataString());
        assertNull(started());

        // A start with no extras still shows the same message, so the ForceUpdate text was kept
        // from the earlier start.
        splash = splash(new Intent());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Close finishes the splash without starting anything.
        assertTrue(splash.isFinishing());
        assertNull(started());

        // Clearing recorded dialogs lets the null below prove that no dialog was shown on this
        // start.
        ShadowDialog.reset();
        // CancelUpdate drops the kept update, so the splash moves on to MainActivity.
        splash = splash(new Intent().putExtra("CancelUpdate", "1"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test // AppsLink opens its link and closes the splash, which starts nothing more
    public void appsLinkOpensTheLinkAndClosesTheSplash() {
        context().getSharedPreferences(AppPrefs.prefsName, 0).edit().putBoolean("AcceptedTerms", false).commit();
        SplashActivity splash = splash(new Intent().putExtra("AppsLink", "https://example.com/app"));
        assertEquals("https://example.com/app", started().getDataString());
        assertTrue(splash.isFinishing());
        assertNull(started());
    }

    private static SplashActivity splash(Intent extras) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                extras.setClass(context(), SplashActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return splash;
    }

    private static Notification deliver(String body, String link) {
        // Shaped as a Firebase receive intent; "gcm.notification.body" carries the notification
        // body, while AppsLink rides as a data field.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        if (body != null) {
            message.putExtra("gcm.notification.body", body);
        }
        if (link != null) {
            message.putExtra("AppsLink", link);
        }
        // Starting the service hands it the message, and idle() runs whatever it posts before
        // notification 0 is read.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle();
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(0);
    }
}
