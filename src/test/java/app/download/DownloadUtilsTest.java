/*
 * Checks three DownloadUtils paths: the speed text, a completed download whose MediaStore copy
 * fails, and enqueueing items through Fetch into the recordings table. Tests that touch downloads
 * start MainActivity first. The enqueue test then polls the main looper until work posted from
 * other threads has written the rows.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.fragment.FileListFragment;
import app.tweet.download.DownloadItem;

import com.soldabex.videodownloaderfortwitter.AppTestBase;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DownloadUtilsTest extends AppTestBase {

    // Below 1000 B/s in bytes, then decimal KB and MB with up to two decimals; negative gives "".
    @Test
    public void speedPicksItsUnit() {
        assertEquals("", DownloadUtils.formatSpeed(context(), -1));
        assertEquals("999 B/s", DownloadUtils.formatSpeed(context(), 999));
        // Only the unit is pinned at the exact boundary, not the digits.
        assertTrue(DownloadUtils.formatSpeed(context(), 1000).endsWith(" KB/s"));
        // 1500 / 1000 = 1.5, printed without a trailing zero.
        assertEquals("1.5 KB/s", DownloadUtils.formatSpeed(context(), 1500));
        // 999,500 is still below 1,000,000, so it stays in KB: 999.5 KB/s.
        assertEquals("999.5 KB/s", DownloadUtils.formatSpeed(context(), 999_500));
        assertTrue(DownloadUtils.formatSpeed(context(), 1_000_000).endsWith(" MB/s"));
        // 1,234,567 / 1,000,000 = 1.234567, shown with two decimals as 1.23.
        assertEquals("1.23 MB/s", DownloadUtils.formatSpeed(context(), 1_234_567));
    }

    // A download whose copy into MediaStore fails stays where it is and is recorded there; no entry is left behind.
    @Test
    public void aFailedCopyKeepsTheDownloadWhereItIs() throws Exception {
        startMain();
        // A 1500-byte file in the cache directory, where a completed download would sit.
        File file = new File(context().getCacheDir(), "video_5.mp4");
        Files.write(file.toPath(), new byte[1500]);
        // A completed download in the file list's group that points at that file and carries its
        // extension and a file id in its extras.
        Download download = new Download() {
            public int getId() { return 5; }
            public int getGroup() { return FileListFragment.requestId; }
            public String getUrl() { return server.baseUrl() + "/e/5.mp4"; }
            public String getFile() { return file.getPath(); }
            public Status getStatus() { return Status.COMPLETED; }
            public Extras getExtras() { return new Extras(Map.of("ext", ".mp4", "downloadableFileId", "55")); }
            public int getProgress() { return 100; }
            public long getDownloaded() { return 1500; }
            public long getTotal() { return 1500; }
            public long getCreated() { return 1; }
        };
        // The path returned is the original one, so the file was not moved.
        assertEquals(file.getPath(), DownloadUtils.addDownloadedFile(context(), download));
        assertEquals(1500, file.length());
        assertEquals(Uri.fromFile(file).toString(), MyApplication.cacheManager.findByFilePath(file.getPath()).getSubtitle());
        // Queries the video collection of the primary external volume.
        try (Cursor videos = context().getContentResolver().query(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            assertEquals(0, videos.getCount());
        }
    }

    /**
     * Builds a DownloadItem whose fields carry tellable values: the extension goes into postId,
     * the tweet link into quality and the id into sourceUrl. The assertions below read them back
     * through the same getters.
     */
    private static DownloadItem item(String ext, String url, String id, long duration) {
        DownloadItem item = new DownloadItem();
        item.setPostId(ext);
        item.setUrl(url);
        item.setAuthor("text " + id);
        item.setQuality("https://twitter.com/testuser/status/" + id + "/video/1");
        item.setTitle("title " + id);
        item.setCaption("avatar " + id);
        item.setThumbnail("user " + id);
        item.setSourceUrl(id);
        item.setDurationMs(duration);
        item.setFileName("cover " + id);
        return item;
    }

    // Each enqueued item gets its own name by type, and what it carries comes back in its database row.
    @Test
    public void enqueuedItemsComeBackInTheirRows() throws Exception {
        startMain();
        // The file-name counter before enqueueing; each item advances it by one.
        int counter = AppPreferences.getFileName(context());
        // A 3000-byte video and a 2000-byte image, both served by the test server.
        List<DownloadItem> items = List.of(item(".mp4", media("e/v.mp4", 3000), "7", 95000),
                item(".jpg", media("e/p.jpg", 2000), "8", 0));
        DownloadUtils.enqueueDownloads(items);
        List<Download> downloads = new ArrayList<>();
        // The query answers through a callback, which runs only when the main looper is idled
        // next.
        MyApplication.getFetch().getDownloadsInGroup(FileListFragment.requestId, downloads::addAll);
        idle();
        assertEquals(counter + 2, AppPreferences.getFileName(context()));
        assertEquals(2, downloads.size());
        // The rows appear asynchronously, so this polls instead of asserting at once.
        waitFor("both rows", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 2);

        for (Download download : downloads) {
            // Matches each download to its item by URL suffix, so the order Fetch returns does not
            // matter.
            DownloadItem sent = items.get(download.getUrl().endsWith(".mp4") ? 0 : 1);
            boolean video = sent.getPostId().equals(".mp4");
            String name = new File(download.getFile()).getName();
            assertTrue(name, name.matches(video ? "video_\\d+\\.mp4" : "image_\\d+\\.jpg"));
            // The extras store title under "auther" and fileName under "videoCoverSrc".
            assertEquals(sent.getTitle(), download.getExtras().getString("auther", null));
            assertEquals(sent.getFileName(), download.getExtras().getString("videoCoverSrc", null));
            assertEquals(sent.getPostId(), download.getExtras().getString("ext", null));

            DownloadItem row = MyApplication.cacheManager.getRecordingsPage(0, 10).stream()
                    .filter(r -> r.getSourceUrl().equals(sent.getSourceUrl())).findFirst().get();
            // The display name is the final path under Movies/TwitterVideos or
            // Pictures/TwitterImages, ending in the name Fetch used.
            assertTrue(row.getDisplayName(), row.getDisplayName()
                    .endsWith((video ? "Movies/TwitterVideos/" : "Pictures/TwitterImages/") + name));
            // The file at that path has the served size, so the whole body was copied.
            assertEquals(video ? 3000 : 2000, new File(row.getDisplayName()).length());
            // Compares every carried field as one list, so a single failure shows all the
            // mismatches.
            assertEquals(List.of(sent.getUrl(), sent.getAuthor(), sent.getQuality(), sent.getTitle(), sent.getCaption(),
                            sent.getThumbnail(), sent.getFileName(), sent.getDurationMs()),
                    List.of(row.getUrl(), row.getAuthor(), row.getQuality(), row.getTitle(), row.getCaption(),
                            row.getThumbnail(), row.getFileName(), row.getDurationMs()));
        }
    }
}
