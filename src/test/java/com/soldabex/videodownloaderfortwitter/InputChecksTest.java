/*
 * Checks the main screen's input rules: an empty field or a link from another host gets a toast,
 * and a tweet already in the cache asks before downloading it again. It also checks the two other
 * ways a link arrives, which are the clipboard read on window focus and the paste button. The
 * paste button puts an accepted link into the field and starts the download at once.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InputChecksTest extends AppTestBase {

    @Test
    public void emptyAndForeignInputGetToastsAndADownloadedTweetAsksFirst() throws Exception {
        // The "?s=20" query does not keep the link from matching tweet 301, since the
        // already_exist question still shows for it.
        String link = tweet(301, "A photo", photoEntry(media("img/p301.jpg", 1000))) + "?s=20";
        // Seeds one row whose ninth argument is "301", the same id the other tests read back
        // through getSourceUrl, so tweet 301 counts as downloaded before the screen starts.
        MyApplication.cacheManager.addRecording("", "/p.jpg", 1, "", "", "", "", "", "301", 0, "", "", "");
        MainActivity main = startMain();
        EditText input = main.findViewById(R.id.editText);

        // With nothing typed, the toast text is a literal string rather than a resource.
        click(main.findViewById(R.id.download));
        assertEquals("Please Paste or Enter the Url", ShadowToast.getTextOfLatestToast());
        // The path has the status shape but the host is not accepted, so the host is checked and
        // not only the path.
        input.setText("https://example.com/testuser/status/301");
        click(main.findViewById(R.id.download));
        assertEquals(main.getString(R.string.not_valid), ShadowToast.getTextOfLatestToast());

        input.setText(link);
        click(main.findViewById(R.id.download));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.already_exist),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The question comes before any download: the cache still holds only the seeded row.
        assertEquals(1, MyApplication.cacheManager.getRecordingsPage(0, 10).size());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming downloads the tweet again as a second row instead of replacing the first, so
        // the count reaches 2.
        waitFor("the second download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 2);
    }

    // On focus, a clip that is no tweet link, even one holding "twitter.com" or "t.co", leaves the input empty.
    @Test
    public void focusLeavesTheInputAloneForAClipThatIsNoTweetLink() {
        pastFirstStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ClipboardManager clipboard = main.get().getSystemService(ClipboardManager.class);
        for (String text : new String[]{"https://www.microsoft.com/", "read twitter.com/testuser later"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            // Pausing and resuming, then gaining focus, reads the clipboard anew for each text;
            // idle() lets any posted work run before the field is read.
            main.pause().resume().windowFocusChanged(true);
            idle();
            // The clip text is the assertion message, so a failure names the clip that filled the
            // field.
            assertEquals(text, "", ((EditText) main.get().findViewById(R.id.editText)).getText().toString());
        }
    }

    @Test
    public void pasteRefusesForeignTextAndDownloadsALink() throws Exception {
        String link = tweet(302, "A photo", photoEntry(media("img/p302.jpg", 1000)));
        MainActivity main = startMain();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);

        // Text that is no link is refused with the same not_valid toast the download button gives.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "some text"));
        click(main.findViewById(R.id.paste));
        assertEquals(main.getString(R.string.not_valid), ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        click(main.findViewById(R.id.paste));
        assertEquals(link, ((EditText) main.findViewById(R.id.editText)).getText().toString());
        // No click on the download button happens here, so the paste alone started this download.
        waitFor("the pasted download", () -> MyApplication.cacheManager.getRecordingsPage(0, 10).size() == 1);
        // getSourceUrl holds the tweet id, "302", not a URL.
        assertEquals("302", MyApplication.cacheManager.getRecordingsPage(0, 10).get(0).getSourceUrl());
    }
}
