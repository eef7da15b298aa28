/*
 * Opens the full screen viewer from a saved image record, and also from a video record by way of
 * the options sheet. The tests check the bar buttons and overflow menu: copy, share, repost,
 * visit, other-app intents and the wallpaper. A video record shows the download button, which
 * fetches the cover from the test server, and tapping the image toggles the bars. Records come
 * from OptionsSheetTest.saved, and clipboard and chooser contents are read with OptionsSheetTest's
 * clip and inner. The image bytes are always a 40 by 30 JPEG from jpeg, so widths of 40 identify
 * that image.
 */
package com.soldabex.videodownloaderfortwitter;

import static com.soldabex.videodownloaderfortwitter.OptionsSheetTest.LINK;
import static com.soldabex.videodownloaderfortwitter.OptionsSheetTest.TEXT;
import static com.soldabex.videodownloaderfortwitter.OptionsSheetTest.clip;
import static com.soldabex.videodownloaderfortwitter.OptionsSheetTest.inner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldabex.videodownloaderfortwitter.activities.FullScreenShow;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.host.ShadowWallpaperManager;

public class FullScreenShowTest extends AppTestBase {

    // The image card opens the viewer, whose bar buttons and menu copy, share, repost, visit, set the wallpaper and close.
    @Test
    public void theImageCardOpensTheViewerWhoseBarAndMenuActOnTheImage() throws Exception {
        // An image record with TEXT as caption and no cover URL. The returned path is the saved
        // file.
        String path = OptionsSheetTest.saved("image_1.jpg", jpeg(), TEXT, "");
        MainActivity main = startMain();
        click(((View) main.findViewById(R.id.recyclerView)).findViewById(R.id.card_view));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenShow.class.getName(), open.getComponent().getClassName());
        FullScreenShow show = Robolectric.buildActivity(FullScreenShow.class, open).setup().get();
        idle();
        // For an image the download button is hidden.
        assertEquals(View.GONE, show.findViewById(R.id.floating_action_button).getVisibility());
        // Reposting uses the item's subtitle as its URI, while sharing uses the saved file's URI.
        Uri photo = Uri.parse(open.<DownloadItem>getParcelableExtra("twitterFile").getSubtitle());
        Uri file = Uri.fromFile(new File(path));

        click(show.findViewById(R.id.copy_all));
        assertEquals(TEXT, clip(show));
        click(show.findViewById(R.id.copy_tags));
        assertEquals("#one #two ", clip(show));
        assertEquals(show.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        menu(show, R.id.copy_url);
        assertEquals(LINK, clip(show));

        click(show.findViewById(R.id.share));
        // Sharing starts a chooser for a result with request code 230. Its inner intent carries
        // the file as an image stream.
        ShadowActivity.IntentForResult share = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(230, share.requestCode);
        assertEquals("image/*", inner(share.intent).getType());
        assertEquals(file, inner(share.intent).getParcelableExtra(Intent.EXTRA_STREAM));
        click(show.findViewById(R.id.repost));
        Intent repost = inner(shadowOf(show).getNextStartedActivityForResult().intent);
        assertEquals(photo, repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", repost.getType());
        click(show.findViewById(R.id.visit_site));
        assertEquals(Uri.parse(LINK), shadowOf(show).getNextStartedActivity().getData());
        // With activity checking on, an intent no activity can handle is refused. The second visit
        // therefore shows no_app_found, and checking is turned off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(show.findViewById(R.id.visit_site));
        assertEquals(show.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        menu(show, R.id.shareFB);
        // Each menu entry targets a fixed package name in its inner intent.
        assertEquals("com.facebook.katana", inner(shadowOf(show).getNextStartedActivity()).getPackage());
        menu(show, R.id.repostIG);
        Intent instagram = inner(shadowOf(show).getNextStartedActivity());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(file, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(show, R.id.setAsWallpaper);
        assertEquals(show.getString(R.string.wall_update), ShadowToast.getTextOfLatestToast());
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(show));
        // The wallpaper set is the 40 pixel wide test image.
        assertEquals(40, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        click(show.findViewById(R.id.close));
        assertTrue(show.isFinishing());
    }

    // A video's cover shows with the download button, which a tap hides and shows and which saves the cover; no item closes.
    @Test
    public void theDownloadButtonFetchesAVideosCoverAndATapTogglesTheBars() throws Exception {
        byte[] cover = jpeg();
        // The cover is written to data and given to the video record as a URL on the test server.
        Files.write(data.resolve("cover.jpg"), cover);
        OptionsSheetTest.saved("video_1.mp4", new byte[3000], TEXT, server.baseUrl() + "/cover.jpg");
        MainActivity main = startMain();
        // The options sheet's picture view opens the viewer for the video record.
        OptionsSheetTest.option(main, R.id.llViewPicture);
        FullScreenShow show = Robolectric.buildActivity(FullScreenShow.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View fab = show.findViewById(R.id.floating_action_button);
        View bar = show.findViewById(R.id.appBar);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ImageView image = show.findViewById(R.id.fullViewImage);
        // Waits for the cover to load, recognised by its intrinsic width of 40.
        waitFor("the cover", () -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40);

        // A tap hides the app bar and the download button, and a second tap shows the button
        // again. A second of looper time lets each change finish.
        click(image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(fab.getVisibility() != View.VISIBLE);
        click(image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());

        click(fab);
        // The download button saves the cover as a second recording, so the newest one is a jpg
        // with the cover's exact byte length.
        waitFor("the cover's download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 2);
        String saved = MyApplication.cacheManager.getRecordingsPage(0, 10).get(0).getDisplayName();
        assertTrue(saved, saved.endsWith(".jpg"));
        assertEquals(cover.length, new File(saved).length());
        // A viewer started without an intent finishes during create.
        assertTrue(Robolectric.buildActivity(FullScreenShow.class).create().get().isFinishing());
    }

    /**
     * Opens the overflow popup and clicks every item with the id. If none matches, nothing is
     * clicked and nothing fails.
     */
    static void menu(FullScreenShow show, int id) {
        click(show.findViewById(R.id.more));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * ImageIO encodes a blank 40 by 30 RGB image as JPEG, so every use of these bytes has a width
     * of 40.
     */
    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
