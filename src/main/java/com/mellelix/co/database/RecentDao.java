package com.mellelix.co.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellelix.co.model.Recent;

import java.util.ArrayList;

/**
 * Static helpers for the recent-playback table; every method takes an open database and never
 * opens or closes it itself.
 */
public class RecentDao {

    public static class RecentColumns {
        public static final String ID = "id";
        private static final String TMDB_ID = "tmdb_id";
        private static final String NAME = "name";
        private static final String THUMB = "thumb";
        private static final String DATE = "date";
        private static final String SEASON_NUMBER = "season_number";
        private static final String SEASON_COUNT = "season_count";
        private static final String EPISODE_COUNT = "episode_count";
        private static final String EPISODE_NUMBER = "episode_number";
        private static final String POSITION_DURATION = "position_duration";
        private static final String COUNT_DURATION = "count_duration";
        private static final String TIME_STAMP = "time_stamp";
        private static final String FILM_TYPE = "film_type";
    }
    public static final String TABLE_NAME = "table_recent_filmplus";

    /**
     * Reads only the first row and closes the cursor. Returns null when the cursor is null, empty
     * or cannot move to the first row.
     */
    public static Recent readRecent(Cursor cursor) {
        Recent recent;
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                int  tmdbId = cursor.getInt(cursor.getColumnIndexOrThrow("tmdb_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                int episodeNumber = cursor.getInt(cursor.getColumnIndexOrThrow("episode_number"));
                int episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                String positionDuration = cursor.getString(cursor.getColumnIndexOrThrow("position_duration"));
                String filmType = cursor.getString(cursor.getColumnIndexOrThrow("film_type"));
                int seasonNumber = cursor.getInt(cursor.getColumnIndexOrThrow("season_number"));
                int seasonCount = cursor.getInt(cursor.getColumnIndexOrThrow("season_count"));
                String countDuration = cursor.getString(cursor.getColumnIndexOrThrow("count_duration"));
                recent = new Recent();
                recent.setmMovieId(tmdbId);
                recent.setTitle(name);
                recent.setThumbnail(thumb);
                recent.setDate(date);
                recent.setType(filmType);
                recent.setEpisode_number(episodeNumber);
                recent.setEpisode_count(episodeCount);
                recent.setSeason_number(seasonNumber);
                recent.setSeason_count(seasonCount);
                // Long.parseLong throws NumberFormatException on a null or non-numeric value, so
                // both duration columns must hold digit strings, for example "125000".
                recent.setPositionDuration(Long.parseLong(positionDuration));
                recent.setDuration(Long.parseLong(countDuration));
            } else {
                recent = null;
            }

            cursor.close();
        } else {
            recent = null;
            if (cursor != null) {
                cursor.close();
            }
        }

        return recent;
    }

    public static ArrayList<Recent> getAllRecent(SQLiteDatabase database) {
        // Grouping by tmdb_id keeps one row per title, so several episodes of one show appear
        // once. With max(time_stamp), SQLite takes the other columns from the latest row.
        Cursor cursor = database.rawQuery(
                "select distinct tmdb_id, name, thumb, date, season_number, season_count, episode_count, episode_number, position_duration, count_duration, max(time_stamp) as time_stamp, film_type from " + TABLE_NAME +  " group by tmdb_id ORDER BY time_stamp DESC", null);
        ArrayList<Recent> recentArrayList = readRecentList(cursor);
        // The caller closes this cursor here, because readRecentList leaves it open.
        cursor.close();
        return recentArrayList;
    }

