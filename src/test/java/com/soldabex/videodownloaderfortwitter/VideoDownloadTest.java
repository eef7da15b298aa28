/*
 * Runs the whole download path in one test: a tweet link typed into the main screen opens the
 * quality sheet, the medium row is chosen, and the test then checks the saved file, its database
 * row, the completion notification and the finished card in the list. The sheet, its sizes, the
 * download and the card each arrive later, so each is awaited with waitFor before the next step is
 * taken. The text helper at the end is shared with VideoPlayerTest.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;

import java.util.List;

import org.junit.Test;

public class VideoDownloadTest extends AppTestBase {

    @Test
    public void typedLinkOpensTheQualitySheetAndTheChosenVariantIsDownloaded() throws Exception {
        // The four variants are given out of bitrate order and one is a playlist. The rows
        // asserted below (1280x720, 640x360, 320x180) therefore expect the mp4 variants sorted
        // from highest bitrate down, with the playlist left out. 95000 is the duration that is
        // expected to read 01:35.
        String link = tweet(101, "A clip #cats", videoEntry("video", media("cover101.jpg", 300), 95000,
                variant(832000, "video/mp4", media("vid/640x360/b.mp4", 40000)),
                variant(0, "application/x-mpegURL", server.baseUrl() + "/pl.m3u8"),
                variant(2176000, "video/mp4", media("vid/1280x720/a.mp4", 90000)),
                variant(256000, "video/mp4", media("vid/320x180/c.mp4", 20000))));
        MainActivity main = startMain();

        ((EditText) main.findViewById(R.id.editText)).setText(link);
        click(main.findViewById(R.id.download));
        // The sheet fragment can be found before its view exists, so both are awaited.
        waitFor("the quality sheet", () -> sheet(main, "select_quality") != null
                && sheet(main, "select_quality").getView() != null);
        View sheet = sheet(main, "select_quality").getView();
        assertEquals("1280x720", text(sheet, R.id.text1));
        assertEquals("640x360", text(sheet, R.id.text2));
        assertEquals("320x180", text(sheet, R.id.text3));
        assertEquals("01:35", text(sheet, R.id.file_duration));
        // Sizes are filled in after the sheet shows, so this waits for them; 0.04 MB is the medium
        // variant's 40000 bytes rounded to two places.
        waitFor("the sizes", () -> text(sheet, R.id.size2).equals("0.04 MB"));

        // llMedium is the middle row, the 640x360 variant whose media has 40000 bytes.
        click(sheet.findViewById(R.id.llMedium));
        // The download counts as done once the first page of recordings holds one row.
        waitFor("the download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);

        List<DownloadItem> rows = MyApplication.cacheManager.getRecordingsPage(0, 10);
        // getDisplayName holds the saved file's path here. Its length must equal the chosen
        // variant's 40000 bytes, not the 90000 or 20000 of the others.
        assertEquals(40000, new java.io.File(rows.get(0).getDisplayName()).length());
        // The row keeps the tweet id 101 as its source, not the typed link.
        assertEquals("101", rows.get(0).getSourceUrl());
        NotificationManager notifications = (NotificationManager) main.getSystemService(NotificationManager.class);
        // The first posted notification's title must be the completed text.
        assertEquals(main.getString(R.string.download_completed),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor("the completed card", () -> list.findViewById(R.id.file_length_text) != null);
        assertEquals("01:35", text(list, R.id.file_duration));
        // 40000 / 1024 = 39.0625, shown with two decimals as 39.06KB.
        assertEquals("39.06KB", text(list, R.id.file_length_text));
        // Only the dd-MM-yyyy start is compared with today, so anything the label carries after
        // the day does not matter.
        assertTrue(text(list, R.id.file_date_added_text).startsWith(
                new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date())));
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is absent under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
