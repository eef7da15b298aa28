/*
 * Sets up and tears down what every Robolectric test here shares, and provides helpers for
 * starting the app, driving the main looper and writing tweet data. Once per class it starts the
 * API server on a free port over a temp folder, writes the config file and passes both locations
 * through system properties. Before each test it registers the media provider and idles the
 * looper. After each test it removes leftover downloads in the file list's group and closes Fetch.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.FileListFragment;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;
import com.tonyodev.fetch2.Download;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mediastore.MediaStoreProvider;
import twitterapi.TwitterApiServer;

/**
 * The hosts the app needs in a test: the Twitter API server stand-in on 127.0.0.1 serving a folder the test
 * fills, Remote Config values that match its keys, and the MediaStore stand-in. Downloads left by a test are
 * dropped and its Fetch handle closed, since the engine lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The key pair the server accepts; writeConfig gives the app the same pair.
     */
    protected static final String KEY = "test-key";
    protected static final String SECRET = "test-secret";
    /**
     * Static, so it is shared by every test of a class between startServer and stopServer.
     */
    protected static TwitterApiServer server;
    /**
     * The folder the server serves: tweet JSON as <id>.json, and media files at their relative
     * paths.
     */
    protected static Path data;
    protected static Path config;

    @BeforeClass
    public static void startServer() throws IOException {
        data = Files.createTempDirectory("twitter-data");
        // Port 0 lets the server take any free port; baseUrl then carries the port it got.
        server = TwitterApiServer.start(0, KEY, SECRET, data);
        config = Files.createTempFile("remote-config", ".properties");
        // Both the current and the new key pair are set to the accepted pair.
        writeConfig(KEY, SECRET, KEY, SECRET);
        // System properties are visible to app code running in the same JVM.
        System.setProperty("twitter.api.url", server.baseUrl());
        System.setProperty("remoteconfig.file", config.toString());
    }

    /**
     * Rewrites the whole file on each call, so a test can change the keys with one call.
     */
    protected static void writeConfig(String key, String secret, String keyNew, String secretNew) throws IOException {
        Files.writeString(config, "twitterKey=" + key + "\ntwitterSecret=" + secret
                + "\ntwitterKeyNew=" + keyNew + "\ntwitterSecretNew=" + secretNew + "\n");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void registerHost() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // process-wide values that a test before may have left
        AppPrefs.firstRun = false;
        // the Remote Config fetch started by the application completes on the main looper
        idle();
    }

    @After
    public void dropDownloads() {
        // There is nothing to drop when no test opened Fetch or it is closed already.
        if (MyApplication.fetch == null || MyApplication.fetch.isClosed()) {
            return;
        }
        List<Download> left = new ArrayList<>();
        // The callback runs only when the looper is idled, so the idle must come before the loop.
        MyApplication.fetch.getDownloadsInGroup(FileListFragment.requestId, left::addAll);
        idle();
        for (Download download : left) {
            MyApplication.fetch.remove(download.getId());
        }
        // This leaves MyApplication.fetch closed, which the check above treats as nothing to do.
        MyApplication.fetch.close();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Terms accepted and the intro seen: the state after a first start. */
    protected static void pastFirstStart() {
        // Both flags read false once they are done, as AcceptTermActivity stores false on accept;
        // commit writes synchronously.
        context().getSharedPreferences(AppPrefs.prefsName, 0).edit()
                .putBoolean("AcceptedTerms", false).putBoolean("AppIntro", false).commit();
    }

    protected static MainActivity startMain() {
        pastFirstStart();
        // setup runs the activity through create, start and resume; the idle then runs what those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only the tasks due at the current looper time; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; worker threads (network, downloads) post to it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Allows 20 seconds of wall time. Each round idles, tests the condition, then sleeps 20 ms
        // so other threads can post.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with the label instead of looping forever.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(View view) {
        // performClick returns true only when a click listener is set; the idle then runs what the
        // click posted.
        assertTrue(view.performClick());
        idle();
    }

    /** The list's label row (Downloading, Completed) with that text, or null. */
    protected static View label(RecyclerView list, String label) {
        // Only attached children are searched, so a label scrolled out of view returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textLabel);
            if (t != null && t.getText().toString().equals(label)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns null when no fragment has the tag; the cast throws if the fragment is not a
     * DialogFragment.
     */
    protected static DialogFragment sheet(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Writes a media file of the given size under the data folder and returns its URL on the server. */
    protected static String media(String name, int size) throws IOException {
        // The bytes follow i*31+7 truncated to a byte, so every run writes the same content.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        Path file = data.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        // For example, media("t/p1.jpg", 100) writes data/t/p1.jpg and returns baseUrl +
        // "/t/p1.jpg".
        return server.baseUrl() + "/" + name;
    }

    /** Writes the tweet's JSON, as the API returns it, for a tweet with the given media entries. */
    protected static String tweet(long id, String text, String... media) throws IOException {
        // Values are concatenated without escaping, so the text must not contain quotes or
        // backslashes.
        String json = "{\"id_str\":\"" + id + "\",\"full_text\":\"" + text + "\","
                + "\"user\":{\"name\":\"Test User\",\"screen_name\":\"testuser\","
                + "\"profile_image_url_https\":\"" + server.baseUrl() + "/avatar.png\"},"
                + "\"entities\":{\"urls\":[]},"
                + "\"extended_entities\":{\"media\":[" + String.join(",", media) + "]}}";
        Files.writeString(data.resolve(id + ".json"), json);
        // The returned link has the id as its sixth path segment.
        return "https://twitter.com/testuser/status/" + id;
    }

    protected static String videoEntry(String type, String cover, long durationMillis, String... variants) {
        // expanded_url is fixed, so every video entry gives the same link.
        return "{\"type\":\"" + type + "\",\"media_url_https\":\"" + cover + "\","
                + "\"expanded_url\":\"https://twitter.com/testuser/status/1/video/1\","
                + "\"video_info\":{\"duration_millis\":" + durationMillis + ",\"variants\":["
                + String.join(",", variants) + "]}}";
    }

    protected static String variant(long bitrate, String contentType, String url) {
        return "{\"bitrate\":" + bitrate + ",\"content_type\":\"" + contentType + "\",\"url\":\"" + url + "\"}";
    }

    protected static String photoEntry(String url) {
        // Photo entries carry no video_info block.
        return "{\"type\":\"photo\",\"media_url_https\":\"" + url + "\","
                + "\"expanded_url\":\"https://twitter.com/testuser/status/1/photo/1\"}";
    }
}
