/*
 * Keeps a history of downloaded items in one SQLite table, saved_recordings, and turns each row
 * into a DownloadItem and back. Writers store item fields under fixed column names that differ
 * from the getter names, and every reader applies the reverse mapping. Listing reads return rows
 * newest first by time_added, either as the first N rows or as zero-based pages. A version change
 * rebuilds the table by renaming it to temp, creating the current schema, copying each old row
 * through insertRecording and dropping temp. All these steps run on the database handle passed in
 * by the helper.
 */
package app.recordings.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.tweet.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema version 7 is passed to the helper below; opening a file with a lower stored version runs
 * onUpgrade, and a new file runs onCreate.
 */
public class RecordingDatabase extends SQLiteOpenHelper {

    public RecordingDatabase(Context context) {
        super(context, "saved_recordings.db", null, 7);
    }

    /**
     * Writes through the handle it is given, so onUpgrade can use it on the database being
     * upgraded. Only the first twelve columns are filled; others, downloadable_url and
     * real_path_android10 stay null for rows added here. An insert exception is printed and
     * swallowed, so the caller never learns that a row was dropped.
     */
    private void insertRecording(SQLiteDatabase sqLiteDatabase, DownloadItem downloadItem) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("recording_name", downloadItem.getFileName());
            contentValues.put("file_path", downloadItem.getDisplayName());
            contentValues.put("desc", downloadItem.getAuthor());
            contentValues.put("auther", downloadItem.getTitle());
            contentValues.put("auther_id", downloadItem.getThumbnail());
            contentValues.put("file_id", downloadItem.getSourceUrl());
            contentValues.put("profile_image", downloadItem.getCaption());
            contentValues.put("real_tweet_path", downloadItem.getQuality());
            // The media type goes into the length column; readers map length back to setMediaType.
            contentValues.put("length", Integer.valueOf(downloadItem.getMediaType()));
            contentValues.put("duration", Long.valueOf(downloadItem.getDurationMs()));
            // time_added is stamped with the current time. The old value, which copyOldRecords
            // carries in fileSize, is not written here, so migrated rows sort as if added at
            // upgrade time.
            contentValues.put("time_added", Long.valueOf(System.currentTimeMillis()));
            sqLiteDatabase.insert("saved_recordings", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the twelve original columns from temp and re-inserts each row into the new
     * saved_recordings. If the query itself throws, for example because temp lacks one of these
     * columns, the error is printed and no rows are copied; onUpgrade still drops temp afterwards.
     */
    private void copyOldRecords(SQLiteDatabase db) {
        Log.i("DBHelper", "Copy Old DataBase New Database started");
        try {
            Cursor query = db.query("temp", new String[]{"_id", "recording_name", "file_path", "desc", "auther", "auther_id", "file_id", "profile_image", "real_tweet_path", "length", "duration", "time_added"}, null, null, null, null, null);
            // A failure on one row is printed and the loop moves on to the next row, so a single
            // bad row does not stop the copy.
            while (query.moveToNext()) {
                Exception e;
                try {
                    DownloadItem downloadItem = new DownloadItem();
                    // The old _id is read but insertRecording does not write it, so copied rows
                    // get new ids from the primary key.
                    downloadItem.setId(query.getInt(query.getColumnIndex("_id")));
                    downloadItem.setFileName(query.getString(query.getColumnIndex("recording_name")));
                    downloadItem.setDisplayName(query.getString(query.getColumnIndex("file_path")));
                    downloadItem.setAuthor(query.getString(query.getColumnIndex("desc")));
                    downloadItem.setTitle(query.getString(query.getColumnIndex("auther")));
                    downloadItem.setThumbnail(query.getString(query.getColumnIndex("auther_id")));
                    downloadItem.setSourceUrl(query.getString(query.getColumnIndex("file_id")));
                    downloadItem.setCaption(query.getString(query.getColumnIndex("profile_image")));
                    downloadItem.setQuality(query.getString(query.getColumnIndex("real_tweet_path")));
                    downloadItem.setMediaType(query.getInt(query.getColumnIndex("length")));
                    downloadItem.setDurationMs(query.getInt(query.getColumnIndex("duration")));
                    downloadItem.setFileSize(query.getLong(query.getColumnIndex("time_added")));
                    try {
                        insertRecording(db, downloadItem);
                        // continue skips the printStackTrace below on success. Only the catch
                        // paths assign e, so that shared call is reached only after an error.
                        continue;
                    } catch (Exception e1) {
                        e = e1;
                    }
                } catch (Exception e2) {
                    e = e2;
                }
                e.printStackTrace();
            }
            query.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Sets auther to str and file_path to str2 on the row whose _id equals the item's id. A row
     * that is not found updates nothing.
     */
    public void updateAuthorAndPath(DownloadItem downloadItem, String str, String str2) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("auther", str);
        contentValues.put("file_path", str2);
        // The id is an int appended to the where clause, so no argument array is needed.
        writableDatabase.update("saved_recordings", contentValues, "_id=" + downloadItem.getId(), null);
    }

    /**
     * Returns up to size rows, newest first; for size 20 the query ends in LIMIT 20 OFFSET 0, the
     * same rows as getRecordingsPage(0, 20). Fewer rows come back when the table is smaller, and
     * an empty list when it is empty.
     */
    public List<DownloadItem> getRecentRecordings(int size) {
        List<DownloadItem> arrayList = new ArrayList<>();
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM saved_recordings ORDER BY time_added DESC  LIMIT " + size + " OFFSET " + 0 + " ", null);
        while (rawQuery.moveToNext()) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setId(rawQuery.getInt(rawQuery.getColumnIndex("_id")));
            downloadItem.setFileName(rawQuery.getString(rawQuery.getColumnIndex("recording_name")));
            downloadItem.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex("file_path")));
            downloadItem.setAuthor(rawQuery.getString(rawQuery.getColumnIndex("desc")));
            downloadItem.setTitle(rawQuery.getString(rawQuery.getColumnIndex("auther")));
            downloadItem.setThumbnail(rawQuery.getString(rawQuery.getColumnIndex("auther_id")));
            downloadItem.setSourceUrl(rawQuery.getString(rawQuery.getColumnIndex("file_id")));
            downloadItem.setCaption(rawQuery.getString(rawQuery.getColumnIndex("profile_image")));
            downloadItem.setQuality(rawQuery.getString(rawQuery.getColumnIndex("real_tweet_path")));
            downloadItem.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex("length")));
            downloadItem.setDurationMs(rawQuery.getInt(rawQuery.getColumnIndex("duration")));
            downloadItem.setFileSize(rawQuery.getLong(rawQuery.getColumnIndex("time_added")));
            // These three columns exist only in the current schema. They are null for rows added
            // by insertRecording, and others is the empty string for rows added by addRecording.
            downloadItem.setSource(rawQuery.getString(rawQuery.getColumnIndex("others")));
            downloadItem.setUrl(rawQuery.getString(rawQuery.getColumnIndex("downloadable_url")));
            downloadItem.setSubtitle(rawQuery.getString(rawQuery.getColumnIndex("real_path_android10")));
            arrayList.add(downloadItem);
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns the first row whose file_path equals str, or null when none matches or any exception
     * occurs. The value is bound as a parameter rather than joined into the SQL.
     */
    public DownloadItem findByFilePath(String str) {
        try {
            Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM saved_recordings WHERE file_path = ?;", new String[]{str});
            // moveToFirst is false on an empty result, which leads to the null return after the
            // cursor is closed.
            if (rawQuery.moveToFirst()) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(rawQuery.getInt(rawQuery.getColumnIndex("_id")));
                downloadItem.setFileName(rawQuery.getString(rawQuery.getColumnIndex("recording_name")));
                downloadItem.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex("file_path")));
                downloadItem.setAuthor(rawQuery.getString(rawQuery.getColumnIndex("desc")));
                downloadItem.setTitle(rawQuery.getString(rawQuery.getColumnIndex("auther")));
                downloadItem.setThumbnail(rawQuery.getString(rawQuery.getColumnIndex("auther_id")));
                downloadItem.setSourceUrl(rawQuery.getString(rawQuery.getColumnIndex("file_id")));
                downloadItem.setCaption(rawQuery.getString(rawQuery.getColumnIndex("profile_image")));
                downloadItem.setQuality(rawQuery.getString(rawQuery.getColumnIndex("real_tweet_path")));
                downloadItem.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex("length")));
                downloadItem.setDurationMs(rawQuery.getInt(rawQuery.getColumnIndex("duration")));
                downloadItem.setFileSize(rawQuery.getLong(rawQuery.getColumnIndex("time_added")));
                downloadItem.setSource(rawQuery.getString(rawQuery.getColumnIndex("others")));
                downloadItem.setUrl(rawQuery.getString(rawQuery.getColumnIndex("downloadable_url")));
                downloadItem.setSubtitle(rawQuery.getString(rawQuery.getColumnIndex("real_path_android10")));
                rawQuery.close();
                return downloadItem;
            }
            rawQuery.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored recording_name comes from savedName; the recording_name argument only appears in
     * the log line. length is stored as a long, while readers fetch it with getInt into
     * setMediaType.
     */
    public void addRecording(String recording_name, String file_path, long length, String diescription, String auther, String profile_image, String real_tweet_path, String auther_id, String file_id, long duration, String savedName, String realPathAndroid10, String downloadableUrl) {
        Log.i("DBHelper", "addRecording recordingName = " + recording_name + " filepath = " + file_path + " length = " + length);
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("recording_name", savedName);
            contentValues.put("file_path", file_path);
            contentValues.put("desc", diescription);
            contentValues.put("auther", auther);
            contentValues.put("auther_id", auther_id);
            contentValues.put("file_id", file_id);
            contentValues.put("profile_image", profile_image);
            contentValues.put("real_tweet_path", real_tweet_path);
            contentValues.put("length", Long.valueOf(length));
            contentValues.put("duration", Long.valueOf(duration));
            // others is written as an empty string rather than left null, so readers get "" for
            // rows added here.
            contentValues.put("others", "");
            contentValues.put("real_path_android10", realPathAndroid10);
            contentValues.put("downloadable_url", downloadableUrl);
            contentValues.put("time_added", Long.valueOf(System.currentTimeMillis()));
            // An insert failure, including a failed database open, is printed and swallowed.
            writableDatabase.insert("saved_recordings", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are zero-based. For page 2 with size 10, offset is 20, so the query returns the 21st
     * to 30th newest rows. A page past the end returns an empty list.
     */
    public List<DownloadItem> getRecordingsPage(int pageNumber, int pageSize) {
        int offset = pageNumber * pageSize;
        Log.i("DBHelper", "currentPage = " + pageNumber + " page size = " + pageSize + " offset = " + offset);
        List<DownloadItem> arrayList = new ArrayList<>();
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM saved_recordings ORDER BY time_added DESC  LIMIT " + pageSize + " OFFSET " + offset, null);
        while (rawQuery.moveToNext()) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setId(rawQuery.getInt(rawQuery.getColumnIndex("_id")));
            downloadItem.setFileName(rawQuery.getString(rawQuery.getColumnIndex("recording_name")));
            downloadItem.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex("file_path")));
            downloadItem.setAuthor(rawQuery.getString(rawQuery.getColumnIndex("desc")));
            downloadItem.setTitle(rawQuery.getString(rawQuery.getColumnIndex("auther")));
            downloadItem.setThumbnail(rawQuery.getString(rawQuery.getColumnIndex("auther_id")));
            downloadItem.setSourceUrl(rawQuery.getString(rawQuery.getColumnIndex("file_id")));
            downloadItem.setCaption(rawQuery.getString(rawQuery.getColumnIndex("profile_image")));
            downloadItem.setQuality(rawQuery.getString(rawQuery.getColumnIndex("real_tweet_path")));
            downloadItem.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex("length")));
            downloadItem.setDurationMs(rawQuery.getInt(rawQuery.getColumnIndex("duration")));
            downloadItem.setFileSize(rawQuery.getLong(rawQuery.getColumnIndex("time_added")));
            downloadItem.setSource(rawQuery.getString(rawQuery.getColumnIndex("others")));
            downloadItem.setUrl(rawQuery.getString(rawQuery.getColumnIndex("downloadable_url")));
            downloadItem.setSubtitle(rawQuery.getString(rawQuery.getColumnIndex("real_path_android10")));
            arrayList.add(downloadItem);
        }
        rawQuery.close();
        return arrayList;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit _id get the next id
        // automatically.
        sQLiteDatabase.execSQL("CREATE TABLE saved_recordings (_id INTEGER PRIMARY KEY,recording_name TEXT,file_path TEXT,desc TEXT,auther TEXT,auther_id TEXT,file_id TEXT,profile_image TEXT,real_tweet_path TEXT,length INTEGER ,duration INTEGER ,time_added INTEGER ,others TEXT,downloadable_url TEXT,real_path_android10 TEXT)");
    }

    /**
     * Runs the same rebuild whatever oldVersion and newVersion are, so the copy must work from
     * every earlier schema that has the twelve original columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // The rename must come first to free the name for the new table, and the copy must finish
        // before temp is dropped. SQLiteOpenHelper runs this method inside a transaction, so an
        // execSQL failure rolls the whole upgrade back.
        sQLiteDatabase.execSQL("alter table saved_recordings RENAME TO temp;");
        sQLiteDatabase.execSQL("CREATE TABLE saved_recordings (_id INTEGER PRIMARY KEY,recording_name TEXT,file_path TEXT,desc TEXT,auther TEXT,auther_id TEXT,file_id TEXT,profile_image TEXT,real_tweet_path TEXT,length INTEGER ,duration INTEGER ,time_added INTEGER ,others TEXT,downloadable_url TEXT,real_path_android10 TEXT)");
        copyOldRecords(sQLiteDatabase);
        sQLiteDatabase.execSQL("DROP TABLE temp;");
    }

    public boolean existsByFileId(String str) {
        try {
            // Only the count of matching rows is used: 0 means absent, 1 or more means present.
            Cursor rawQuery = getReadableDatabase().rawQuery("SELECT file_id FROM saved_recordings WHERE file_id = ?;", new String[]{str});
            // Only the no-match path also closes the helper. Any exception reports
            // false, the same as no match.
            if (rawQuery.getCount() == 0) {
                rawQuery.close();
                close();
                return false;
            }
            rawQuery.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * SQLite column names are case-insensitive, so "_ID" matches the _id column. An id with no row
     * deletes nothing and raises no error.
     */
    public void deleteRecording(int id) {
        getWritableDatabase().delete("saved_recordings", "_ID=?", new String[]{String.valueOf(id)});
    }

}
