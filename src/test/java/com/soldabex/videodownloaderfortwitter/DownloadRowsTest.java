/*
 * Exercises the rows of the Downloads list against local HTTP servers. The rows cover pause and
 * resume, retry after failure, deletion and "parse again". The first test uses a socket server
 * whose first connection delivers a tenth of the body slowly and then closes, which keeps a row in
 * Downloading long enough to pause. Every later connection sends the whole body. Rows are found by
 * the text of their status view among the list's attached children, and each step waits on the
 * cache manager's recordings count or the row statuses, because downloads finish on other threads.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloadRowsTest extends AppTestBase {

    // A running row pauses and resumes to completion, a failed row retries, and the menu deletes a row.
    @Test
    public void rowsPauseResumeRetryAndDelete() throws Exception {
        // With 100000 bytes, the remaining text ends with 100000 / 1024 = 97.65625, shown as
        // "/97.66KB".
        byte[] body = new byte[100000];
        // Closing the ServerSocket at the end of the try makes the accept loop throw, which ends
        // the serving thread.
        try (ServerSocket slow = slowServer(body)) {
            MainActivity main = startMain();
            RecyclerView list = main.findViewById(R.id.recyclerView);
            // An animated GIF tweet whose only mp4 variant points at the slow server, so its first
            // request stalls.
            download(main, tweet(2, "gif", "{\"type\":\"animated_gif\",\"media_url_https\":\"" + media("c2.jpg", 300)
                    + "\",\"video_info\":{\"duration_millis\":3000,\"variants\":[" + variant(0, "video/mp4",
                    "http://127.0.0.1:" + slow.getLocalPort() + "/g.mp4") + "]}}"));
            waitFor("progress", () -> row(list, "Downloading") != null);
            assertTrue(text(row(list, "Downloading"), R.id.remaining_TextView).endsWith("/97.66KB"));
            // The pause is clicked while the first connection is still trickling its first 10000
            // bytes.
            click(row(list, "Downloading").findViewById(R.id.actionButton));
            waitFor("the pause", () -> row(list, "Paused") != null);
            click(row(list, "Paused").findViewById(R.id.actionButton));
            // Resuming opens a new connection, which gets the full body at once, so the download
            // completes.
            waitFor("the resumed download", () -> recordings() == 1);
            // The newest recording's display name is its file path. A length of exactly 100000
            // shows the resumed file is the full body, with nothing appended to the partial first
            // attempt.
            assertEquals(100000, new java.io.File(MyApplication.cacheManager.getRecordingsPage(0, 1).get(0).getDisplayName()).length());

            // Two photo entries whose images are not yet available, so both rows fail.
            download(main, tweet(3, "pics", photoEntry(server.baseUrl() + "/b1.jpg"), photoEntry(server.baseUrl() + "/b2.jpg")));
            waitFor("two failures", () -> rows(list, "Error") == 2);
            // The images are created only after both rows failed, so the retry is the first
            // request that can succeed.
            media("b1.jpg", 3000);
            media("b2.jpg", 3000);
            click(row(list, "Error").findViewById(R.id.actionButton));
            // For this failure the action button asks first. Its negative button retries that
            // single row, as the wait below shows: one more recording while the other row stays in
            // Error.
            assertEquals(main.getString(R.string.unknown_error_retry), dialogMessage());
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
            waitFor("the retried download", () -> recordings() == 2 && rows(list, "Error") == 1);

            // The remaining failed row is deleted through its overflow popup, and the positive
            // button confirms.
            click(row(list, "Error").findViewById(R.id.imageViewMore));
            popupItem(R.id.delete);
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            waitFor("the deleted row", () -> rows(list, "Error") == 0 && label(list, "Downloading") == null);
            // Deleting a failed row leaves the completed rows in place.
            assertNotNull(label(list, "Completed"));
            assertEquals(2, recordings());
        }
    }

    // Without a post link a failed row retries at once and "parse again" offers deletion; with one it reads the tweet again.
    @Test
    public void failedRowsParseTheLinkAgainOrDeleteWithoutOne() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Photo entries with no post link. %d becomes 1 and 2, giving two distinct image paths.
        String noLink = "{\"type\":\"photo\",\"media_url_https\":\"" + server.baseUrl() + "/r%d.jpg\"}";
        download(main, tweet(4, "nolink", String.format(noLink, 1), String.format(noLink, 2)));
        waitFor("two failures", () -> rows(list, "Error") == 2);
        media("r1.jpg", 2000);
        media("r2.jpg", 2000);
        // Dialogs are reset so that the null check below proves the retry started without asking.
        ShadowDialog.reset();
        click(row(list, "Error").findViewById(R.id.actionButton));
        assertNull(ShadowDialog.getLatestDialog());
        waitFor("the retry", () -> recordings() == 1 && rows(list, "Error") == 1);
        click(row(list, "Error").findViewById(R.id.imageViewMore));
        // Without a post link, "parse again" cannot read the tweet, so it offers deletion with the
        // would_delete message.
        popupItem(R.id.parse_again);
        assertEquals(main.getString(R.string.would_delete), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the deleted row", () -> rows(list, "Error") == 0);

        download(main, tweet(1, "again", photoEntry(server.baseUrl() + "/p.jpg")));
        waitFor("the failure", () -> rows(list, "Error") == 1);
        // A long press on the failed row is handled and opens a dialog, which the negative button
        // closes without changing the row.
        assertTrue(row(list, "Error").performLongClick());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        media("p.jpg", 2000);
        click(row(list, "Error").findViewById(R.id.imageViewMore));
        popupItem(R.id.parse_again);
        // With a post link, confirming "parse again" reads the tweet again and downloads the image
        // now present.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the parsed download", () -> recordings() == 2 && rows(list, "Error") == 0);
        // The new recording's source URL is "1", the id of the tweet that was read again.
        assertEquals("1", MyApplication.cacheManager.getRecordingsPage(0, 1).get(0).getSourceUrl());
    }

    /**
     * Types the link into the URL field and presses Download.
     */
    private static void download(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.editText)).setText(link);
        click(main.findViewById(R.id.download));
    }

    /**
     * Counts the recordings on the first page of up to ten.
     */
    private static int recordings() {
        return MyApplication.cacheManager.getRecordingsPage(0, 10).size();
    }

    /**
     * Only attached children are searched, so a row scrolled out of view is not found and the
     * method returns null.
     */
    private static View row(RecyclerView list, String status) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.status_TextView);
            if (t != null && t.getText().toString().equals(status)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Counts every attached row whose status text equals the given status; it returns 0 when none
     * match.
     */
    private static int rows(RecyclerView list, String status) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.status_TextView);
            n += t != null && t.getText().toString().equals(status) ? 1 : 0;
        }
        return n;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the standard message view of the latest dialog.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The latest popup window's content is a ListView of MenuItems. The matching item is clicked
     * by position and the looper idled; an AssertionError is thrown when no item has the id.
     */
    private static void popupItem(int id) {
        ListView menu = (ListView) shadowOf((Application) context()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /**
     * Port 0 picks a free port, the backlog is 10, and the socket listens only on loopback. Each
     * accepted connection is served on its own thread, and only connection 0 stalls. The accept
     * thread is a daemon so it cannot keep the JVM alive.
     */
    private static ServerSocket slowServer(byte[] body) throws Exception {
        ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                for (int n = 0; ; n++) {
                    Socket s = ss.accept();
                    boolean first = n == 0;
                    new Thread(() -> serve(s, body, first)).start();
                }
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    private static void serve(Socket s, byte[] body, boolean stall) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // Reads request header lines up to the blank line that ends them. The request itself
            // is never looked at, so every response is a 200 from byte 0.
            while (!in.readLine().isEmpty()) {
            }
            OutputStream out = s.getOutputStream();
            // The full Content-Length is announced even on the stalled connection, so the client
            // expects 100000 bytes.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
            // The stalled connection sends 100 chunks of 100 bytes with 150 ms between them: 10000
            // bytes over about 15 seconds.
            for (int i = 0; stall && i < 100; i++) {
                out.write(body, i * 100, 100);
                out.flush();
                Thread.sleep(150);
            }
            // After stalling, nothing more is written before the socket closes, so the client sees
            // 10000 of 100000 bytes. Other connections write the whole body here in one call.
            out.write(body, 0, stall ? 0 : body.length);
        } catch (Exception e) {
        }
    }
}
