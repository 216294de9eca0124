package com.mellelix.co.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.WatchList;
import com.mellelix.co.util.AppConfig;

import java.util.ArrayList;

/**
 * Static helpers for the bookmark table. idp is the row key, while id holds the title id as text.
 */
public class BookmarkDao {

    public static class BookmarkColumns {
        public static final String PRIMARY_KEY = "idp";
        private static final String ID = "id";
        private static final String NAME = "name";
        private static final String THUMB = "img_215_311";
        private static final String YEAR = "year";
        private static final String INFO = "info";
        private static final String COVER = "cover";
        private static final String TYPE = "type";
        private static final String SEASON_NUMBER = "season_number";
        private static final String EPISODE_NUMBER = "episode_number";
        private static final String TRAKT_TYPE = "trakt_type";
    }
    public static final String TABLE_NAME = "trakt_bookmark";

    /**
     * A null or empty cursor yields an empty list. The cursor is never closed here.
     */
    public static ArrayList<WatchList> readBookmarks(Cursor cursor) {
        ArrayList<WatchList> bookmarks = new ArrayList<>();
        WatchList bookmark;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String thumb = cursor.getString(cursor.getColumnIndexOrThrow("img_215_311"));
                    String year = cursor.getString(cursor.getColumnIndexOrThrow("year"));
                    String desc = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                    String cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    int season = cursor.getInt(cursor.getColumnIndexOrThrow("season_number"));
                    int episode = cursor.getInt(cursor.getColumnIndexOrThrow("episode_number"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    int traktType = cursor.getInt(cursor.getColumnIndexOrThrow("trakt_type"));
                    bookmark = new WatchList();
                    bookmark.setmMovieId(id);
                    bookmark.setName(name);
                    bookmark.setThumb(thumb);
                    bookmark.setYear(year);
                    bookmark.setInfo(desc);
                    bookmark.setCover(cover);
                    bookmark.setSeason_number(season);
                    bookmark.setEpisode_number(episode);
                    bookmark.setTmdb_type(type);
                    bookmark.setTrakt_type(traktType);
                    bookmarks.add(bookmark);
                } while (cursor.moveToNext());
            }

        }

