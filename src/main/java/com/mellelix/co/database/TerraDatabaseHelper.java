package com.mellelix.co.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.History;
import com.mellelix.co.model.Recent;
import com.mellelix.co.model.WatchList;
import com.mellelix.co.util.AppConfig;

import java.util.ArrayList;

public class TerraDatabaseHelper extends SQLiteOpenHelper {
    public static String databaseName = "TerraDatabase";
    public static int databaseVersion = 6;
    private Context context;
    private SQLiteDatabase database;
    private String databasePath;

    public TerraDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        // The path is built by hand and is set only by this constructor; the four-argument
        // constructor leaves it and context null.
        this.databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        this.context = context;
    }

    public TerraDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void addFavorite(Favorites favorite) {
        FavoritesTable.addFavorite(favorite, this.getWritableDatabase());
    }

    public void addHistory(long filmId, String title) {
        HistoryTable.addHistory(filmId, title, this.getWritableDatabase());
    }

    public void addHistoryEpisode(long filmId, String title, String type, int seasonNumber, int episodeNumber) {
        HistoryTable.addHistoryEpisode(filmId, type, title, seasonNumber, episodeNumber, this.getWritableDatabase());
    }

    public void addWatchListIfMissing(WatchList watchList, int type) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        if (!BookmarkDao.existsBookmark(watchList.getmMovieId(), writableDatabase)) {
            BookmarkDao.insertIfAbsent(watchList, writableDatabase);
        }

    }

    public void deleteWatchList(WatchList watchList) {
        BookmarkDao.deleteBookmark(watchList.getmMovieId(), "0".equals(watchList.getTmdb_type()) ? AppConfig.traktTypeMovie : AppConfig.traktTypeShow, this.getWritableDatabase());
    }

    public boolean deleteRecent(long filmId, int seasonNumber, int episodeNumber) {
        return this.getWritableDatabase().delete(RecentDao.TABLE_NAME, "tmdb_id=? AND season_number=? AND episode_number=?",
                new String[]{String.valueOf(filmId), String.valueOf(seasonNumber), String.valueOf(episodeNumber)}) > 0;
    }

    public ArrayList<Favorites> getFavorites() {
        return FavoritesTable.getAllFavorites(this.getReadableDatabase());
    }

    public ArrayList<Favorites> getFavoritesByType(int type) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        // The transaction is never marked successful, so endTransaction rolls it back. This is
        // harmless only because the work inside is a read.
        readableDatabase.beginTransaction();
        ArrayList<Favorites> favoritesList = FavoritesTable.getFavoritesByType(readableDatabase, type);
        readableDatabase.endTransaction();
        return favoritesList;
    }

    public ArrayList<History> getHistory() {
        return HistoryTable.getAllHistory(this.getReadableDatabase());
    }

    public Recent getRecent(long filmId) {
        return RecentDao.getMovieRecent( filmId, this.getReadableDatabase());
    }

    public Recent getRecentByFilm(long filmId) {
        return RecentDao.getEpisodeRecent( filmId, this.getReadableDatabase());
    }

    public long getEpisodePosition(long filmId, int seasonNumber, int episodeNumber) {
        return RecentDao.getEpisodePositionDuration( filmId, seasonNumber, episodeNumber, this.getReadableDatabase());
    }

    public long getMoviePosition(long filmId) {
        return RecentDao.getMoviePositionDuration( filmId, this.getReadableDatabase());
    }

    public ArrayList<Recent> getRecentList() {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        readableDatabase.beginTransaction();
        ArrayList<Recent> recentList = RecentDao.getAllRecent(readableDatabase);
        readableDatabase.endTransaction();
        return recentList;
    }

    public ArrayList<Recent> getRecents(String filmType) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        readableDatabase.beginTransaction();
        ArrayList<Recent> recentList = RecentDao.queryByFilmType(filmType, readableDatabase);
        readableDatabase.endTransaction();
        return recentList;
    }

    public ArrayList<WatchList> getWatchLists() {
        return BookmarkDao.getAllBookmarks(this.getReadableDatabase());
    }

    public ArrayList<WatchList> getWatchListsByType(int type) {
        return BookmarkDao.getBookmarksByType(this.getReadableDatabase(), type);
    }

    public void insertWatchList(WatchList watchList, int type) {
        BookmarkDao.insertEpisodeBookmark(watchList, this.getWritableDatabase());
    }

    public boolean hasWatchList(String movieId, int seasonNumber) {
        return BookmarkDao.existsSeasonBookmark(movieId, seasonNumber, this.getWritableDatabase());
    }

    public boolean hasWatchListEntry(String movieId, int seasonNumber, int episodeNumber) {
        return BookmarkDao.existsEpisodeBookmark(movieId, seasonNumber, episodeNumber, this.getWritableDatabase());
    }

    public boolean isFavorite(long favoriteId, int type) {
        boolean exists;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();
            readableDatabase.beginTransaction();
            exists = FavoritesTable.isFavorite(favoriteId, type, readableDatabase);
            readableDatabase.endTransaction();
        } catch (SQLiteDatabaseLockedException lockedException) {
            // A locked database is reported as "not a favorite" rather than raising, so callers
            // cannot tell a failure from a real miss.
            exists = false;
        }

        return exists;
    }

    public boolean isHistoryEpisode(long filmId, int seasonNumber, int episodeNumber) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        readableDatabase.beginTransaction();
        boolean exists = HistoryTable.hasHistoryEpisode(filmId, seasonNumber, episodeNumber, readableDatabase);
        readableDatabase.endTransaction();
        return exists;
    }

    // Closes the database after the lookup
    public boolean isHistory(long filmId) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        readableDatabase.beginTransaction();
        boolean exists = HistoryTable.hasHistory(filmId, readableDatabase);
        readableDatabase.endTransaction();
        // Closing here also closes the connection held by this helper, and the next
        // getReadableDatabase call reopens it.
        readableDatabase.close();
        return exists;
    }

    public boolean isWatchListItem(String movieId, int type) {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        boolean exists = false;

        try {
            readableDatabase.beginTransaction();
            exists = BookmarkDao.existsBookmarkOfTraktType(movieId, type, readableDatabase);
            // The transaction is marked successful only when the lookup does not throw. The
            // finally block always ends it, so no transaction is left open.
            readableDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            readableDatabase.endTransaction();
        }

        return exists;
    }

    public boolean isWatchListed(String movieId) {
        return BookmarkDao.existsBookmark( movieId, this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        BookmarkDao.createTable(database);
        RecentDao.createTable(database);
        HistoryTable.createTable(database);
        FavoritesTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade drops all four tables and recreates them, so all stored favorites,
        // history, recents and bookmarks are lost whatever oldVersion is.
        database.execSQL("DROP TABLE IF EXISTS trakt_bookmark");
        database.execSQL("DROP TABLE IF EXISTS table_recent_filmplus");
        // These names must match the table-name constants in the table classes, or stale tables
        // would survive and onCreate would fail on CREATE TABLE.
        database.execSQL("DROP TABLE IF EXISTS history_table");
        database.execSQL("DROP TABLE IF EXISTS collection_table");
        this.onCreate(database);
    }

    public void removeFavorite(long favoriteId, int type) {
        // Deletes go through getReadableDatabase, which normally returns the same writable
        // connection and so still allows writes.
        FavoritesTable.removeFavorite( favoriteId, type, this.getReadableDatabase());
    }

    public void removeHistory(long filmId) {
        HistoryTable.removeHistory( filmId, this.getReadableDatabase());
    }

    public void removeHistoryEpisode(long filmId, int seasonNumber, int episodeNumber) {
        HistoryTable.removeHistoryEpisode( filmId, seasonNumber, episodeNumber, this.getReadableDatabase());
    }

    public void removeRecentByTitle(long filmId, String type) {
        RecentDao.deleteByMovieAndType( filmId, type, this.getReadableDatabase());
    }

    public boolean removeRecentById(long filmId) {
        return this.getWritableDatabase().delete(RecentDao.TABLE_NAME, "tmdb_id=? AND film_type='0'", new String[]{String.valueOf(filmId)}) > 0;
    }

    public void removeWatchList(String movieId, int type) {
        BookmarkDao.deleteBookmark( movieId, type, this.getReadableDatabase());
    }

    public void saveRecent(Recent recent) {
        SQLiteDatabase writableDatabase = this.getWritableDatabase();
        // Type "0" is treated as a movie and saved per film; any other value is saved per episode.
        // getType must not be null, or equals throws.
        if (recent.getType().equals(String.valueOf(0))) {
            RecentDao.saveMovieRecent(recent, writableDatabase);
        } else {
            RecentDao.saveEpisodeRecent(recent, writableDatabase);
        }

        // Closes the shared connection after each save, just as isHistory does.
        writableDatabase.close();
    }

    public void saveWatchList(WatchList watchList) {
        BookmarkDao.insertIfAbsent(watchList, this.getWritableDatabase());
    }
}
