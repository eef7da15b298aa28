/*
 * Opens VideoPlayerActivityNew from a saved recording's card and follows what the player does when
 * the media cannot be played. Robolectric only records the card click as a started intent, so each
 * test builds the player itself from that intent. The first test builds it in steps, so the first
 * media item can be read before playback starts. play advances the main looper in 20 ms steps
 * while polling, which lets the player's delayed work and error callbacks run. failure and uri
 * build on play: failure awaits the error dialog and uri reads the player's current media item.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.PlayerView;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.VideoPlayerActivityNew;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class VideoPlayerTest extends AppTestBase {

    // The card plays the MediaStore uri, falls back to the URL on error, then shows the failure; fullscreen turns the screen.
    @Test
    public void theCardPlaysTheSavedFileThenFallsBackToItsUrlThenReportsTheFailure() throws Exception {
        // 3000 zero bytes are no playable video, which sends the player down its error path.
        OptionsSheetTest.saved("video_1.mp4", new byte[3000], OptionsSheetTest.TEXT, server.baseUrl() + "/cover.jpg");
        MainActivity main = startMain();
        click(((View) main.findViewById(R.id.recyclerView)).findViewById(R.id.card_view));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivityNew.class.getName(), open.getComponent().getClassName());
        DownloadItem item = open.getParcelableExtra("twitterFile");

        // Only create runs here, so the player already holds its first media item but has not
        // started playing it.
        ActivityController<VideoPlayerActivityNew> controller = Robolectric.buildActivity(VideoPlayerActivityNew.class, open).create();
        VideoPlayerActivityNew player = controller.get();
        PlayerView view = player.findViewById(R.id.player_view);
        // The first item must be the row's subtitle value, the MediaStore uri the card plays
        // first.
        assertEquals(item.getSubtitle(), uri(view));
        controller.start().resume().visible();
        // Playing the broken file fails, after which the player must have switched to the row's
        // URL.
        play("the fallback", () -> uri(view).equals(item.getUrl()));
        // The URL fails too, and this must end in the error dialog.
        AlertDialog dialog = failure();

        View fullscreen = view.findViewById(R.id.exo_fullscreen_icon);
        // Each tap toggles the orientation: landscape on the first tap, portrait on the second.
        click(fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // Confirming the error dialog must finish the player.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(player.isFinishing());
    }

    // A row with no MediaStore uri and no URL plays its path and its first error is final; back or no item closes.
    @Test
    public void aRowWithoutUriOrUrlPlaysItsPathAndFailsAtOnceAndBackOrNoItemCloses() throws Exception {
        File file = new File(context().getFilesDir(), "video_2.mp4");
        Files.write(file.toPath(), new byte[3000]);
        MyApplication.cacheManager.addRecording("", file.getPath(), 3000, "Old", "Test User", "", OptionsSheetTest.LINK,
                "testuser", "8", 5000, "", "", "");
        MainActivity main = startMain();
        click(((View) main.findViewById(R.id.recyclerView)).findViewById(R.id.card_view));
        VideoPlayerActivityNew player = Robolectric.buildActivity(VideoPlayerActivityNew.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PlayerView view = player.findViewById(R.id.player_view);

        // The dialog comes on the first error, and the player is still on the file path
        // afterwards, so no fallback item was set.
        failure();
        assertEquals(file.getPath(), uri(view));
        // A back key press on its own must finish the player.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // An intent without the twitterFile extra makes the player finish already within create.
        Intent noItem = new Intent(context(), VideoPlayerActivityNew.class).putExtra("other", 1);
        assertTrue(Robolectric.buildActivity(VideoPlayerActivityNew.class, noItem).create().get().isFinishing());
    }

    /**
     * Each poll first runs 20 ms of main-looper time, so posted and delayed player work moves
     * forward between checks.
     */
    static void play(String what, BooleanSupplier until) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return until.getAsBoolean();
        });
    }

    /**
     * Waits for any dialog, then checks that its title is the streaming failure text before
     * returning it as an AlertDialog. A dialog of another kind would fail the title lookup or the
     * cast.
     */
    static AlertDialog failure() {
        play("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Could not able to stream video",
                VideoDownloadTest.text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        return (AlertDialog) dialog;
    }

    /**
     * Reads the uri of the item the player is on. It throws if the view has no player yet or
     * nothing is loaded.
     */
    static String uri(PlayerView view) {
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }
}
