/*
 * Runs TweetDownloader against the local API server, using tweet JSON written by the tests, and
 * checks what reaches onSuccess or onFailure. Probe records whichever callback fires, and load
 * starts a request and polls the main looper until one has. The tests also check that the progress
 * dialog is dismissed and the wake lock released once a request ends.
 */
package app.tweet.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldabex.videodownloaderfortwitter.AppTestBase;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class TweetDownloaderTest extends AppTestBase {

    /**
     * Overrides only the two result callbacks and keeps what each receives in fields the tests
     * read.
     */
    static class Probe extends TweetDownloader {
        List<DownloadItem> items;
        String error;
        String device;

        @Override
        protected void onSuccess(List<DownloadItem> downloadList) {
            items = downloadList;
        }

        @Override
        protected void onFailure(String e, String device) {
            error = e;
            this.device = device;
        }
    }

    /**
     * Starts a request with the shared key and the given secret, then waits up to the waitFor
     * limit for either callback.
     */
    private static Probe load(MainActivity main, String secret, String link) {
        Probe probe = new Probe();
        probe.start(main, KEY, secret, link);
        waitFor("the tweet", () -> probe.items != null || probe.error != null);
        return probe;
    }

    // The id is the sixth path segment, with ?s= cut off; a link without it fails before any request.
    @Test
    public void linkGivesTheTweetId() throws Exception {
        // One photo entry, reused by both tweets.
        String photo = photoEntry(media("t/301.jpg", 100));
        MainActivity main = startMain();
        Probe plain = load(main, SECRET, tweet(301, "one", photo));
        assertEquals("301", plain.items.get(0).getSourceUrl());
        assertFalse(plain.progressDialog.isShowing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The "?s=20" query after the id is cut off, so the id stays 302.
        assertEquals("302", load(main, SECRET, tweet(302, "two", photo) + "?s=20").items.get(0).getSourceUrl());

        Probe bad = new Probe();
        // Split on "/", this profile link gives only "https:", "", "twitter.com" and "testuser",
        // with no sixth segment.
        bad.start(main, KEY, SECRET, "https://twitter.com/testuser");
        // No looper run is needed here, because the failure comes back inside start.
        assertNull(bad.items);
        assertTrue(bad.error, bad.error.startsWith("getTweetId: "));
        assertFalse(bad.progressDialog.isShowing());
    }

    // A video goes through the quality sheet, a GIF gives its first variant, photos give one .jpg each.
    @Test
    public void mediaTypeDecidesTheItems() throws Exception {
        String cover = media("t/cover.jpg", 100);
        // Three variants in unsorted bitrate order: 256000, 2176000, 832000.
        String video = tweet(311, "A clip", videoEntry("video", cover, 95000,
                variant(256000, "video/mp4", media("t/low.mp4", 100)),
                variant(2176000, "video/mp4", media("t/hd.mp4", 300)),
                variant(832000, "video/mp4", media("t/mid.mp4", 200))));
        String gif = tweet(312, "A gif", videoEntry("animated_gif", cover, 4000,
                variant(0, "video/mp4", media("t/gif.mp4", 100))));
        String p1 = media("t/p1.jpg", 100);
        String p2 = media("t/p2.jpg", 100);
        String photos = tweet(313, "Photos", photoEntry(p1), photoEntry(p2));
        MainActivity main = startMain();

        Probe clip = new Probe();
        clip.start(main, KEY, SECRET, video);
        // A video does not call back at once; it first shows the sheet tagged select_quality and
        // waits for a choice.
        waitFor("the quality sheet", () -> sheet(main, "select_quality") != null
                && sheet(main, "select_quality").getView() != null);
        assertNull(clip.items);
        // Medium picks the 832000 variant, which has the middle bitrate but sits third in the
        // list.
        click(sheet(main, "select_quality").getView().findViewById(R.id.llMedium));
        DownloadItem item = clip.items.get(0);
        // The tweet JSON maps as follows: extension to postId, full_text to author, name to title,
        // screen name to thumbnail, avatar to caption, id to sourceUrl, expanded_url to quality
        // and cover to fileName.
        assertEquals(List.of(".mp4", media("t/mid.mp4", 200), "A clip", "Test User", "testuser",
                        server.baseUrl() + "/avatar.png", "311", "https://twitter.com/testuser/status/1/video/1", cover),
                List.of(item.getPostId(), item.getUrl(), item.getAuthor(), item.getTitle(), item.getThumbnail(),
                        item.getCaption(), item.getSourceUrl(), item.getQuality(), item.getFileName()));
        assertEquals(95000, item.getDurationMs());

        // An animated_gif skips the sheet and gives its single variant, along with its duration.
        List<DownloadItem> gifItems = load(main, SECRET, gif).items;
        assertEquals(1, gifItems.size());
        assertEquals(".mp4", gifItems.get(0).getPostId());
        assertEquals(media("t/gif.mp4", 100), gifItems.get(0).getUrl());
        assertEquals(4000, gifItems.get(0).getDurationMs());

        List<DownloadItem> photoItems = load(main, SECRET, photos).items;
        assertEquals(2, photoItems.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(".jpg", photoItems.get(i).getPostId());
            assertEquals(List.of(p1, p2).get(i), photoItems.get(i).getUrl());
            // For a photo, the cover field holds the image URL itself.
            assertEquals(photoItems.get(i).getUrl(), photoItems.get(i).getFileName());
            assertEquals("313", photoItems.get(i).getSourceUrl());
        }
    }

    // Media only in the plain entities, no media at all, or an unknown first type: a failure, and the dialog and lock go.
    @Test
    public void tweetsWithoutUsableMediaFail() throws Exception {
        // User JSON for the hand-written tweets, without a profile image.
        String user = "\"user\":{\"name\":\"Test User\",\"screen_name\":\"testuser\"}";
        // Tweet 331 lists its photo only under entities and has no extended_entities.
        Files.writeString(data.resolve("331.json"), "{\"id_str\":\"331\",\"full_text\":\"x\"," + user
                + ",\"entities\":{\"urls\":[],\"media\":[" + photoEntry(media("t/331.jpg", 100)) + "]}}");
        // Tweet 332 has no media anywhere.
        Files.writeString(data.resolve("332.json"), "{\"id_str\":\"332\",\"full_text\":\"x\"," + user
                + ",\"entities\":{\"urls\":[]}}");
        // Tweet 333's first media entry has the type "audio".
        String unknown = tweet(333, "x", "{\"type\":\"audio\",\"media_url_https\":\"" + media("t/333.jpg", 100) + "\"}");
        MainActivity main = startMain();
        for (String link : List.of("https://twitter.com/testuser/status/331", "https://twitter.com/testuser/status/332", unknown)) {
            Probe probe = load(main, SECRET, link);
            assertNull(link, probe.items);
            // Each of these tweets has a JSON file on the server, so the failure comes from the
            // content, not from a missing tweet.
            assertTrue(link + ": " + probe.error, probe.error.startsWith("Not Found"));
            assertFalse(probe.progressDialog.isShowing());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    // Refused keys are reported as "limit" (the app then switches keys); a missing tweet is not.
    @Test
    public void refusedKeysAreReportedAsLimit() throws Exception {
        String link = tweet(321, "x", photoEntry(media("t/321.jpg", 100)));
        MainActivity main = startMain();
        // Only the secret differs from the one the server accepts, so the refusal concerns the
        // keys.
        Probe refused = load(main, "wrong-secret", link);
        assertNull(refused.items);
        assertTrue(refused.error, refused.error.contains("403"));
        assertEquals("limit", refused.device);
        // Tweet 329 has no JSON file, so the error carries 404 and the device value stays empty.
        Probe missing = load(main, SECRET, "https://twitter.com/testuser/status/329");
        assertTrue(missing.error, missing.error.contains("404"));
        assertEquals("", missing.device);
    }
}
