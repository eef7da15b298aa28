/*
 * Checks the share path: ShareActivity accepts only ACTION_SEND with text/plain text and passes it
 * to MainActivity, and MainActivity downloads a tweet link or shows a snackbar for other text.
 * share() runs ShareActivity and returns the intent it started, which is then delivered to the
 * running main screen as a new intent.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.ShareActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareLinkTest extends AppTestBase {

    @Test
    public void aSharedLinkIsDownloadedAndOtherTextGetsTheSnackbar() throws Exception {
        String link = tweet(501, "A photo", photoEntry(media("img/p501.jpg", 1000)));
        pastFirstStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The intent from ShareActivity is delivered to the already running main screen, and focus
        // is given back before the download starts.
        main.pause().newIntent(share(link)).resume().windowFocusChanged(true);
        waitFor("the shared download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);
        // The row's source id matches tweet 501.
        assertEquals("501", MyApplication.cacheManager.getRecordingsPage(0, 10).get(0).getSourceUrl());

        // Shared text that is not a tweet link shows the only_twiiter_link snackbar and starts no
        // download.
        main.pause().newIntent(share("look at this")).resume();
        idle();
        TextView bar = main.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.get().getString(R.string.only_twiiter_link), bar.getText().toString());
    }

    @Test
    public void shareActivityPassesOnlySentPlainText() {
        // Three refused cases: text/plain without text, an image type with a link, and ACTION_VIEW
        // with a text link; each finishes without starting anything.
        for (Intent intent : List.of(send("text/plain", null), send("image/png", "https://twitter.com/a/status/1"),
                send("text/plain", "https://twitter.com/a/status/1").setAction(Intent.ACTION_VIEW))) {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            assertTrue(share.isFinishing());
            assertNull(shadowOf(share).getNextStartedActivity());
        }
    }

    /**
     * Asserts that ShareActivity finished and started MainActivity, and returns that started
     * intent.
     */
    private static Intent share(String text) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send("text/plain", text)).setup().get();
        assertTrue(share.isFinishing());
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent send(String type, String text) {
        // A null text still adds the EXTRA_TEXT key, holding null.
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text);
    }
}
