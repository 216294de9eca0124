package com.mellelix.co.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.Favorites;

import java.util.ArrayList;

public class FavoritesTable {

    public static final String collectionTableName = "collection_table";

    public class FavoritesColumns {
        public static final String primaryKeyColumn = "idp";
        public static final String favoriteIdColumn = "favorite_id";
        public static final String tvdbIdColumn = "favorite_tvid";
        public static final String imdbIdColumn = "favorite_imdb_id";
        public static final String titleColumn = "favorite_title";
        public static final String yearColumn = "favorite_year";
        public static final String typeColumn = "favorite_type";
        public static final String posterColumn = "favorite_poster";
        public static final String timeSaveColumn = "favorite_time_save";
    }

    public static void createTable(SQLiteDatabase database) {
        // No unique constraint covers favorite_id and type, so uniqueness depends only on the
        // check in addFavorite.
        database.execSQL("CREATE TABLE " + collectionTableName + "(" + FavoritesColumns.primaryKeyColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + FavoritesColumns.favoriteIdColumn + " INTEGER," + FavoritesColumns.tvdbIdColumn + " INTEGER," + FavoritesColumns.imdbIdColumn + " TEXT,"
                + FavoritesColumns.titleColumn + " TEXT," + FavoritesColumns.posterColumn + " TEXT," + FavoritesColumns.typeColumn + " INTEGER," + FavoritesColumns.timeSaveColumn + " INTEGER,"
                + FavoritesColumns.yearColumn + " INTEGER )");
    }

    /**
     * Removes every row matching both the id and the type, so a duplicate left by a racing insert
     * goes too. The values are concatenated into the WHERE clause, which works only because both
     * are numeric.
     */
    public static void removeFavorite(long favoriteId, int type, SQLiteDatabase database) {
        database.delete(collectionTableName, FavoritesColumns.favoriteIdColumn + "=" + favoriteId + " AND " + FavoritesColumns.typeColumn + "=" + type, null);
    }

    public static void addFavorite(Favorites favorite, SQLiteDatabase database) {
        // The existence check and the insert are two separate statements with no transaction, so
        // two concurrent callers can both pass the check and insert duplicate rows.
        if (!isFavorite(favorite.getTmdbId(), favorite.getType(), database)) {
            ContentValues values = new ContentValues();
            // The id stored in favorite_id is the TMDB id, and isFavorite, removeFavorite and
            // fromCursor all key on it together with the type.
            values.put(FavoritesColumns.favoriteIdColumn, favorite.getTmdbId());
            values.put(FavoritesColumns.tvdbIdColumn, favorite.getTvdbId());
            values.put(FavoritesColumns.imdbIdColumn, favorite.getImdbId());
            values.put(FavoritesColumns.posterColumn, favorite.getPosterOrigin());
            values.put(FavoritesColumns.titleColumn, favorite.getName());
            values.put(FavoritesColumns.typeColumn, favorite.getType());
            values.put(FavoritesColumns.yearColumn, favorite.getYear());
            values.put(FavoritesColumns.timeSaveColumn, favorite.getTimeSave());
            database.insert(collectionTableName, null, values);
        }
    }

    public static ArrayList<Favorites> getFavoritesByType(SQLiteDatabase database, int type) {
        Cursor cursor = database.rawQuery("select * from " + collectionTableName + " where " + FavoritesColumns.typeColumn + "=" + type, null);
        return fromCursor(cursor);
    }

    public static ArrayList<Favorites> getAllFavorites(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + collectionTableName, null);
        return fromCursor(cursor);
    }

    public static boolean isFavorite(long favoriteId, int type, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + collectionTableName + " where " + FavoritesColumns.favoriteIdColumn + "=" + favoriteId + " AND " + FavoritesColumns.typeColumn + "=" + type, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static ArrayList<Favorites> fromCursor(Cursor cursor) {
        ArrayList<Favorites> favoritesList = new ArrayList<>();
        // Null and empty cursors both give an empty list; moveToFirst is still checked so a cursor
        // that cannot be positioned also yields no rows.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.primaryKeyColumn));
                int tmdbId = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.favoriteIdColumn));
                String imdbId = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumns.imdbIdColumn));
                int tvdbId = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.tvdbIdColumn));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumns.titleColumn));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.typeColumn));
                String poster = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumns.posterColumn));
                int year = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.yearColumn));
                // The time is read back with getInt, so a saved value above the int range comes
                // back truncated. For example, a millisecond timestamp is far beyond
                // 2,147,483,647.
                int timeSave = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumns.timeSaveColumn));
                Favorites favorite = new Favorites();
                favorite.setId(id);
                favorite.setTmdbId(tmdbId);
                favorite.setImdbId(imdbId);
                favorite.setTvdbId(tvdbId);
                favorite.setType(type);
                favorite.setName(title);
                favorite.setYear(year);
                favorite.setPosterUrl(poster);
                favorite.setTimeSave(timeSave);
                favoritesList.add(favorite);
            } while (cursor.moveToNext());
        }

        // The cursor is closed here on every path, so callers must not use it after passing it in.
        if (cursor != null) {
            cursor.close();
        }

        return favoritesList;
    }
}
