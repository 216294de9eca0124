package com.mellelix.co.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.History;

import java.util.ArrayList;

public class HistoryTable {

    public static final String historyTableName = "history_table";

    public class HistoryColumns {
        public static final String primaryKeyColumn = "idp";
        public static final String idColumn = "id";
        public static final String typeColumn = "type";
        public static final String titleColumn = "title";
        public static final String seasonNumberColumn = "season_number";
        public static final String episodeNumberColumn = "episode_number";
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + historyTableName + "(" + HistoryColumns.primaryKeyColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HistoryColumns.idColumn + " INTEGER," + HistoryColumns.typeColumn + " TEXT," + HistoryColumns.titleColumn + " TEXT," + HistoryColumns.seasonNumberColumn + " INTEGER,"
                + HistoryColumns.episodeNumberColumn + " INTEGER )");
    }

    public static void removeHistoryEpisode(long filmId, int seasonNumber, int episodeNumber, SQLiteDatabase database) {
        database.delete(historyTableName, HistoryColumns.idColumn + "=" + filmId + " AND " + HistoryColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + HistoryColumns.episodeNumberColumn + "=" + episodeNumber, null);
    }

    /**
     * Deletes every row for the film, both the film-level row and all of its episode rows.
     */
    public static void removeHistory(long filmId, SQLiteDatabase database) {
        database.delete(historyTableName, HistoryColumns.idColumn + "=" + filmId, null);
    }

    public static void addHistory(long filmId, String title, SQLiteDatabase database) {
        // The check is on the film id alone, so if any row for the film exists, including an
        // episode row, no film-level row is added.
        if (!hasHistory(filmId, database)) {
            ContentValues values = new ContentValues();
            values.put(HistoryColumns.idColumn, filmId);
            values.put(HistoryColumns.titleColumn, title);
            // Film-level rows get type 0. The column is TEXT, so SQLite stores it as the text "0",
            // which matches the "0" that episode callers may pass as a string type.
            values.put(HistoryColumns.typeColumn, 0);
            database.insert(historyTableName, null, values);
        }
    }

    public static void addHistoryEpisode(long filmId, String type, String title, int seasonNumber, int episodeNumber, SQLiteDatabase database) {
        if (!hasHistoryEpisode(filmId, seasonNumber, episodeNumber, database)) {
            ContentValues values = new ContentValues();
            values.put(HistoryColumns.idColumn, filmId);
            values.put(HistoryColumns.typeColumn, type);
            values.put(HistoryColumns.titleColumn, title);
            values.put(HistoryColumns.episodeNumberColumn, episodeNumber);
            values.put(HistoryColumns.seasonNumberColumn, seasonNumber);
            database.insert(historyTableName, null, values);
        }
    }

    public static ArrayList<History> getAllHistory(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + historyTableName, null);
        return fromCursor(cursor);
    }

    public static boolean hasHistoryEpisode(long filmId, int seasonNumber, int episodeNumber, SQLiteDatabase database) {
        Cursor cursor = null;

        boolean exists;
        try {
            // Rows added by addHistory have NULL season and episode numbers, so they never match
            // this equality check.
            cursor = database.rawQuery("select * from " + historyTableName + " where " + HistoryColumns.idColumn + "=" + filmId + " AND " + HistoryColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + HistoryColumns.episodeNumberColumn + "=" + episodeNumber, null);
            exists = cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return exists;
    }

    public static boolean hasHistory(long filmId, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + historyTableName + " where " + HistoryColumns.idColumn + "=" + filmId, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static ArrayList<History> fromCursor(Cursor cursor) {
        ArrayList<History> historyList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryColumns.primaryKeyColumn));
                int filmId = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryColumns.idColumn));
                String type = cursor.getString(cursor.getColumnIndexOrThrow(HistoryColumns.typeColumn));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(HistoryColumns.titleColumn));
                // getInt returns 0 for the NULL season and episode of a film-level row, so in the
                // returned list those rows show season 0, episode 0.
                int seasonNumber = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryColumns.seasonNumberColumn));
                int episodeNumber = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryColumns.episodeNumberColumn));
                History history = new History();
                history.setId(id);
                history.setmFilmId(filmId);
                history.setmTitle(title);
                history.setmType(type);
                history.setEpisodeNumber(episodeNumber);
                history.setSeasonNumber(seasonNumber);
                historyList.add(history);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return historyList;
    }
}
