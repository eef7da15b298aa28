/*
 * Checks the main list's FileAdapter on its own: how sizes, download status, colour, action icon
 * and speed are shown, and how rows go when downloads are removed. bind binds rows by hand rather
 * than through layout, so every position of a view type is checked. Downloads are fed straight to
 * the adapter through updateDownloadItem and onDownloadStatusChanged, using fake Download objects
 * built by download. The default id 77 and the title clip, taken from the extras, let each test
 * find the same row again after an update.
 */
package com.soldabex.videodownloaderfortwitter.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragment.FileListFragment;

import com.soldabex.videodownloaderfortwitter.AppTestBase;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FileAdapterTest extends AppTestBase {

    /**
     * Creates and binds a new holder for each position of the given type and keys it by its title.
     * Type 1, the recording cards, use file_name_text; type 0, the download rows, use
     * titleTextView. Rows that share a title overwrite each other in the map, so the tests keep
     * titles unique.
     */
    private static Map<String, View> bind(RecyclerView list, int type) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
                adapter.bindViewHolder(holder, i);
                rows.put(text(holder.itemView, type == 1 ? R.id.file_name_text : R.id.titleTextView), holder.itemView);
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Sizes show in KB up to 1024 KB and in MB only above it, on cards and on download rows.
    @Test
    public void sizesSwitchToMegabytesAbove1024Kilobytes() {
        // 512000 bytes is 500 KB, 1048576 is exactly 1024 KB and 1572864 is 1.5 MB: one value
        // below the switch, one at it and one above it. Each card is named n plus its length.
        for (int length : new int[]{512000, 1048576, 1572864}) {
            MyApplication.cacheManager.addRecording("", "/f/" + length + ".mp4", length, "text", "n" + length,
                    "", "", "", "" + length, 1000, "", "", "");
        }
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Map<String, View> cards = bind(list, 1);
        assertEquals("500.00KB", text(cards.get("n512000"), R.id.file_length_text));
        // Exactly 1024 KB stays in KB; the switch to MB needs more than that.
        assertEquals("1024.00KB", text(cards.get("n1048576"), R.id.file_length_text));
        assertEquals("1.50MB", text(cards.get("n1572864"), R.id.file_length_text));

        ((FileAdapter) list.getAdapter()).updateDownloadItem(download(Status.DOWNLOADING, 512000, 2097152), false);
        assertEquals("500.00KB/2.00MB", text(bind(list, 0).get("clip"), R.id.remaining_TextView));
    }

    // Each engine status gets its text, colour and action icon, in the full bind and in the progress bind alike.
    @Test
    public void downloadRowsShowTheirStatus() {
        // Columns are the engine status, the expected status text, the text colour and the action
        // icon resource. An icon of 0 means the action button must have no click listener.
        Object[][] table = {
                {Status.COMPLETED, R.string.done, R.color.color_green, 0},
                {Status.DOWNLOADING, R.string.downloading_, R.color.color_green, R.drawable.ic_pause_download},
                {Status.CANCELLED, R.string.cancelled, R.color.color_gray, R.drawable.ic_retry_download},
                {Status.FAILED, R.string.error, R.color.colorRed, R.drawable.ic_retry_download},
                {Status.NONE, R.string.not_queued, R.color.color_gray, 0},
                {Status.PAUSED, R.string.paused, R.color.color_orange, R.drawable.ic_added_download},
                {Status.QUEUED, R.string.waiting, R.color.color_orange, R.drawable.ic_pause_download},
                {Status.REMOVED, R.string.removed, R.color.color_gray, 0},
                {Status.DELETED, R.string.unknown, R.color.color_gray, 0},
                {Status.ADDED, R.string.unknown, R.color.color_gray, R.drawable.ic_added_download}};
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        FileAdapter adapter = (FileAdapter) list.getAdapter();
        for (Object[] row : table) {
            Download download = download((Status) row[0], 1000, 4000);
            adapter.updateDownloadItem(download, false);
            View full = bind(list, 0).get("clip");
            // A payload bind updates an existing holder in part; this item carries the download
            // and a speed value for it.
            FileAdapter.DownloadItem progress = new FileAdapter.DownloadItem();
            progress.downloadId = download.getId();
            progress.item = download;
            // 1500 is expected to read 1.5 KB/s in the speed text checked below.
            progress.remainingTime = 1500;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            // Position 1 is the download row, after the label at position 0 that the list shows
            // above the downloads.
            adapter.onBindViewHolder(holder, 1, List.of(progress));
            for (View view : new View[]{full, holder.itemView}) {
                TextView status = view.findViewById(R.id.status_TextView);
                // The full bind and the payload bind must agree. The status name leads each
                // message, so a failure names its row.
                assertEquals(row[0].toString(), main.getString((int) row[1]), status.getText().toString());
                assertEquals(row[0].toString(), main.getColor((int) row[2]), status.getCurrentTextColor());
                ImageView action = view.findViewById(R.id.actionButton);
                // Rows with icon 0 skip the drawable check and only assert that the action button
                // has no listener.
                if ((int) row[3] != 0) {
                    assertEquals(row[0].toString(), (int) row[3], shadowOf(action.getDrawable()).getCreatedFromResId());
                }
                assertEquals(row[0].toString(), (int) row[3] != 0, action.hasOnClickListeners());
            }
            assertEquals("1.5 KB/s", text(holder.itemView, R.id.downloadSpeedTextView));
        }
    }

    // Two downloads removed before the engine answers: the label goes once and the second answer leaves the list be.
    @Test
    public void twoQuicklyRemovedDownloadsDropTheLabelOnce() {
        FileAdapter adapter = (FileAdapter) startMain().<RecyclerView>findViewById(R.id.recyclerView).getAdapter();
        adapter.updateDownloadItem(download(77, Status.DOWNLOADING, 1000, 4000), false);
        adapter.updateDownloadItem(download(78, Status.DOWNLOADING, 1000, 4000), false);
        // Two rows plus the label above them.
        assertEquals(3, adapter.getItemCount());
        // Both removals arrive before the main looper runs anything posted by the first.
        adapter.onDownloadStatusChanged(download(77, Status.REMOVED, 1000, 4000), -1L, 0L, "");
        adapter.onDownloadStatusChanged(download(78, Status.REMOVED, 1000, 4000), -1L, 0L, "");
        // Work posted by the removals runs only once the main looper is drained, so idle comes
        // before the count.
        idle();
        // 0 means both rows and the label went. The second removal took out nothing beyond its own
        // row and did not fail on the list the first had shrunk.
        assertEquals(0, adapter.getItemCount());
    }

    private static Download download(Status status, long downloaded, long total) {
        // Id 77 is the default row, which the first two tests find by its title.
        return download(77, status, downloaded, total);
    }

    private static Download download(int id, Status status, long downloaded, long total) {
        return new Download() {
            public int getId() { return id; }
            public int getGroup() { return FileListFragment.requestId; }
            public String getUrl() { return server.baseUrl() + "/none.mp4"; }
            public String getFile() { return "/none/video_1.mp4"; }
            public Status getStatus() { return status; }
            // The extras key auther gives the row its title clip, which bind uses as the key.
            public Extras getExtras() { return new Extras(Map.of("auther", "clip", "ext", ".mp4")); }
            public int getProgress() { return 25; }
            public long getDownloaded() { return downloaded; }
            public long getTotal() { return total; }
            public long getCreated() { return 1; }
        };
    }
}
