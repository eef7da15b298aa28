/*
 * Drives the clipboard service through Robolectric. The tests check its foreground notification
 * and which copied texts open MainActivity with the link. They also check the ways the service is
 * stopped: its notification action, a destroy, and starting the main screen. Each copy sets the
 * system clipboard and idles the looper so the service's clip listener runs before the test reads
 * the started activities and toasts. The stored "isServiceRunning" flag is set to true before each
 * stop, so reading it back as false proves the stop cleared it.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.receiver.ActionReceiver;
import com.soldabex.videodownloaderfortwitter.services.Clipboard;

import app.fragment.UrlDownloadFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class ClipboardServiceTest extends AppTestBase {

    // The service's notification, a copied link opening MainActivity, and its Stop action stopping the service.
    @Test
    public void copiedLinkOpensMainAndTheStopActionStopsTheService() throws Exception {
        Clipboard service = Robolectric.buildService(Clipboard.class).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The test expects the notification id to be 20158.
        assertEquals(20158, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(context().getString(R.string.service_name) + " is on", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context().getString(R.string.stop_service), n.actions[0].title.toString());

        String link = "https://twitter.com/testuser/status/7";
        // The service answers the clip change by starting MainActivity with the copied text in
        // "url" and "fromClipboard" set to true.
        copy(link);
        Intent opened = app().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("fromClipboard", false));

        // The flag is stored as true first because the final assert reads it with a default of
        // true, so only an explicit clear can make it false.
        UrlDownloadFragment.saveServiceFlag(context(), true);
        // Fires the PendingIntent behind the notification's first action, which is the Stop action
        // checked above.
        n.actions[0].actionIntent.send();
        idle();
        assertEquals(Clipboard.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        assertFalse(context().getSharedPreferences("runningService", 0).getBoolean("isServiceRunning", true));
    }

    // Other clips, repeats, offline copies and a destroyed service open nothing; the URL page stops it without storage access.
    @Test
    public void onlyNewTwitterLinksOpenMainWhileOnlineAndRunning() {
        ServiceController<Clipboard> service = Robolectric.buildService(Clipboard.class).create();
        // These five clips have no twitter.com host: another site, the name as plain text, the
        // name only inside a query, and a host that merely resembles it. None may open the main
        // screen.
        copy("https://example.org/page");
        copy("see twitter.com later");
        copy("https://www.walmart.com/");
        copy("https://example.org/?from=twitter.com/a/status/1");
        copy("https://twitterXcom.example.org/a/status/1");
        assertNull(app().getNextStartedActivity());
        // A t.co short link counts as a link to open.
        copy("https://t.co/abc");
        assertEquals("https://t.co/abc", app().getNextStartedActivity().getStringExtra("url"));
        // Copying the same text again opens nothing, so a repeat of the last clip is ignored.
        copy("https://t.co/abc");
        assertNull(app().getNextStartedActivity());

        // With the network reported inactive, a valid link opens nothing and shows the no_internet
        // toast instead.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        copy("https://twitter.com/a/status/1");
        assertNull(app().getNextStartedActivity());
        assertEquals(context().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // An ActionReceiver broadcast with "action2" must not stop the service.
        new ActionReceiver().onReceive(context(), new Intent().putExtra("action", "action2"));
        assertNull(app().getNextStoppedService());
        // Toasts are reset so that a count of zero after the destroy proves the service no longer
        // reacts, even to a valid link.
        ShadowToast.reset();
        service.destroy();
        copy("https://twitter.com/a/status/2");
        assertEquals(0, ShadowToast.shownToastCount());

        // With the running flag set, starting MainActivity stops the service and clears the flag.
        UrlDownloadFragment.saveServiceFlag(context(), true);
        startMain();
        assertEquals(Clipboard.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        assertFalse(context().getSharedPreferences("runningService", 0).getBoolean("isServiceRunning", true));
    }

    /**
     * The clip label "l" is arbitrary. The idle lets the clipboard listener run before the caller
     * checks for a started activity.
     */
    private static void copy(String text) {
        context().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("l", text));
        idle();
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf((Application) context());
    }
}
