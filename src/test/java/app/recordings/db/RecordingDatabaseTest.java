/*
 * Checks RecordingDatabase directly: newest-first paging, lookup by file path and by tweet id, and
 * the upgrade of a version-6 file to version 7. Each test opens its own RecordingDatabase on the
 * application context. The upgrade test writes the old schema by hand before the first open.
 */
package app.recordings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.tweet.download.DownloadItem;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import com.soldabex.videodownloaderfortwitter.AppTestBase;

import org.junit.Test;

public class RecordingDatabaseTest extends AppTestBase {
    private final Context context = context();

    /**
     * Stores one row whose text values all end in the id, with 2048 read back as the media type
     * and 95000 as the duration. The id is also what existsByFileId matches.
     */
    private static void add(RecordingDatabase db, String path, String id) {
        db.addRecording("log", path, 2048, "text " + id, "title " + id, "avatar " + id, "link " + id,
                "user " + id, id, 95000, "cover " + id, "content://media/" + id, "https://v/" + id);
    }

    /**
     * Reduces a page to its tweet ids (sourceUrl) so that the order can be compared.
     */
    private static List<String> ids(List<DownloadItem> page) {
        return page.stream().map(DownloadItem::getSourceUrl).collect(Collectors.toList());
    }

    // Pages start at 0, hold pageSize rows each and run newest first.
    @Test
    public void pagesRunNewestFirst() throws Exception {
        RecordingDatabase db = new RecordingDatabase(context);
        for (int i = 0; i < 5; i++) {
            add(db, "/f/" + i + ".mp4", "" + i);
            // Keeps two inserts out of the same millisecond.
            Thread.sleep(2);
        }
        // Five rows with page size 2: pages 0, 1 and 2 hold 4-3, 2-1 and 0, and page 3 lies past
        // the end and is empty.
        assertEquals(List.of("4", "3"), ids(db.getRecordingsPage(0, 2)));
        assertEquals(List.of("2", "1"), ids(db.getRecordingsPage(1, 2)));
        assertEquals(List.of("0"), ids(db.getRecordingsPage(2, 2)));
        assertTrue(db.getRecordingsPage(3, 2).isEmpty());
    }

    // findByFilePath reads every column back into its field; existsByFileId answers by tweet id, again after a miss.
    @Test
    public void rowsAreFoundByPathAndTweetId() {
        RecordingDatabase db = new RecordingDatabase(context);
        // A path containing an apostrophe must still be found exactly as stored.
        add(db, "/f/it's.mp4", "101");
        DownloadItem item = db.findByFilePath("/f/it's.mp4");
        assertEquals(List.of("cover 101", "/f/it's.mp4", "text 101", "title 101", "user 101", "101", "avatar 101",
                        "link 101", "content://media/101", "https://v/101"),
                List.of(item.getFileName(), item.getDisplayName(), item.getAuthor(), item.getTitle(),
                        item.getThumbnail(), item.getSourceUrl(), item.getCaption(), item.getQuality(),
                        item.getSubtitle(), item.getUrl()));
        assertEquals(2048, item.getMediaType());
        assertEquals(95000, item.getDurationMs());
        assertTrue(item.getFileSize() > 0);
        assertNull(db.findByFilePath("/f/other.mp4"));
        assertTrue(db.existsByFileId("101"));
        assertFalse(db.existsByFileId("102"));
        assertTrue(db.existsByFileId("101"));
    }

    // Opening a version-6 database rebuilds the table and keeps its rows and values.
    @Test
    public void upgradeFromVersionSixKeepsRows() {
        File file = context.getDatabasePath("saved_recordings.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE saved_recordings (_id INTEGER PRIMARY KEY,recording_name TEXT,file_path TEXT,"
                + "desc TEXT,auther TEXT,auther_id TEXT,file_id TEXT,profile_image TEXT,real_tweet_path TEXT,"
                + "length INTEGER ,duration INTEGER ,time_added INTEGER )");
        for (int i = 1; i <= 2; i++) {
            // Row i gets the path /f/i.mp4, file_id 100+i, length 1000*i and duration 5000*i. Row
            // 2 therefore has 102, 2000 and 10000, and its length comes back as the media type.
            old.execSQL("INSERT INTO saved_recordings VALUES (" + i + ",'cover" + i + "','/f/" + i + ".mp4','text" + i
                    + "','title" + i + "','user" + i + "','" + (100 + i) + "','avatar" + i + "','link" + i + "',"
                    + (1000 * i) + "," + (5000 * i) + ",1)");
        }
        // Marks the file as version 6 so that the next open runs the upgrade.
        old.setVersion(6);
        old.close();

        // Opening through the helper upgrades the existing file in place.
        RecordingDatabase db = new RecordingDatabase(context);
        assertEquals(2, db.getRecordingsPage(0, 10).size());
        DownloadItem item = db.findByFilePath("/f/2.mp4");
        assertEquals(List.of("cover2", "text2", "title2", "user2", "102", "avatar2", "link2"),
                List.of(item.getFileName(), item.getAuthor(), item.getTitle(), item.getThumbnail(),
                        item.getSourceUrl(), item.getCaption(), item.getQuality()));
        assertEquals(2000, item.getMediaType());
        assertEquals(10000, item.getDurationMs());
        assertTrue(db.existsByFileId("101"));
        // After the upgrade the file reports version 7.
        assertEquals(7, db.getReadableDatabase().getVersion());
    }
}
