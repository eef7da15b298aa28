// Stand-in for Android's MediaStore provider (authority "media"), which the Robolectric host lacks. Tests and
// the start register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). Rows live in
// memory; each row's file lies in shared storage at <RELATIVE_PATH>/<DISPLAY_NAME>, as on a device, so that RELATIVE_PATH
// Movies/TwitterVideos is Environment.getExternalStoragePublicDirectory(DIRECTORY_MOVIES)/TwitterVideos.
package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Keeps media rows in a map keyed by an increasing id, each row tied to a real empty file made at
 * insert time; update moves that file when DISPLAY_NAME or RELATIVE_PATH change, query builds a
 * MatrixCursor from the rows, and uriOf maps a file back to its row's content uri.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String ID = MediaStore.MediaColumns._ID;
    private static final String DATA = MediaStore.MediaColumns.DATA;
    private static final String DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    private static final String RELATIVE_PATH = MediaStore.MediaColumns.RELATIVE_PATH;
    private static final String MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;

    private static final class Row {
        final long id;
        final Uri collection;
        final ContentValues values = new ContentValues();
        File file;

        Row(long id, Uri collection) {
            this.id = id;
            this.collection = collection;
        }
    }

    private final Map<Long, Row> rows = new LinkedHashMap<Long, Row>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri collection = collectionOf(uri);
        Row row = new Row(++lastId, collection);
        if (values != null) {
            row.values.putAll(values);
        }
        row.values.remove(ID);
        row.values.remove(DATA);
        String name = row.values.getAsString(DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = "media_" + row.id;
        }
        File file = freeFile(folder(row.values.getAsString(RELATIVE_PATH)), name);
        try {
            if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                return null;
            }
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.file = file;
        row.values.put(DISPLAY_NAME, file.getName());
        rows.put(row.id, row);
        return Uri.withAppendedPath(collection, String.valueOf(row.id));
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Row row = rowOf(uri);
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * selection and selectionArgs are ignored in this stub, so only the row named by the uri's id
     * can change, unlike MediaStore, which also applies the selection as an SQL WHERE clause.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Row row = rowOf(uri);
        if (row == null || values == null) {
            return 0;
        }
        ContentValues changes = new ContentValues(values);
        changes.remove(ID);
        changes.remove(DATA);
        String name = changes.containsKey(DISPLAY_NAME) ? changes.getAsString(DISPLAY_NAME) : row.values.getAsString(DISPLAY_NAME);
        String relativePath = changes.containsKey(RELATIVE_PATH) ? changes.getAsString(RELATIVE_PATH) : row.values.getAsString(RELATIVE_PATH);
        File wanted = new File(folder(relativePath), name == null || name.isEmpty() ? row.file.getName() : name);
        if (!wanted.getAbsolutePath().equals(row.file.getAbsolutePath())) {
            wanted = freeFile(wanted.getParentFile(), wanted.getName());
            wanted.getParentFile().mkdirs();
            if (!row.file.renameTo(wanted)) {
                return 0;
            }
            row.file = wanted;
            changes.put(DISPLAY_NAME, wanted.getName());
        }
        row.values.putAll(changes);
        return 1;
    }

    /**
     * selection, selectionArgs and sortOrder are ignored in this stub, so every row of the
     * collection comes back in insertion order, unlike MediaStore, which filters and sorts the
     * rows through SQL.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Row> found = matching(uri);
        TreeSet<String> stored = new TreeSet<String>();
        for (Row row : found) {
            stored.addAll(row.values.keySet());
        }
        stored.remove(DISPLAY_NAME);
        List<String> columns = new ArrayList<String>();
        if (projection != null) {
            for (String column : projection) {
                columns.add(column);
            }
        } else {
            columns.add(ID);
            columns.add(DATA);
            columns.add(DISPLAY_NAME);
            columns.addAll(stored);
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Row row : found) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                String column = columns.get(i);
                if (ID.equals(column)) {
                    values[i] = row.id;
                } else if (DATA.equals(column)) {
                    values[i] = row.file.getAbsolutePath();
                } else {
                    values[i] = row.values.get(column);
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * As in query, the selection is ignored here, so a collection uri deletes every row of that
     * collection together with its file.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Row row : matching(uri)) {
            rows.remove(row.id);
            row.file.delete();
            count++;
        }
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Row row = rowOf(uri);
        return row == null ? null : row.values.getAsString(MIME_TYPE);
    }

    /** The content uri of the row whose file is this one (the media scanner's answer), or null. */
    public synchronized Uri uriOf(File file) {
        for (Row row : rows.values()) {
            if (row.file.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                return Uri.withAppendedPath(row.collection, String.valueOf(row.id));
            }
        }
        return null;
    }

    /** content://media/<volume>/<kind>/media/<n> -> content://media/<volume>/<kind>/media */
    private static Uri collectionOf(Uri uri) {
        return idOf(uri) >= 0 ? uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build() : uri;
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null) {
            return -1L;
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private Row rowOf(Uri uri) {
        long id = idOf(uri);
        return id < 0 ? null : rows.get(id);
    }

    /** The row a content://…/<n> uri names, or every row of the collection a collection uri names. */
    private List<Row> matching(Uri uri) {
        List<Row> found = new ArrayList<Row>();
        if (idOf(uri) >= 0) {
            Row row = rowOf(uri);
            if (row != null) {
                found.add(row);
            }
        } else {
            for (Row row : rows.values()) {
                if (row.collection.equals(uri)) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    /**
     * RELATIVE_PATH starts with a public directory (Movies/, Pictures/, Music/…). Robolectric keeps the public
     * directories apart from getExternalStorageDirectory(), so the folder is found through that directory.
     */
    private static File folder(String relativePath) {
        String path = relativePath == null ? "" : relativePath;
        int slash = path.indexOf('/');
        File top = Environment.getExternalStoragePublicDirectory(slash < 0 ? path : path.substring(0, slash));
        return slash < 0 ? top : new File(top, path.substring(slash + 1));
    }

    /** name in folder, or "base (k).ext" when another file already has that name. */
    private static File freeFile(File folder, String name) {
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int k = 1; file.exists(); k++) {
            file = new File(folder, base + " (" + k + ")" + ext);
        }
        return file;
    }
}
