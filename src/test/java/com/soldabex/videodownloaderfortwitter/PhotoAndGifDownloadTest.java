/*
 * Downloads a two-photo tweet and an animated_gif tweet. It checks that each photo becomes its own
 * .jpg row and that the gif's single mp4 variant becomes one .mp4 row with no quality choice
 * offered. Each served file's size is later matched against the saved file's length.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PhotoAndGifDownloadTest extends AppTestBase {

    @Test
    public void everyPhotoIsDownloadedAndAGifBecomesOneMp4() throws Exception {
        // The sizes 3000, 5000 and 7000 are the file lengths expected in the final map.
        String p1 = media("img/p1.jpg", 3000), p2 = media("img/p2.jpg", 5000), gif = media("gif/g.mp4", 7000);
        String photos = tweet(201, "Two photos", photoEntry(p1), photoEntry(p2));
        String gifTweet = tweet(202, "A gif", videoEntry("animated_gif", media("gif/cover.jpg", 200), 0,
                variant(0, "video/mp4", gif)));
        MainActivity main = startMain();

        download(main, photos);
        waitFor("both photos", () -> rows().size() == 2);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // After both rows exist, no visible item still shows the downloading_ text.
        assertNull(label(list, main.getString(R.string.downloading_)));
        download(main, gifTweet);
        waitFor("the gif", () -> rows().size() == 3);
        // With one mp4 variant no "select_quality" sheet opens; the gif is saved directly.
        assertNull(sheet(main, "select_quality"));

        Map<String, String> files = new HashMap<>();
        for (DownloadItem row : rows()) {
            String path = row.getDisplayName();
            // The value joins the source id, the file length and the extension, for example "201
            // 3000.jpg".
            files.put(row.getUrl(), row.getSourceUrl() + " " + new File(path).length() + path.substring(path.lastIndexOf('.')));
        }
        assertEquals(Map.of(p1, "201 3000.jpg", p2, "201 5000.jpg", gif, "202 7000.mp4"), files);
    }

    private static void download(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.editText)).setText(link);
        click(main.findViewById(R.id.download));
    }

    /**
     * The first page of ten is enough here, since at most three rows exist.
     */
    private static List<DownloadItem> rows() {
        return MyApplication.cacheManager.getRecordingsPage(0, 10);
    }
}