    public static ArrayList<Recent> queryByFilmType(String filmType, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select distinct tmdb_id, name, thumb, date, season_number, season_count, episode_count, episode_number, position_duration, count_duration, max(time_stamp) as time_stamp, film_type from " + TABLE_NAME + " where film_type=? group by tmdb_id ORDER BY time_stamp DESC", new String[]{String.valueOf(filmType)});
        ArrayList<Recent> recentArrayList = readRecentList(cursor);
        cursor.close();
        return recentArrayList;
    }
    /**
     * Maps every row into a Recent. A null or empty cursor yields an empty list, and the cursor is
     * left open for the caller.
     */
    public static ArrayList<Recent> readRecentList(Cursor cursor) {
        Recent recent;
        int  tmdbId;
        String name;
        String thumb;
        String date;
        String positionDuration;
        String countDuration;
        int seasonNumber, seasonCount;
        int episodeNumber, episodeCount;
        String filmType;
        ArrayList<Recent> recentArrayList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
            do{
                tmdbId = cursor.getInt(cursor.getColumnIndexOrThrow("tmdb_id"));
                name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                episodeNumber = cursor.getInt(cursor.getColumnIndexOrThrow("episode_number"));
                episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                positionDuration = cursor.getString(cursor.getColumnIndexOrThrow("position_duration"));
                filmType = cursor.getString(cursor.getColumnIndexOrThrow("film_type"));
                seasonNumber = cursor.getInt(cursor.getColumnIndexOrThrow("season_number"));
                seasonCount = cursor.getInt(cursor.getColumnIndexOrThrow("season_count"));
                countDuration = cursor.getString(cursor.getColumnIndexOrThrow("count_duration"));
               recent = new Recent();
                recent.setmMovieId(tmdbId);
                recent.setTitle(name);
                recent.setThumbnail(thumb);
                recent.setDate(date);
                recent.setType(filmType);
                recent.setEpisode_number(episodeNumber);
                recent.setEpisode_count(episodeCount);
                recent.setSeason_number(seasonNumber);
                recent.setSeason_count(seasonCount);
                recent.setPositionDuration(Long.parseLong(positionDuration));
                recent.setDuration(Long.parseLong(countDuration));
                recentArrayList.add(recent);
            }while (cursor.moveToNext());
          }
        }

        return  recentArrayList;
    }

    /**
     * movieId is concatenated into the SQL, while type is bound as a parameter.
     */
    public static void deleteByMovieAndType(long movieId, String type, SQLiteDatabase database) {
        database.delete(TABLE_NAME, "tmdb_id=" + movieId + " AND film_type=?", new String[]{String.valueOf(type)});
    }


    /**
     * Positions and durations are stored as TEXT although they are written as longs, so readers
     * parse them back with Long.parseLong.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + RecentColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RecentColumns.TMDB_ID + " INTEGER,"
                + RecentColumns.NAME + " TEXT,"
                + RecentColumns.DATE + " TEXT,"
                + RecentColumns.SEASON_NUMBER + " INTEGER,"
                + RecentColumns.SEASON_COUNT + " INTEGER,"
                + RecentColumns.EPISODE_NUMBER + " INTEGER,"
                + RecentColumns.EPISODE_COUNT + " INTEGER,"
                + RecentColumns.TIME_STAMP + " INTEGER,"
                + RecentColumns.POSITION_DURATION + " TEXT,"
                + RecentColumns.COUNT_DURATION + " TEXT,"
                + RecentColumns.FILM_TYPE + " TEXT,"
                + RecentColumns.THUMB + " TEXT )"
        );
    }

    /**
     * Updates the movie row only when one exists and the new position is positive. Otherwise a new
     * row is inserted, so a zero position adds a duplicate row for the same title.
     */
    public static void saveMovieRecent(Recent recent, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(RecentColumns.TMDB_ID, recent.getmMovieId());
        values.put(RecentColumns.NAME, recent.getTitle());
        values.put(RecentColumns.DATE, recent.getDate());
        values.put(RecentColumns.THUMB, recent.getThumbnail());
        values.put(RecentColumns.SEASON_NUMBER, recent.getSeason_number());
        values.put(RecentColumns.SEASON_COUNT, recent.getSeason_count());
        values.put(RecentColumns.EPISODE_NUMBER, recent.getEpisode_number());
        values.put(RecentColumns.EPISODE_COUNT, recent.getEpisode_count());
        values.put(RecentColumns.POSITION_DURATION, recent.getPositionDuration());
        values.put(RecentColumns.FILM_TYPE, recent.getType());
        values.put(RecentColumns.COUNT_DURATION, recent.getDuration());
        // Stored in whole seconds. For example, 1700000000123 ms becomes 1700000000.
        values.put(RecentColumns.TIME_STAMP, System.currentTimeMillis() / 1000L);
        if (existsMovieRecent(recent.getmMovieId(), database) && recent.getPositionDuration() > 0L) {
            database.update(
                    TABLE_NAME, values, "tmdb_id=" + recent.getmMovieId() + " AND film_type='" + 0 + "'", null);
        } else {
            database.insert(TABLE_NAME, null, values);
        }

    }

    /**
     * Returns the first row with this tmdb_id and film_type '1'. Season and episode are not
     * filtered, so any episode row of the show may be returned.
     */
    public static Recent getEpisodeRecent(long episodeId, SQLiteDatabase database) {
        return readRecent(database.rawQuery(
                "select * from " + TABLE_NAME + " where tmdb_id=" + episodeId + " AND film_type='" + 1 + "'", null));
    }



    /**
     * Does not filter on film_type, so a movie row with the same id and matching season and
     * episode numbers also counts.
     */
    public static  boolean existsEpisodeRecent(long movieId,int season, int episode, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where tmdb_id=" + movieId + " AND season_number=" +season+  " AND episode_number=" +episode  , null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
    public static  boolean existsMovieRecent(long movieId, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where tmdb_id=" + movieId + " AND film_type='" + 0+ "'", null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Returns 0 when no row matches. A null stored position makes parseLong throw.
     */
    public static long getEpisodePositionDuration(long movieId,int season, int episode, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where tmdb_id=" + movieId + " AND film_type='" + 1+ "' AND season_number=" +season+  " AND episode_number=" +episode  , null);
        String position = "0";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 instead of throwing when the column is missing.
                position = cursor.getString( cursor.getColumnIndex("position_duration"));
            }
        }
        cursor.close();

        return Long.parseLong(position);
    }
    public static long getMoviePositionDuration(long movieId, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where tmdb_id=" + movieId + " AND film_type='" + 0+ "'", null);
        String position = "0";
        if (cursor != null && cursor.getCount() > 0) {
           if (cursor.moveToFirst()) {
                position= cursor.getString( cursor.getColumnIndex("position_duration"));
           }
        }
        cursor.close();

        return Long.parseLong(position);

    }


    /**
     * Update and insert conditions mirror saveMovieRecent, with rows keyed by tmdb_id, season and
     * episode under film_type '1'.
     */
    public static void saveEpisodeRecent(Recent recent, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(RecentColumns.TMDB_ID, recent.getmMovieId());
        values.put(RecentColumns.NAME, recent.getTitle());
        values.put(RecentColumns.DATE, recent.getDate());
        values.put(RecentColumns.THUMB, recent.getThumbnail());
        values.put(RecentColumns.SEASON_NUMBER, recent.getSeason_number());
        values.put(RecentColumns.SEASON_COUNT, recent.getSeason_count());
        values.put(RecentColumns.EPISODE_NUMBER, recent.getEpisode_number());
        values.put(RecentColumns.EPISODE_COUNT, recent.getEpisode_count());
        values.put(RecentColumns.POSITION_DURATION, recent.getPositionDuration());
        values.put(RecentColumns.FILM_TYPE, recent.getType());
        values.put(RecentColumns.COUNT_DURATION, recent.getDuration());
        values.put(RecentColumns.TIME_STAMP, System.currentTimeMillis() / 1000L);
        // The existence check ignores film_type, while the update targets film_type '1'. A match
        // under another type therefore updates nothing, and no insert follows.
        if (existsEpisodeRecent(recent.getmMovieId(), recent.getSeason_number(),recent.getEpisode_number(), database) && recent.getPositionDuration()>0) {
            database.update(TABLE_NAME, values, "tmdb_id=" + recent.getmMovieId() + " AND film_type='" +1+ "' AND season_number=" +recent.getSeason_number()+ " AND episode_number=" +recent.getEpisode_number(), null);
        } else {
            database.insert(TABLE_NAME, null, values);
        }

    }

    /**
     * Returns the first movie row (film_type '0') for this id, or null when there is none.
     */
    public static Recent getMovieRecent(long movieId, SQLiteDatabase database) {
        return readRecent(database.rawQuery("select * from " + TABLE_NAME + " where tmdb_id=" + movieId + " AND film_type='" + 0 + "'", null));
    }

}
