package com.mellelix.co.download_manager.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's download manager: each download is a row of DownloadProvider (the provider of
 * "<package>.downloads"), which runs it in the background over HTTP into its destination file.
 * Status values: 1 pending, 2 running, 4 paused, 8 successful, 16 failed (reason: the HTTP code,
 * or 1004 when the transfer broke).
 */
public class DownloadManager {

    private final ContentResolver resolver;
    private final Uri contentUri;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        // Every call uses this one URI; ids and filters go in the selection, not the path.
        this.contentUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
    }

    /** Every row here is this app's own, so all of them are always accessible. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
    }

    public long enqueue(Request request) {
        // The provider's insert starts the download at once, and the returned id is the row's _id.
        return ContentUris.parseId(resolver.insert(contentUri, request.values));
    }

    public Cursor query(Query query) {
        return resolver.query(contentUri, null, query.selection(), query.selectionArgs(), query.sortOrder);
    }

    /** Stops the downloads and deletes their rows and files. */
    public void remove(long... ids) {
        // Unlike markRowDeleted, this also deletes finished files; a running worker sees status 0
        // at its next check and stops.
        resolver.delete(contentUri, idSelection(ids), idArgs(ids));
    }

    /** Drops the rows but keeps the files: a finished file on shared storage stays the user's. */
    public void markRowDeleted(long... ids) {
        setValues(ids, "deleted", 1, null);
    }

    public void pauseDownload(long... ids) {
        // Only pending or running rows pause, and a running worker notices at its next progress
        // check.
        setValues(ids, "status", 4, "status IN (1,2)");
    }

    public void resumeDownload(long... ids) {
        // Only paused rows resume; once pending, the provider's update starts them and continues
        // from the bytes on disk.
        setValues(ids, "status", 1, "status=4");
    }

    /** Starts the downloads again from their first byte. */
    public void restartDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Putting bytes_so_far in the values makes the provider delete the partial files first.
        values.put("reason", 0);
        values.put("bytes_so_far", 0);
        resolver.update(contentUri, values, idSelection(ids), idArgs(ids));
    }

    private void setValues(long[] ids, String column, int value, String condition) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The condition is ANDed after the id list, so rows in other states are left untouched.
        resolver.update(contentUri, values, idSelection(ids) + (condition == null ? "" : " AND " + condition), idArgs(ids));
    }

    private static String idSelection(long[] ids) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // One placeholder per id: ids {5, 9} give "_id IN (?,?)" with args "5" and "9".
            marks.append(i == 0 ? "?" : ",?");
        }
        return "_id IN (" + marks + ")";
    }

    private static String[] idArgs(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    public static class Query {
        private long[] ids;
        private int statusFlags;
        private boolean onlyVisible;
        private String sortOrder = "_id ASC";

        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }

        /** Status values or'ed together (1 | 2 | 4 | 8 | 16). */
        public Query setFilterByStatus(int flags) {
            this.statusFlags = flags;
            return this;
        }

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            this.onlyVisible = value;
            return this;
        }

        /** direction: 1 ascending, 2 descending. */
        public Query orderBy(String column, int direction) {
            // Any direction other than 2 sorts ascending, and column goes into the ORDER BY text
            // as given.
            this.sortOrder = column + (direction == 2 ? " DESC" : " ASC");
            return this;
        }

        String selection() {
            String selection = "deleted=0";
            if (ids != null) {
                selection += " AND " + idSelection(ids);
            }
            if (statusFlags != 0) {
                // This is a bitwise test: flags 8|16 = 24 match successful and failed rows, since
                // each status is its own bit.
                selection += " AND (status & ?)!=0";
            }
            return onlyVisible ? selection + " AND visible=1" : selection;
        }

        String[] selectionArgs() {
            // Argument order follows the selection, with the ids first and the status flags last.
            String[] args = ids == null ? new String[0] : idArgs(ids);
            if (statusFlags != 0) {
                args = java.util.Arrays.copyOf(args, args.length + 1);
                args[args.length - 1] = String.valueOf(statusFlags);
            }
            return args;
        }
    }

    public static class Request {
        final ContentValues values = new ContentValues();

        public Request(Uri uri) {
            // Stored as text, and the provider reads it back as the URL to fetch.
            values.put("uri", uri.toString());
        }

        public Request setTitle(CharSequence title) {
            values.put("title", String.valueOf(title));
            return this;
        }

        public Request setDescription(CharSequence description) {
            values.put("description", String.valueOf(description));
            return this;
        }

        /** The file the download is saved to. */
        public Request setDestinationPath(String dir, String fileName) {
            // An empty or null name falls back to "download" inside dir.
            values.put("_data", new File(dir, TextUtils.isEmpty(fileName) ? "download" : fileName).getPath());
            return this;
        }

        /** When the download was asked for (the "time_run_n" column). */
        public Request setStartTime(long time) {
            values.put("time_run_n", time);
            return this;
        }
    }
}