        return bookmarks;
    }

    public static ArrayList<WatchList> getAllBookmarks(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from trakt_bookmark", null);
        ArrayList<WatchList> bookmarks = readBookmarks(cursor);
        cursor.close();
        return bookmarks;
    }

    public static ArrayList<WatchList> getBookmarksByType(SQLiteDatabase database, int type) {
        // The type column is TEXT, so the int is quoted to compare as a string.
        Cursor cursor = database.rawQuery("select * from trakt_bookmark where type='" + type + "'", null);
        ArrayList<WatchList> bookmarks = readBookmarks(cursor);
        cursor.close();
        return bookmarks;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME
                + "("
                + BookmarkColumns.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + BookmarkColumns.ID + " TEXT,"
                + BookmarkColumns.NAME + " TEXT,"
                + BookmarkColumns.YEAR + " TEXT,"
                + BookmarkColumns.INFO + " TEXT,"
                + BookmarkColumns.COVER + " TEXT,"
                + BookmarkColumns.SEASON_NUMBER + " INTEGER,"
                + BookmarkColumns.EPISODE_NUMBER + " INTEGER,"
                + BookmarkColumns.TRAKT_TYPE + " INTEGER,"
                + BookmarkColumns.TYPE + " TEXT,"
                + BookmarkColumns.THUMB + " TEXT )"
        );
    }

    /**
     * Always tags the row with AppConfig.traktTypeEpisode, which existsEpisodeBookmark filters on.
     */
    public static void insertEpisodeBookmark(WatchList bookmark, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(BookmarkColumns.ID, bookmark.getmMovieId());
        values.put(BookmarkColumns.NAME, bookmark.getName());
        values.put(BookmarkColumns.YEAR, bookmark.getYear());
        values.put(BookmarkColumns.INFO, bookmark.getInfo());
        values.put(BookmarkColumns.THUMB, bookmark.getThumb());
        values.put(BookmarkColumns.COVER, bookmark.getCover());
        values.put(BookmarkColumns.SEASON_NUMBER, bookmark.getSeason_number());
        values.put(BookmarkColumns.EPISODE_NUMBER, bookmark.getEpisode_number());
        values.put(BookmarkColumns.TRAKT_TYPE, AppConfig.traktTypeEpisode);
        values.put(BookmarkColumns.TYPE, bookmark.getTmdb_type());
        database.insert("trakt_bookmark", null, values);
    }

    /**
     * Leaves episode_number unset, so it reads back as 0 through getInt. Rows are tagged with
     * AppConfig.traktTypeSeason, which existsSeasonBookmark filters on.
     */
    public static void insertSeasonBookmark(WatchList bookmark, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(BookmarkColumns.ID, bookmark.getmMovieId());
        values.put(BookmarkColumns.NAME, bookmark.getName());
        values.put(BookmarkColumns.YEAR, bookmark.getYear());
        values.put(BookmarkColumns.INFO, bookmark.getInfo());
        values.put(BookmarkColumns.THUMB, bookmark.getThumb());
        values.put(BookmarkColumns.COVER, bookmark.getCover());
        values.put(BookmarkColumns.SEASON_NUMBER, bookmark.getSeason_number());
        values.put(BookmarkColumns.TRAKT_TYPE, AppConfig.traktTypeSeason);
        values.put(BookmarkColumns.TYPE, bookmark.getTmdb_type());
        database.insert("trakt_bookmark", null, values);
    }

    /**
     * Always closes the cursor, so it must not be reused after this call.
     */
    public static boolean hasRows(Cursor cursor) {
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * Matches any trakt_type, unlike existsBookmarkOfTraktType.
     */
    public static boolean existsBookmark(String id, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from trakt_bookmark where id=?", new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }
    public static boolean existsBookmarkOfTraktType(String id,int preference, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from trakt_bookmark where id=? AND trakt_type=" + preference, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }
    public static boolean existsEpisodeBookmark(String id, int season, int episode, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from trakt_bookmark where id=? AND season_number=" + season + " AND episode_number=" + episode + " AND trakt_type=" + AppConfig.traktTypeEpisode, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    public static boolean existsSeasonBookmark(String id, int season, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from trakt_bookmark where id=? AND season_number=" + season + " AND trakt_type=" + AppConfig.traktTypeSeason, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    /**
     * Deletes every row with this id and trakt_type, including duplicates.
     */
    public static void deleteBookmark(String id, int traktType, SQLiteDatabase database) {
        database.delete("trakt_bookmark", "id=? AND trakt_type=" + traktType, new String[]{String.valueOf(id)});
    }
    /**
     * tmdb type "0" maps to AppConfig.traktTypeMovie and any other value, including null, maps to
     * traktTypeShow. Inserts only when no row with the same id and trakt_type exists.
     */
    public static void insertIfAbsent(WatchList bookmark, SQLiteDatabase database) {
        // This initial value is always replaced by the branch below.
        int traktType = AppConfig.traktTypeMovie;
        String tmdbType = bookmark.getTmdb_type();
        if ("0".equals(tmdbType)) {
            traktType = AppConfig.traktTypeMovie;
        } else {
            traktType = AppConfig.traktTypeShow;
        }

        if ( ! existsBookmarkOfTraktType(bookmark.getmMovieId(), traktType, database)) {
            ContentValues values = new ContentValues();
            values.put("id", bookmark.getmMovieId());
            values.put("name", bookmark.getName());
            values.put("year", bookmark.getYear());
            values.put("info", bookmark.getInfo());
            values.put("img_215_311", bookmark.getThumb());
            values.put("cover", bookmark.getCover());
            values.put("type", tmdbType);
            values.put("trakt_type", traktType);
            database.insert("trakt_bookmark", null, values);
        }

    }

}
