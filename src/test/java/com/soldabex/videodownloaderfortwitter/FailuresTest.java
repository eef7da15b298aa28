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

    @BeforeClass
    public static void refusedKeys() throws IOException {
        writeConfig("old-key", "old-secret", KEY, SECRET);
    }

    @Test
    public void refusedKeysAreSwitchedForASharedLinkAndAMissingTweetIsNotDownloadable() throws Exception {
        String link = tweet(401, "A photo", photoEntry(media("img/p401.jpg", 1000)));
        pastFirstStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("old-key", AppPrefs.lastUrl);

        main.pause().newIntent(new Intent(context(), MainActivity.class).putExtra("fromShareActivity", link))
                .resume().windowFocusChanged(true);
        waitFor("the retried download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);
        assertEquals(KEY, AppPrefs.lastUrl);

        ((EditText) main.get().findViewById(R.id.editText)).setText("https://twitter.com/testuser/status/499");
        click(main.get().findViewById(R.id.download));
        TextView[] bar = new TextView[1];
        waitFor("the snackbar", () -> (bar[0] = main.get().getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        assertEquals(main.get().getString(R.string.not_downloadabel), bar[0].getText().toString());
    }
}
