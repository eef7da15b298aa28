/*
 * Runs downloads against a remote config that serves a first key pair the test server refuses,
 * followed by the KEY pair. The tests check that a refused request switches keys once and retries,
 * for both a shared link and a typed one. AppPrefs.lastUrl holds the key currently in use, as the
 * asserts show. A tweet that does not exist ends in the not_downloadabel snackbar. One test swaps
 * in a second refused pair and restores the class setup in a finally block so other tests keep the
 * original config.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FailuresTest extends AppTestBase {

    /**
     * Runs once before the tests, and again from the finally block below to undo the config
     * change.
     */
    @BeforeClass
    public static void refusedKeys() throws IOException {
        writeConfig("old-key", "old-secret", KEY, SECRET);
    }

    @Test
    public void refusedKeysAreSwitchedForASharedLinkAndAMissingTweetIsNotDownloadable() throws Exception {
        String link = tweet(401, "A photo", photoEntry(media("img/p401.jpg", 1000)));
        pastFirstStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Right after start, the first key of the config is in use.
        assertEquals("old-key", AppPrefs.lastUrl);

        // Pause, new intent, resume and window focus is the order a running activity goes through
        // when a link is shared to it. The shared link travels in "fromShareActivity".
        main.pause().newIntent(new Intent(context(), MainActivity.class).putExtra("fromShareActivity", link))
                .resume().windowFocusChanged(true);
        waitFor("the retried download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);
        // After the refusal, the second key is in use, and the retry produced the one recording.
        assertEquals(KEY, AppPrefs.lastUrl);

        ((EditText) main.get().findViewById(R.id.editText)).setText("https://twitter.com/testuser/status/499");
        click(main.get().findViewById(R.id.download));
        // A one-element array lets the lambda store the snackbar view it finds, because locals
        // captured by a lambda must be effectively final.
        TextView[] bar = new TextView[1];
        waitFor("the snackbar", () -> (bar[0] = main.get().getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        assertEquals(main.get().getString(R.string.not_downloadabel), bar[0].getText().toString());
    }

    // A typed link refused with the first keys is retried with the new ones; refused with both, the failure shows.
    @Test
    public void aTypedLinkIsRetriedOnceWithTheNewKeys() throws Exception {
        String link = tweet(402, "A photo", photoEntry(media("img/p402.jpg", 1000)));
        MainActivity main = startMain();
        download(main, link);
        waitFor("the retried download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);
        assertEquals(KEY, AppPrefs.lastUrl);

        // Both pairs are now refused. fetchAndActivate loads them, and a fresh MainActivity starts
        // again from the first key.
        writeConfig("old-key", "old-secret", "new-key", "new-secret");
        try {
            MyApplication.remoteConfig.fetchAndActivate();
            main = startMain();
            assertEquals("old-key", AppPrefs.lastUrl);
            download(main, tweet(403, "A photo", photoEntry(media("img/p403.jpg", 1000))));
            MainActivity shown = main;
            waitFor("the snackbar", () -> shown.getWindow().getDecorView()
                    .findViewById(com.google.android.material.R.id.snackbar_text) != null);
            // One switch to the new key was made, and the failure still showed. The count stays at
            // 1, so no second recording was made.
            assertEquals("new-key", AppPrefs.lastUrl);
            assertEquals(1, MyApplication.cacheManager.getRecordingsPage(0, 10).size());
        } finally {
            refusedKeys();
        }
    }

    private static void download(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.editText)).setText(link);
        click(main.findViewById(R.id.download));
    }
}
