package com.mellelix.co.download_manager.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.mellelix.co.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds DownloadManager's rows in SQLite and runs each pending download on a worker thread: the
 * file is fetched over HTTP (resumed with a Range request when part of it is there), its progress
 * kept in the row, until it ends successful or failed, or its row is paused or removed.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper helper;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds the ids with a worker queued or running; start skips an id already here, so a row
     * never gets two workers.
     */
    private final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // status defaults to 1 (pending) and total_size to -1 (unknown).
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
                        + " description TEXT, _data TEXT, local_uri TEXT, media_type TEXT, status INTEGER DEFAULT 1,"
                        + " reason INTEGER DEFAULT 0, total_size INTEGER DEFAULT -1, bytes_so_far INTEGER DEFAULT 0,"
                        + " time_run_n INTEGER DEFAULT 0, visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Cursors watch the given URI, so changed() makes them reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // _data must be present, because new File throws on a null path.
        values.put("local_uri", Uri.fromFile(new File(values.getAsString("_data"))).toString());
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        changed(uri);
        // Always schedules a worker, and download then runs only if the row is still pending.
        start(uri, id);
        return ContentUris.withAppendedId(uri, id);
    }

    /** A restart (bytes_so_far back to 0) drops the partial files; rows that become pending start. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("bytes_so_far")) {
            // Files are deleted before the row changes, while the selection still matches them.
            deleteFiles(selection, selectionArgs);
        }
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        changed(uri);
        // Scans every pending row, not only the updated ones, so any pending row without a worker
        // starts here.
        for (long id : ids("status=1 AND deleted=0", null)) {
            start(uri, id);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Paths are read first, because after the delete the selection finds nothing.
        deleteFiles(selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        changed(uri);
        return count;
    }

    private void deleteFiles(String selection, String[] selectionArgs) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                // A missing file only makes delete return false, and the row is removed anyway.
                new File(cursor.getString(0)).delete();
            }
        }
    }

    private List<Long> ids(String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private void start(final Uri uri, final long id) {
        if (!running.add(id)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(uri, id);
                } finally {
                    // The id leaves the set before the recheck; otherwise start would see it and
                    // skip.
                    running.remove(id);
                }
                // resumed while this run was stopping
                if (!ids("_id=? AND status=1 AND deleted=0", new String[]{String.valueOf(id)}).isEmpty()) {
                    start(uri, id);
                }
            }
        });
    }

    /** The row's status, or 0 when the row is gone. */
    private int status(long id) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"status"}, "_id=?", new String[]{String.valueOf(id)}, null, null, null)) {
            // 0 is no real status, so a removed row stops the worker the same way a pause does.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void set(Uri uri, long id, ContentValues values) {
        helper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
        changed(uri);
    }

    private void download(Uri uri, long id) {
        String url;
        File file;
        // Requiring status=1 leaves alone a row that was paused or removed before this worker
        // began.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"uri", "_data"}, "_id=? AND status=1", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            file = new File(cursor.getString(1));
        }
        ContentValues values = new ContentValues();
        values.put("status", 2);
        set(uri, id, values);
        try {
            // The resume point comes from the bytes on disk, not from bytes_so_far.
            long have = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.rewrite(url)).openConnection();
            if (have > 0) {
                // Asks only for the rest of the file; a server that ignores Range answers 200.
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                values.put("status", 16);
                values.put("reason", code);
                set(uri, id, values);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 carries the whole file, so the count restarts at 0 and the file is
                // overwritten, not appended to.
                have = 0;
            }
            long length = connection.getContentLength();
            file.getParentFile().mkdirs();
            // The content length counts only the part sent, so 1000 bytes on disk plus 500 sent
            // gives total_size 1500.
            values.put("total_size", length < 0 ? -1 : have + length);
            values.put("media_type", connection.getContentType());
            set(uri, id, values);
            // Cleared so later writes carry only progress, and status 2 is never written back over
            // a pause.
            values.clear();
            long reported = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    have += n;
                    // The progress write and status check run at most about every 100 ms, not on
                    // every 8 KB read.
                    if (System.currentTimeMillis() - reported > 100) {
                        reported = System.currentTimeMillis();
                        // If the row was paused or removed, save progress and stop; the file keeps
                        // its bytes for a resume.
                        if (status(id) != 2) {
                            values.put("bytes_so_far", have);
                            set(uri, id, values);
                            return;
                        }
                        values.put("bytes_so_far", have);
                        set(uri, id, values);
                    }
                }
            }
            values.put("bytes_so_far", have);
            // The real byte count replaces the header figure, which may have been -1.
            values.put("total_size", have);
            values.put("status", 8);
            set(uri, id, values);
        } catch (IOException e) {
            // Any I/O failure, including one mid-transfer, ends as failed with reason 1004, and
            // bytes_so_far keeps its last saved value.
            values.put("status", 16);
            values.put("reason", 1004);
            set(uri, id, values);
        }
    }
}
