/*
 * Drives every entry of a saved file's options sheet and checks the result of each: clipboard
 * text, chooser and app intents, the full-screen viewer, rename and delete. saved() puts a real
 * file into MediaStore and adds the matching cache row, so the list shows one card. option() then
 * opens the sheet from that card's more button and clicks one entry, and it reopens the sheet on
 * every call. Intents are read from Robolectric's record of started activities in the order they
 * were started.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldabex.videodownloaderfortwitter.activities.FullScreenShow;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OptionsSheetTest extends AppTestBase {
    /**
     * Copy Tags turns these two hashtags into "#one #two ", with a space after each tag including
     * the last.
     */
    static final String TEXT = "Hi #one and #two!";
    /**
     * Stored as the tweet link of every saved row; Copy Link and View on Twitter hand it back
     * unchanged.
     */
    static final String LINK = "https://twitter.com/testuser/status/7/video/1";

    // Every entry of a finished video's options sheet, opened from its card, does its action.
    @Test
    public void eachOptionOfAFinishedVideoDoesItsAction() throws Exception {
        String path = saved("video_1.mp4", new byte[3000], TEXT, server.baseUrl() + "/cover.jpg");
        MainActivity main = startMain();
        Uri file = Uri.fromFile(new File(path));

        option(main, R.id.llCopy);
        // Copy joins the user name, " _ " and the tweet text.
        assertEquals("Test User _ " + TEXT, clip(main));
        assertEquals(main.getString(R.string.copied),
                VideoDownloadTest.text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        option(main, R.id.llCopyLink);
        assertEquals(LINK, clip(main));
        option(main, R.id.llCopyTags);
        assertEquals("#one #two ", clip(main));
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        option(main, R.id.llShare);
        Intent share = inner(shadowOf(main).getNextStartedActivity());
        assertEquals("video/*", share.getType());
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
        option(main, R.id.llRepost);
        ShadowActivity.IntentForResult repost = shadowOf(main).getNextStartedActivityForResult();
        // The repost is started for a result with request code 230.
        assertEquals(230, repost.requestCode);
        assertEquals(TEXT, inner(repost.intent).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(file, inner(repost.intent).getParcelableExtra(Intent.EXTRA_STREAM));
        option(main, R.id.llRepostFacebook);
        assertEquals("com.facebook.katana", inner(shadowOf(main).getNextStartedActivity()).getPackage());
        // The Facebook repost also leaves the tweet text on the clipboard.
        assertEquals(TEXT, clip(main));
        option(main, R.id.llRepostInstagram);
        assertEquals("com.instagram.android", inner(shadowOf(main).getNextStartedActivity()).getPackage());

        option(main, R.id.llViewPicture);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenShow.class.getName(), view.getComponent().getClassName());
        assertTrue(view.getBooleanExtra("isVideo", false));
        // The DownloadItem passed to the viewer carries the file path as its display name.
        assertEquals(path, view.<DownloadItem>getParcelableExtra("twitterFile").getDisplayName());
        option(main, R.id.llViewTwitter);
        assertEquals(Uri.parse(LINK), shadowOf(main).getNextStartedActivity().getData());
        // With activity checking on, starting an intent that no installed activity handles fails,
        // so the second View on Twitter ends in the no_app_found toast; checking is turned off
        // again so later starts are only recorded.
        shadowOf((Application) context()).checkActivities(true);
        option(main, R.id.llViewTwitter);
        assertEquals(main.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
        shadowOf((Application) context()).checkActivities(false);
        option(main, R.id.llViewUserProfile);
        // Without the Twitter app installed, the profile opens as a web link built from the user
        // name.
        assertEquals(Uri.parse("https://twitter.com/testuser"), shadowOf(main).getNextStartedActivity().getData());

        // The ":" is dropped from "my:clip", the ".mp4" extension is kept, and the file is moved
        // inside TwitterVideos; the card shows the name without its extension.
        rename(main, "my:clip");
        DownloadItem row = MyApplication.cacheManager.getRecordingsPage(0, 10).get(0);
        assertEquals("myclip.mp4", row.getTitle());
        assertTrue(row.getDisplayName().endsWith("/TwitterVideos/myclip.mp4"));
        assertEquals("myclip", VideoDownloadTest.text(main.findViewById(R.id.recyclerView), R.id.file_name_text));
        assertTrue(new File(row.getDisplayName()).exists());

        option(main, R.id.llDelete);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(MyApplication.cacheManager.getRecordingsPage(0, 10).isEmpty());
        assertEquals("myclip.mp4 deleted", ShadowToast.getTextOfLatestToast());
        // The renamed path is derived from the original by swapping "video_1" for "myclip"; delete
        // removes that file as well as the row.
        assertFalse(new File(path.replace("video_1", "myclip")).exists());
    }

    // Long press opens the sheet; the Twitter app gets reposts and profiles; no tags or a taken name are refused.
    @Test
    public void anImageGoesToTheTwitterAppWhenInstalledAndUntaggedOrTakenNamesAreRefused() throws Exception {
        // The text holds no hashtag and the cover is empty, which sets up the no_info case below.
        saved("image_1.jpg", new byte[500], "No tags", "");
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package named com.twitter.android sends the repost and the profile to that
        // app instead of a chooser or a web page.
        shadowOf(context().getPackageManager()).installPackage(twitter);
        // Creating TwitterImages/taken.jpg ahead of time makes the later rename to "taken"
        // collide.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TwitterImages/taken.jpg");
        taken.getParentFile().mkdirs();
        taken.createNewFile();
        MainActivity main = startMain();

        ((View) main.findViewById(R.id.recyclerView)).findViewById(R.id.card_view).performLongClick();
        idle();
        assertTrue(sheet(main, "select_city").isVisible());
        click(sheet(main, "select_city").getView().findViewById(R.id.llRepost));
        ShadowActivity.IntentForResult repost = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.twitter.android", repost.intent.getPackage());
        assertEquals("image/*", repost.intent.getType());
        option(main, R.id.llViewUserProfile);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("twitter://user?screen_name=testuser"), profile.getData());
        assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        option(main, R.id.llViewPicture);
        // For an image the viewer intent carries no isVideo extra at all, not merely false.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("isVideo"));

        option(main, R.id.llCopyTags);
        assertEquals(main.getString(R.string.no_info), ShadowToast.getTextOfLatestToast());
        // With no tags to copy, the no_info toast shows and the clipboard is never set.
        assertFalse(main.getSystemService(ClipboardManager.class).hasPrimaryClip());

        rename(main, "taken");
        assertEquals("A file named taken.jpg exists already.", ShadowToast.getTextOfLatestToast());
        // The refused rename leaves the title at its stored value, the fifth argument given to
        // addRecording.
        assertEquals("Test User", MyApplication.cacheManager.getRecordingsPage(0, 10).get(0).getTitle());
    }

    // A sheet open while its screen is recreated closes: the recreated sheet has no one to report to.
    @Test
    public void aSheetRecreatedWithItsScreenCloses() throws Exception {
        saved("video_1.mp4", new byte[3000], TEXT, "");
        pastFirstStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(((View) main.get().findViewById(R.id.recyclerView)).findViewById(R.id.imageViewMore));
        assertTrue(sheet(main.get(), "select_city").isVisible());
        // Recreating the activity while the sheet shows makes the restored sheet dismiss itself,
        // so after idling no fragment has that tag.
        main.recreate();
        idle();
        assertNull(sheet(main.get(), "select_city"));
    }

    /**
     * Inserts a MediaStore row under Pictures/TwitterImages for ".jpg" names and
     * Movies/TwitterVideos otherwise. It reads back the DATA path that the insert assigned and
     * writes the bytes there. It then adds the cache row pointing at that path and returns the
     * path. An image uses its own media URL as cover; a video uses the given cover.
     */
    static String saved(String name, byte[] bytes, String text, String cover) throws IOException {
        ContentResolver resolver = context().getContentResolver();
        ContentValues values = new ContentValues();
        boolean jpg = name.endsWith(".jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, jpg ? "Pictures/TwitterImages/" : "Movies/TwitterVideos/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, jpg ? "image/*" : "video/*");
        Uri uri = resolver.insert(jpg ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        String path;
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // The Uri names the single row just inserted, so moveToFirst lands on it.
            c.moveToFirst();
            path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        Files.write(new File(path).toPath(), bytes);
        // This media URL is stored in the first, twelfth and thirteenth fields of the row, and
        // also as the cover for an image.
        String url = media("src/" + name, 2000);
        MyApplication.cacheManager.addRecording(url, path, bytes.length, text, "Test User", server.baseUrl() + "/avatar.png",
                LINK, "testuser", "7", 95000, jpg ? url : cover, uri.toString(), url);
        return path;
    }

    /**
     * Each call reopens the sheet from the card's more button before clicking the entry, so calls
     * can follow one another.
     */
    static void option(MainActivity main, int entry) {
        click(((View) main.findViewById(R.id.recyclerView)).findViewById(R.id.imageViewMore));
        click(sheet(main, "select_city").getView().findViewById(entry));
    }

    /**
     * Relies on the rename dialog's layout: the custom frame's first child is a group whose first
     * child is the name field.
     */
    static void rename(MainActivity main, String name) {
        option(main, R.id.llRename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Reads the first clip item's text; a missing clip throws instead of returning null.
     */
    static String clip(Activity activity) {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Asserts the intent is a chooser and returns the intent it wraps in EXTRA_INTENT.
     */
    static Intent inner(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
